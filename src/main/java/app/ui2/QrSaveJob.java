/*
 * Writes the bitmap as a PNG through DownloadService.openOutput on the UI thread, then hides the
 * loading dialog and shows one toast, which reports success only when compress returned true.
 */
package app.ui2;

import android.graphics.Bitmap;

import com.fendanex.R;
import com.fendanex.ui.service.DownloadService;

import java.io.OutputStream;

import tasks.RxJob;

/**
 * UI-thread runnable of QrBitmapSubscriber (kind 13): saves the pay QR bitmap as a PNG next to
 * the downloaded images (Pictures/fendanex), then hides the loading and tells the user.
 */
public final class QrSaveJob implements Runnable {
    public final RxJob job;
    public final Bitmap bitmap;
    public final int kind;
    public final boolean flag;

    public QrSaveJob(RxJob job, Bitmap bitmap, int kind, boolean flag) {
        this.job = job;
        this.bitmap = bitmap;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        PayFragment fragment = (PayFragment) this.job.target;
        boolean saved = false;
        // The name is qr_ plus the current milliseconds, so repeated saves get distinct names;
        // try-with-resources closes the stream even when compress throws.
        try (OutputStream out = DownloadService.openOutput(fragment.requireContext(), "qr_" + System.currentTimeMillis() + ".png", "image/png")) {
            saved = this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on success and failure alike, so the loading dialog never stays up after a save
        // attempt.
        fragment.hideLoading();
        fragment.showToast(saved ? R.string.succ : R.string.fail);
    }
}
