/*
 * Starts log syncs for the history screen and keeps at most one request in flight. Calls made
 * while busy only set pending, and the finishing callback then runs one more sync.
 */
package app.enlarge;

import app.core.AppUtils;
import app.core.SessionKey;
import app.view.BaseView;
import io.reactivex.schedulers.Schedulers;
import api.ApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class LogSyncManager extends BaseLogPresenter {

    public long requestSeq;
    public boolean busy;
    public boolean pending;

    @Override
    public final void onDetach() {
        super.onDetach();
        busy = false;
        pending = false;
    }

    public final void syncLogs() {
        // A sync is already running; run again once it finishes.
        if (busy) {
            pending = true;
            return;
        }
        busy = true;

        // Pre-increment gives ids 1, 2, 3 and so on; a callback whose id no longer equals
        // requestSeq ignores its reply.
        long requestId = ++requestSeq;
        SessionKey session = AppUtils.userSession.getSessionKey();
        LogSyncCallback callback = new LogSyncCallback(this, (BaseView) view, requestId, session);
        // The request runs on the io scheduler and its callbacks run on the Android main thread.
        ApiProvider.getService().getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
        addDisposable(callback);
    }
}
