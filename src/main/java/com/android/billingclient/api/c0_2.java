package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import app.core.DownloadManager;
import app.core.PendingUrl;

/**
 * The project's ServiceConnection to DownloadService (kind 1, owner DownloadManager), not a billing
 * class. Once bound, the URLs queued in pendingTasks are sent; one that cannot be sent is finished
 * as failed.
 */
public final class c0_2 implements ServiceConnection {
    public final int a;
    public final DownloadManager b;

    public c0_2(int kind, DownloadManager manager) {
        this.a = kind;
        this.b = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        DownloadManager manager = this.b;
        manager.serviceMessenger = new Messenger(service);
        for (Object task : manager.pendingTasks) {
            String url = ((PendingUrl) task).url;
            if (!manager.sendToService(url)) {
                manager.finishTask(url, false);
            }
        }
        manager.pendingTasks.clear();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.b.serviceMessenger = null;
        this.b.bound = false;
    }
}
