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

/**
 * Mode 0 (given looper) only handles message 153, the active-fid sync. Mode 1 (main looper)
 * handles service replies 4, 2 and 3. All other messages are ignored.
 */
public final class DownloadHandler extends Handler {
    public final DownloadManager manager;
    public final int mode;

    public DownloadHandler(DownloadManager manager, Looper looper) {
        super(looper);
        this.mode = 0;
        this.manager = manager;
    }

    public DownloadHandler(DownloadManager manager) {
        super(Looper.getMainLooper());
        this.mode = 1;
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.mode) {
            case 0:
                DownloadManager manager = this.manager;
                final Vector<String> vector = manager.activeFids;
                super.handleMessage(msg);
                // Only syncs when wantsService is set and fids exist, and null fids are skipped.
                // syncScheduled blocks another request until something clears it, so a 153
                // arriving meanwhile sends nothing.
                if (msg.what == 153 && manager.wantsService && !vector.isEmpty()) {
                    JSONArray jSONArray = new JSONArray();
                    Iterator it = vector.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        if (str != null) {
                            jSONArray.put(str);
                        }
                    }
                    if (jSONArray.length() > 0) {
                        String jSONArray2 = jSONArray.toString();
                        if (!manager.syncScheduled) {
                            manager.syncScheduled = true;
                            ApiProvider.getService().getFreeTask(jSONArray2).enqueue(manager.downloadCallback);
                        }
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                // Progress is clamped to 0..100, so 130 is stored as 100 and -5 as 0. It is only
                // stored for URLs already in progressByUrl, and only broadcast for pending URLs.
                if (msg.what == 4) {
                    BaseBundle bundle = msg.getData();
                    String string = bundle.getString("img_url");
                    int i = bundle.getInt("download_progress");
                    DownloadManager manager2 = this.manager;
                    HashMap<String, Integer> hashMap = manager2.progressByUrl;
                    if (string != null && hashMap.containsKey(string)) {
                        int max = Math.max(0, Math.min(100, i));
                        hashMap.put(string, max);
                        if (manager2.pendingUrls.contains(string)) {
                            DownloadManager.broadcastProgress(max, string);
                            break;
                        }
                    }
                } else {
                    int i2 = msg.what;
                    if (i2 == 2 || i2 == 3) {
                        // Message 2 finishes the task as a success and 3 as a failure.
                        this.manager.finishTask(msg.getData().getString("img_url"), msg.what == 2);
                        break;
                    }
                }
                break;
        }
    }
}
