/*
 * Applies the result of one log-list fetch to the history screen. A reply is used only if the view
 * is attached, its request id still equals the manager's latest requestSeq, and the session is
 * unchanged. It then carries over checked marks, diffs the old and new lists, and merges the new
 * list into the fragment's existing list. It then notifies the adapter with positions shifted past
 * the header and schedules polling for logs still in progress. onComplete and onError clear the
 * manager's busy flag and start a queued sync if one was requested meanwhile.
 */
package app.enlarge;

import android.os.Handler;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import app.adapter.HistoryAdapter;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.SessionKey;
import app.net.BaseResponseSubscriber;
import app.ui2.HistoryCallback;
import app.ui2.HistoryFragment;
import app.view.BaseView;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.UserResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class LogSyncCallback extends BaseResponseSubscriber {

    public final long requestId;
    public final SessionKey session;
    public final LogSyncManager manager;

    /**
     * Set by onResponse whatever its outcome, so onComplete can tell apart a stream that finished
     * without delivering any reply.
     */
    public boolean responded;

    public LogSyncCallback(LogSyncManager manager, BaseView view, long requestId,
                    SessionKey session) {
        super(view, true, false);
        this.manager = manager;
        this.requestId = requestId;
        this.session = session;
    }

    @Override
    public void onResponse(Object o) {
        UserResponse userResponse = (UserResponse) o;
        responded = true;

        LogSyncManager manager = this.manager;
        if (!manager.isViewAttached()) {
            return;
        }
        // A newer sync has been started; this response is stale.
        if (requestId != manager.requestSeq) {
            return;
        }
        if (!AppUtils.userSession.isSessionValid(session)) {
            return;
        }

        // A failed reply goes to onUserResponse and skips the list update entirely.
        if (!HttpResponse.isResponseOk(userResponse)) {
            ((HistoryFragment) manager.view).onUserResponse(userResponse);
            return;
        }

        HistoryFragment view = (HistoryFragment) manager.view;
        view.stopRefreshing();
        view.requestPending = false;

        // Checked marks are remembered by fid because the incoming logs are separate objects; logs
        // with an empty fid cannot keep their mark.
        HashSet<String> checkedFids = new HashSet<>();
        ArrayList<EnlargeLog> previous = view.logs;
        for (EnlargeLog log : previous) {
            if (log.isChecked && !TextUtils.isEmpty(log.fid)) {
                checkedFids.add(log.fid);
            }
        }

        // Snapshot of the current contents, needed because previous is cleared and refilled below
        // while the diff still describes the old list.
        List<EnlargeLog> oldList = new ArrayList<>(previous);
        List<EnlargeLog> newList = (userResponse.getLogs() == null)
                ? new ArrayList<>()
                : new ArrayList<>(userResponse.getLogs());

        for (EnlargeLog incoming : newList) {
            // The selection carries over only while the view is editing; otherwise every incoming
            // log starts unchecked.
            incoming.isChecked = view.editing && checkedFids.contains(incoming.fid);
        }

        HistoryCallback callback =
                new HistoryCallback(view, oldList, newList, 14);

        // Myers diff of the old and new log lists (DiffUtil's algorithm).
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback);

        // Old logs indexed by logKey; if two old logs share a key, the later one wins.
        HashMap<String, EnlargeLog> oldIndex = new HashMap<>();
        for (EnlargeLog log : oldList) {
            oldIndex.put(HistoryFragment.logKey(log), log);
        }
        ArrayList<EnlargeLog> merged = new ArrayList<>(newList.size());
        // Builds the list in server order, reusing the old instance for a matching key and copying
        // the incoming fields into it only when isSameLog reports a difference. For example, old
        // [a, b] and new [b', c] give [b, c], with b updated from b' if they differ.
        for (EnlargeLog incoming : newList) {
            EnlargeLog existing = oldIndex.get(HistoryFragment.logKey(incoming));
            if (existing == null) {
                merged.add(incoming);
                continue;
            }
            if (!HistoryFragment.isSameLog(existing, incoming)) {
                existing.conf = incoming.conf;
                existing.fid = incoming.fid;
                existing.status = incoming.status;
                existing.time = incoming.time;
                existing.enlargeUrl = incoming.enlargeUrl;
                existing.enlargeFileSize = incoming.enlargeFileSize;
                existing.isChecked = incoming.isChecked;
            }
            merged.add(existing);
        }

        // view.logs keeps its identity; only its contents are replaced.
        previous.clear();
        previous.addAll(merged);

        HistoryAdapter adapter = view.adapter;
        // Dispatch the diff result to the adapter, one row down: the header row is position 0.
        diff.dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(position + 1, count);
            }

            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position + 1, count);
            }

            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
            }

            public void onChanged(int position, int count, Object payload) {
                adapter.notifyItemRangeChanged(position + 1, count, payload);
            }
        });

        // Each log with a non-empty fid and status process or new is registered as active and sets
        // wantsService. Message 153 is posted with a 3.5 second delay only when none is already
        // queued, so several in-progress logs share one pending message.
        for (EnlargeLog log : previous) {
            boolean inProgress = !AppUtils.isNullOrEmpty(log.fid)
                    && ("process".equals(log.status) || "new".equals(log.status));
            if (!inProgress) {
                continue;
            }
            DownloadManager.getInstance().addActiveFid(log.fid);
            DownloadManager downloader = DownloadManager.getInstance();
            downloader.wantsService = true;
            Handler handler = downloader.handler;
            if (!handler.hasMessages(153)) {
                handler.sendEmptyMessageDelayed(153, 3500L);
            }
        }

        view.updateUi();
        view.notifyMainActivity();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        LogSyncManager manager = this.manager;
        // Reports a null reply when the stream completed without onResponse, unless a newer sync
        // has superseded this one.
        if (!responded && manager.isViewAttached() && requestId == manager.requestSeq) {
            ((HistoryFragment) manager.view).onUserResponse(null);
        }
        // busy is cleared even for a superseded request, and a sync requested while this one ran
        // is issued now, once.
        manager.busy = false;
        if (manager.pending) {
            manager.pending = false;
            manager.syncLogs();
        }
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);
        LogSyncManager manager = this.manager;
        if (manager.isViewAttached() && requestId == manager.requestSeq) {
            ((HistoryFragment) manager.view).onUserResponse(null);
        }
        manager.busy = false;
        if (manager.pending) {
            manager.pending = false;
            manager.syncLogs();
        }
    }
}
