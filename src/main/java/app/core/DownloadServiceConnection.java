/*
 * Links DownloadManager to its bound service. On connect, it stores a Messenger for the binder and
 * sends the URLs that were queued before binding. On disconnect, it clears the Messenger and the
 * bound flag.
 */
package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;


/**
 * The ServiceConnection to DownloadService (kind 1, owner DownloadManager). Once bound, the URLs
 * queued in pendingTasks are sent; one that cannot be sent is finished as failed.
 */
public final class DownloadServiceConnection implements ServiceConnection {
    public final int kind;
    public final DownloadManager manager;

    public DownloadServiceConnection(int kind, DownloadManager manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        manager.serviceMessenger = new Messenger(service);
        // Each queued entry is tried once. A failed send finishes that URL as failed instead of
        // keeping it queued.
        for (Object task : manager.pendingTasks) {
            String url = ((PendingUrl) task).url;
            if (!manager.sendToService(url)) {
                manager.finishTask(url, false);
            }
        }
        // The list is cleared after the loop rather than during it, so the iteration is not
        // disturbed. Sent and failed tasks are dropped alike.
        manager.pendingTasks.clear();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.manager.serviceMessenger = null;
        this.manager.bound = false;
    }
}
