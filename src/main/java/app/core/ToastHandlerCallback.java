/*
 * Wraps a Handler so its message handling runs inside a try block; returning true marks every
 * message as handled, so the handler this callback is installed on does not process it a second
 * time.
 */
package app.core;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * Handler callback that SafeToast puts on the toast's handler (API 25): the message is handled by
 * the original handler, and a BadTokenException from a window that is already gone is swallowed.
 */
public final class ToastHandlerCallback implements Handler.Callback {
    public final int kind;
    public final Handler handler;

    public ToastHandlerCallback(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            // Only BadTokenException is caught; any other exception still propagates to the
            // looper.
            this.handler.handleMessage(msg);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        return true;
    }
}
