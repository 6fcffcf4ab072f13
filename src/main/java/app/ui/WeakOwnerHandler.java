/*
 * Runs on the main looper whatever thread posts to it, and reaches its owner only through a
 * WeakReference so a pending message does not keep a finished screen alive. owner starts null and
 * must be set after construction; until then every message is dropped. kind chooses which message
 * code is acted on, and all other codes are ignored.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendanex.ui.activity.MainActivity;

import java.lang.ref.WeakReference;

import app.core.DownloadManager;

/**
 * Main-thread handler that holds its owner weakly; a message for an owner that is gone is
 * dropped. Kind 1 is the splash's: message 1 opens the main screen and closes the splash. Kind 2
 * is the home tab's: message 68 carries the fid of a created task, which is handed to
 * DownloadManager for polling.
 */
public final class WeakOwnerHandler extends Handler {
    public final int kind;
    public WeakReference owner;

    public WeakOwnerHandler(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A reference never set and one already cleared both end up null here.
        Object owner = this.owner == null ? null : this.owner.get();
        if (owner == null) {
            return;
        }
        switch (this.kind) {
            case 1: {
                if (msg.what == 1) {
                    // For kind 1 the owner must be an Activity; for any other kind it only needs
                    // to be present.
                    Activity splash = (Activity) owner;
                    splash.startActivity(new Intent(splash, MainActivity.class));
                    splash.finish();
                }
                return;
            }
            default: {
                if (msg.what == 68) {
                    DownloadManager manager = DownloadManager.getInstance();
                    // msg.obj must hold the fid as a String.
                    manager.addActiveFid((String) msg.obj);
                    manager.schedulePoll();
                }
                return;
            }
        }
    }
}
