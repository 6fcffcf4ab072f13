/*
 * Bundles a target, a kind code and an argument into one Runnable, so a single class can be posted
 * for several small jobs. run switches on kind and casts target and arg to the types that kind
 * expects, so a mismatched pair throws ClassCastException only when the job runs. Any kind other
 * than 1, 2 and 3 falls through to the file copy.
 */
package app.core;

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
 * Small posted jobs, chosen by kind: 1 shows a failed billing query on the upgrade page (target is
 * the PurchaseManager, arg the BillingResult); 2 sizes the enlarge config sheet's window after
 * layout (target the activity, arg its Window); 3 shows the soft keyboard for a focused field
 * (target the activity, arg the View); 5 copies a downloaded thumbnail (target the temp File) to
 * its cache file (arg).
 */
public final class PostedJob implements Runnable {
    /**
     * Cast in run according to kind; its type must match what that kind expects, and the same
     * holds for arg.
     */
    public final Object target;
    public final int kind;
    public final Object arg;

    public PostedJob(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                PurchaseManager manager = (PurchaseManager) this.target;
                // The page may have detached between the query failing and this job running; with
                // no view there is nowhere to show the message, so it is dropped.
                if (manager.isViewAttached()) {
                    ((UpgradeFragment) manager.view).showToast(((BillingResult) this.arg).getDebugMessage());
                }
                return;
            }
            case 2: {
                // Full width at the bottom; the height follows the content but stays within 90% of
                // the screen.
                EnlargeConfigActivity activity = (EnlargeConfigActivity) this.target;
                Window window = (Window) this.arg;
                WindowManager.LayoutParams params = window.getAttributes();
                // The int cast truncates. For example, a screen 2000 pixels tall gives a cap of
                // 1800; content 1500 high keeps WRAP_CONTENT, content 1900 high is clamped to
                // 1800.
                int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.9f);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The measured height is read, so the job must run after layout; before layout the
                // height is 0 and the window simply wraps its content.
                params.height = activity.contentRoot.getHeight() > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                return;
            }
            case 3: {
                View view = (View) this.arg;
                // target must be a Context here; a null service means the keyboard request is
                // skipped.
                InputMethodManager imm = (InputMethodManager) ((Context) this.target).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            // Any kind outside 1 to 3 lands here, so kind 5 and any unknown kind both copy; target
            // must be the source File and arg the destination File.
            default: {
                File savefile = (File) this.arg;
                // Both streams are closed by try-with-resources, also on error; opening the output
                // truncates any existing file before the copy starts.
                try (InputStream in = new FileInputStream((File) this.target);
                     OutputStream out = new FileOutputStream(savefile)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the file; only the n bytes of each read are
                    // written, since the last read may fill less than the buffer.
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
