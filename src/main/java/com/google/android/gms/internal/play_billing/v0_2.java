package com.google.android.gms.internal.play_billing;

import android.graphics.Bitmap;

import com.fendanex.R;
import com.fendanex.ui.service.DownloadService;

import java.io.OutputStream;

import app.ui2.PayFragment;
import tasks.ThumbnailPresenter;

/**
 * UI-thread runnable of ThumbnailSubscriber (kind 13): saves the pay QR bitmap as a PNG next to
 * the downloaded images (Pictures/fendanex), then hides the loading and tells the user.
 */
public final class v0_2 implements Runnable {
    public final ThumbnailPresenter a;
    public final Bitmap b;
    public final int c;
    public final boolean d;

    public v0_2(ThumbnailPresenter presenter, Bitmap bitmap, int kind, boolean flag) {
        this.a = presenter;
        this.b = bitmap;
        this.c = kind;
        this.d = flag;
    }

    @Override
    public final void run() {
        PayFragment fragment = (PayFragment) this.a.fragment;
        boolean saved = false;
        try (OutputStream out = DownloadService.openOutput(fragment.requireContext(), "qr_" + System.currentTimeMillis() + ".png", "image/png")) {
            saved = this.b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.hideLoading();
        fragment.showToast(saved ? R.string.succ : R.string.fail);
    }
}
