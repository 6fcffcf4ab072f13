/*
 * Handles the server reply to deleting one enlarge log on the history screen. If the manager's
 * view is still attached and the session captured at request time is still valid, it hides the
 * loading indicator, shows an error or success toast, and starts a new log sync in either case. On
 * success it also removes the log's fid from the download manager's active set and persists that
 * set.
 */
package app.enlarge;

import android.text.TextUtils;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.SessionKey;
import app.net.BaseResponseSubscriber;
import app.ui.BaseFragment;
import app.ui2.HistoryFragment;
import app.view.BaseView;
import com.fendanex.R;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.response.HttpResponse;

public final class LogDeleteCallback extends BaseResponseSubscriber {

    public final SessionKey session;
    public final EnlargeLog log;
    public final LogSyncManager manager;

    public LogDeleteCallback(LogSyncManager manager, BaseView view, SessionKey session,
            EnlargeLog log) {
        super(view);
        this.manager = manager;
        this.session = session;
        this.log = log;
    }

    @Override
    public void onResponse(Object o) {
        HttpResponse httpResponse = (HttpResponse) o;
        LogSyncManager manager = this.manager;
        // A detached view, or a session that changed since the request, turns the whole reply into
        // a no-op, including the download bookkeeping.
        if (manager.isViewAttached() && AppUtils.userSession.isSessionValid(session)) {
            ((BaseFragment) manager.view).hideLoading();
            if (!HttpResponse.isResponseOk(httpResponse)) {
                ((HistoryFragment) manager.view).showErrorToast(R.string.error);
                ((HistoryFragment) manager.view).logSyncManager.syncLogs();
                return;
            }

            ((HistoryFragment) manager.view).showErrorToast(R.string.succ);
            ((HistoryFragment) manager.view).logSyncManager.syncLogs();
            String fid = log.fid;
            if (TextUtils.isEmpty(fid)) {
                return;
            }
            DownloadManager downloader = DownloadManager.getInstance();
            downloader.activeFids.remove(fid);
            downloader.persistActiveFids();
        }
    }
}
