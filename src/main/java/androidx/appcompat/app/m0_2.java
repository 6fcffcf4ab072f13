package androidx.appcompat.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.billingclient.api.BillingResult;
import com.fendanex.ui.activity.EnlargeConfigActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.enlarge.PurchaseManager;
import app.ui2.UpgradeFragment;

/**
 * Small posted jobs, chosen by kind: 1 shows a failed billing query on the upgrade page (a is the
 * PurchaseManager, b the BillingResult); 2 sizes the enlarge config sheet's window after layout
 * (a the activity, b its Window); 3 shows the soft keyboard for a focused field (a the activity,
 * b the View); 5 copies a downloaded thumbnail (a the temp File) to its cache file (b).
 */
public final class m0_2 implements Runnable {
    public final Object a;
    public final int kind;
    public final Object b;

    public m0_2(Object a, int kind, Object b) {
        this.a = a;
        this.kind = kind;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                PurchaseManager manager = (PurchaseManager) this.a;
                if (manager.l()) {
                    ((UpgradeFragment) manager.b).showToast(((BillingResult) this.b).getDebugMessage());
                }
                return;
            }
            case 2: {
                // Full width at the bottom; the height follows the content but stays within 90% of
                // the screen.
                EnlargeConfigActivity activity = (EnlargeConfigActivity) this.a;
                Window window = (Window) this.b;
                WindowManager.LayoutParams params = window.getAttributes();
                int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.9f);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = activity.contentRoot.getHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                return;
            }
            case 3: {
                View view = (View) this.b;
                InputMethodManager imm = (InputMethodManager) ((Context) this.a).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            default: {
                File savefile = (File) this.b;
                try (InputStream in = new FileInputStream((File) this.a);
                     OutputStream out = new FileOutputStream(savefile)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // A partial copy would pass for a cached thumbnail, so it is removed.
                    e.printStackTrace();
                    savefile.delete();
                }
                return;
            }
        }
    }
}
