/*
 * Handles replies for three presenters through one subscriber class, choosing the branch by a mode
 * fixed in the constructor. Mode 0 answers a history-log action for LogSyncManager, and mode 1
 * starts tracking an enlarge task by fid for EnlargePresenter. Mode 2 refreshes the stored user
 * for EnlargePresenter, and any other mode refreshes the user for PurchaseManager and may close
 * the upgrade screen. payload holds a SessionKey in mode 0, mode 2 and the default branch, and the
 * fid String in mode 1; each branch casts owner and payload to match.
 */
package app.enlarge;

import android.text.TextUtils;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.EnlargeTaskStore;
import app.core.SessionKey;
import app.core.UserSession;
import app.net.BaseResponseSubscriber;
import app.ui.BaseFragment;
import app.ui.BasePresenter;
import app.ui2.HistoryFragment;
import app.ui2.HomeFragment;
import app.ui2.UpgradeFragment;
import app.view.BaseView;
import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.entity.User;
import com.fendanex.model.response.HttpResponse;
import com.fendanex.model.response.UserResponse;

import java.util.ArrayList;

public final class ResponseCallback extends BaseResponseSubscriber {

    public final int mode;
    public final BasePresenter owner;
    /**
     * Either a SessionKey or, in mode 1, the fid; its type must match the cast used by the mode's
     * branch in onResponse.
     */
    public final Object payload;

    @Override
    public void onResponse(Object o) {
        switch (mode) {
            case 0 -> {
                HttpResponse httpResponse = (HttpResponse) o;
                LogSyncManager manager = (LogSyncManager) owner;
                if (!manager.isViewAttached() || !AppUtils.userSession.isSessionValid((SessionKey) payload)) {
                    return;
                }
                ((BaseFragment) manager.view).hideLoading();
                // On success the log list is resynced; on failure only the error toast is shown,
                // with no resync.
                if (HttpResponse.isResponseOk(httpResponse)) {
                    ((HistoryFragment) manager.view).showErrorToast(R.string.succ);
                    ((HistoryFragment) manager.view).logSyncManager.syncLogs();
                } else {
                    ((HistoryFragment) manager.view).showErrorToast(R.string.error);
                }
            }
            case 1 -> {
                HttpResponse httpResponse = (HttpResponse) o;
                String fid = (String) payload;
                EnlargePresenter presenter = (EnlargePresenter) owner;
                if (!presenter.isViewAttached()) {
                    return;
                }
                if (!HttpResponse.isResponseOk(httpResponse)) {
                    ((HomeFragment) presenter.view).showToast(R.string.error);
                    return;
                }

                // Mode 1 does not check the session, only that the view is attached.
                DownloadManager.getInstance().addActiveFid(fid);
                DownloadManager.getInstance().schedulePoll();
                HomeFragment home = (HomeFragment) presenter.view;
                ArrayList<EnlargeConfig> configs = home.configs;
                int count = configs.size();
                int index = 0;
                EnlargeConfig config;
                // Finds the first config whose fid equals the reply's fid; for configs [A, B] and
                // fid B, the loop reads A, then B, and stops. If none matches, index reaches count
                // and the branch returns without saving or refreshing.
                do {
                    if (index >= count) {
                        return;
                    }
                    config = configs.get(index);
                    index++;
                } while (!TextUtils.equals(config.fid, fid));
                // Marks the task as started locally, saves the whole config list and redraws every
                // row.
                config.status = "process";
                config.progress = 5;
                EnlargeTaskStore.saveTasks(home.requireContext(), configs);
                home.listAdapter.notifyDataSetChanged();
            }
            case 2 -> {
                UserResponse userResponse = (UserResponse) o;
                EnlargePresenter presenter = (EnlargePresenter) owner;
                if (!presenter.isViewAttached() || !AppUtils.userSession.isSessionValid((SessionKey) payload)
                        || !HttpResponse.isResponseOk(userResponse)) {
                    return;
                }
                if (userResponse.getUser() == null) {
                    return;
                }
                User user = userResponse.getUser();
                // The user is updated in memory and persisted; a reply with no user changes
                // nothing.
                AppUtils.userSession.setUser(user);
                UserSession.saveUser(FendaNexApplication.getInstance(), user);
                ((HomeFragment) presenter.view).refreshOverLimit();
            }
            default -> {
                UserResponse userResponse = (UserResponse) o;
                PurchaseManager manager = (PurchaseManager) owner;
                if (!manager.isViewAttached() || !AppUtils.userSession.isSessionValid((SessionKey) payload)
                        || !HttpResponse.isResponseOk(userResponse)) {
                    return;
                }
                if (userResponse.getUser() == null) {
                    return;
                }
                AppUtils.userSession.setUser(userResponse.getUser());
                UserSession.saveUser(FendaNexApplication.getInstance(), userResponse.getUser());
                UpgradeFragment view = (UpgradeFragment) manager.view;
                // The login broadcast goes to the host activity whether or not the screen is then
                // closed.
                AppUtils.sendBroadcast(view.getHostActivity(), "com.fendanex.action.login");
                // hasLoaded is cleared before finishing, so a second reply does not finish the
                // activity again.
                if (view.hasLoaded) {
                    view.hasLoaded = false;
                    view.finishActivity();
                }
            }
        }
    }

    /**
     * Any mode other than 0, 1 or 2 takes the default branch.
     */
    public ResponseCallback(BasePresenter owner, BaseView view,
            SessionKey sessionKey, int mode) {
        super(view);
        this.mode = mode;
        this.owner = owner;
        this.payload = sessionKey;
    }

    /**
     * Mode 1 constructor: payload is the fid rather than a session key.
     */
    public ResponseCallback(EnlargePresenter enlargePresenter, BaseView view, String fid) {
        super(view, true, true);
        this.mode = 1;
        this.owner = enlargePresenter;
        this.payload = fid;
    }

    public ResponseCallback(LogSyncManager logSyncManager, BaseView view,
            SessionKey sessionKey, EnlargeLog enlargeLog) {
        super(view);
        this.mode = 0;
        this.owner = logSyncManager;
        this.payload = sessionKey;
    }
}
