/*
 * Message handler for DownloadManager that works in one of two modes, chosen by the constructor.
 * Mode 0, built with an explicit looper, runs the active-fid sync when message 153 arrives. Mode
 * 1, always on the main looper, receives DownloadService replies: message 4 carries progress, and
 * 2 and 3 end a task as success or failure. Both modes act only through the manager's shared
 * fields and methods.
 */
package app.core;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;

import api.ApiProvider;

public final class DownloadHandler extends Handler {
    public final DownloadManager manager;
    public final int mode;

    public DownloadHandler(DownloadManager manager, Looper looper) {
        super(looper);
        // Mode 0 is what the manager's own handler uses for its delayed message 153.
        this.mode = 0;
        this.manager = manager;
    }

    public DownloadHandler(DownloadManager manager) {
        super(Looper.getMainLooper());
        // Mode 1 backs replyMessenger, so service replies are handled on the main thread.
        this.mode = 1;
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.mode) {
            case 0:
                DownloadManager manager = this.manager;
                final Vector<String> fids = manager.activeFids;
                super.handleMessage(msg);
                // Only syncs when wantsService is set and fids exist, and null fids are skipped.
                // syncInFlight blocks another request until something clears it, so a 153
                // arriving meanwhile sends nothing.
                if (msg.what == 153 && manager.wantsService && !fids.isEmpty()) {
                    // Builds a JSON array string such as ["f1","f2"] and sends it as one
                    // getFreeTask request, whose response goes to manager.downloadCallback. This
                    // handler never posts 153 again, so each poll needs another startService or
                    // schedulePoll call.
                    JSONArray fidArray = new JSONArray();
                    Iterator it = fids.iterator();
                    while (it.hasNext()) {
                        String fid = (String) it.next();
                        if (fid != null) {
                            fidArray.put(fid);
                        }
                    }
                    if (fidArray.length() > 0) {
                        String fidsJson = fidArray.toString();
                        if (!manager.syncInFlight) {
                            manager.syncInFlight = true;
                            ApiProvider.getService().getFreeTask(fidsJson).enqueue(manager.downloadCallback);
                        }
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                if (msg.what == 4) {
                    BaseBundle bundle = msg.getData();
                    String url = bundle.getString("img_url");
                    int progress = bundle.getInt("download_progress");
                    HashMap<String, Integer> progressByUrl = this.manager.progressByUrl;
                    // Stores progress only for urls that trackTask already registered, clamped to
                    // 0..100 (120 becomes 100, -5 becomes 0), and broadcasts it only while the url
                    // is still in pendingUrls.
                    if (url != null && progressByUrl.containsKey(url)) {
                        int clamped = Math.max(0, Math.min(100, progress));
                        progressByUrl.put(url, clamped);
                        if (this.manager.pendingUrls.contains(url)) {
                            DownloadManager.broadcastProgress(clamped, url);
                            break;
                        }
                    }
                } else {
                    int what = msg.what;
                    // 2 means success and 3 failure; either way finishTask clears the url's state
                    // and updates the counters.
                    if (what == 2 || what == 3) {
                        this.manager.finishTask(msg.getData().getString("img_url"), msg.what == 2);
                        break;
                    }
                }
                break;
        }
    }
}
