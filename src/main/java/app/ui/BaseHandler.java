/*
 * Thin Handler subclass whose constructors pass the looper and optional callback straight to
 * Handler; the no-argument form binds to the calling thread's looper.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

public class BaseHandler extends Handler {
    // Every kind uses the given looper
    public BaseHandler(Looper looper, int kind) {
        super(looper);
    }

    public BaseHandler() {
    }

    public BaseHandler(Looper looper) {
        super(looper);
    }

    public BaseHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
