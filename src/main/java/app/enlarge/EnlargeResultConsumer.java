/*
 * Applies background results to the task list held by HomeFragment. Type 0 receives one
 * EnlargeStatusResult per event and finds the matching EnlargeConfig by tid. It then changes that
 * config's status, progress, input or fid, saves the whole list through EnlargeTaskStore and
 * refreshes the adapter. Failed replies can also open a limit dialog. Any other type receives a
 * list of new configs, puts them at the head of the list and opens the first one. Nothing happens
 * while the presenter's view is detached, and a tid that matches no config leaves the configs
 * unchanged.
 */
package app.enlarge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.EnlargeTaskStore;
import app.core.UserSession;
import app.listeners.NavigationClickListener;
import io.reactivex.functions.Consumer;
import app.ui2.HomeFragment;
import app.ui.BaseFragment;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.response.EnlargeResponse;
import com.fendanex.model.response.HttpResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EnlargeResultConsumer implements Consumer {

    /**
     * 0 is used by enlargeFiles for per-task status results; any other value means a batch of new
     * configs.
     */
    public final int type;
    public final EnlargePresenter presenter;

    public EnlargeResultConsumer(EnlargePresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object obj) {
        EnlargePresenter enlargePresenter = this.presenter;
        switch (this.type) {
            case 0: {
                EnlargeStatusResult result = (EnlargeStatusResult) obj;
                UserSession session = AppUtils.userSession;
                if (enlargePresenter.isViewAttached()) {
                    // Code 0 marks the task processing from zero progress, 1 copies input and
                    // marks it processing, and 2 marks it as an error with a toast. Any other code
                    // falls through to the response checks below.
                    int code = result.code;
                    EnlargeResponse response = result.response;
                    EnlargeConfig resultConfig = result.config;
                    if (code == 0) {
                        HomeFragment fragment = (HomeFragment) enlargePresenter.view;
                        ArrayList configs = fragment.configs;
                        int size = configs.size();
                        for (int index = 0; index < size; index++) {
                            EnlargeConfig config = (EnlargeConfig) configs.get(index);
                            if (TextUtils.equals(config.tid, resultConfig.tid)) {
                                config.status = "process";
                                config.progress = 0;
                                break;
                            }
                        }
                        // The list is saved and the adapter refreshed even when no tid matched.
                        EnlargeTaskStore.saveTasks(fragment.getContext(), configs);
                        fragment.listAdapter.notifyDataSetChanged();
                        return;
                    }
                    if (code == 2) {
                        HomeFragment fragment = (HomeFragment) enlargePresenter.view;
                        ArrayList configs = fragment.configs;
                        int size = configs.size();
                        for (int index = 0; index < size; index++) {
                            EnlargeConfig config = (EnlargeConfig) configs.get(index);
                            if (!TextUtils.equals(config.tid, resultConfig.tid)) {
                                continue;
                            }
                            config.status = "error";
                            config.progress = 0;
                            // Unlike codes 0 and 1, saving and refreshing happen only when a
                            // config matched. The upload_error toast below is shown in either
                            // case.
                            EnlargeTaskStore.saveTasks(fragment.getContext(), configs);
                            fragment.listAdapter.notifyDataSetChanged();
                            break;
                        }
                        fragment.showToast(R.string.upload_error);
                        return;
                    }
                    if (code == 1) {
                        HomeFragment fragment = (HomeFragment) enlargePresenter.view;
                        ArrayList configs = fragment.configs;
                        int size = configs.size();
                        for (int index = 0; index < size; index++) {
                            EnlargeConfig config = (EnlargeConfig) configs.get(index);
                            if (TextUtils.equals(config.tid, resultConfig.tid)) {
                                // The result's input replaces the stored one, while progress keeps
                                // its current value.
                                config.input = resultConfig.input;
                                config.status = "process";
                                break;
                            }
                        }
                        EnlargeTaskStore.saveTasks(fragment.getContext(), configs);
                        fragment.listAdapter.notifyDataSetChanged();
                        return;
                    }
                    // Reached for any code other than 0, 1 or 2. An OK response's info is stored
                    // as the task's fid and is sent with the follow-up message.
                    if (HttpResponse.isResponseOk(response)) {
                        String info = response.getInfo();
                        HomeFragment fragment = (HomeFragment) enlargePresenter.view;
                        ArrayList configs = fragment.configs;
                        EnlargeConfig found = null;
                        int size = configs.size();
                        for (int index = 0; index < size; index++) {
                            EnlargeConfig config = (EnlargeConfig) configs.get(index);
                            if (TextUtils.equals(config.tid, resultConfig.tid)) {
                                config.fid = info;
                                found = config;
                                break;
                            }
                        }
                        if (found != null) {
                            EnlargeTaskStore.saveTasks(fragment.getContext(), configs);
                            HomeFragment.updateProgress(found);
                            fragment.listAdapter.notifyDataSetChanged();
                        }
                        // The follow-up is skipped only when the user is logged in and
                        // DownloadManager's wantsService is false. A logged-out user, or one with
                        // wantsService true, always gets it.
                        if (session.isLoggedIn() && !DownloadManager.getInstance().wantsService) {
                            return;
                        }
                        // schedule another status check for this file in 30 seconds
                        Message message = Message.obtain();
                        // fragment.handler receives what 68 with the info string as obj; the
                        // message is sent even when no config matched.
                        message.what = 68;
                        message.obj = info;
                        fragment.handler.sendMessageDelayed(message, 30000L);
                        return;
                    }
                    HomeFragment fragment = (HomeFragment) enlargePresenter.view;
                    ArrayList configs = fragment.configs;
                    Activity activity = fragment.activity;
                    // A null or finishing activity skips both the error marking and any dialog.
                    if (activity != null && !activity.isFinishing()) {
                        EnlargeConfig found = null;
                        int size = configs.size();
                        for (int index = 0; index < size; index++) {
                            EnlargeConfig config = (EnlargeConfig) configs.get(index);
                            if (TextUtils.equals(config.tid, resultConfig.tid)) {
                                found = config;
                                break;
                            }
                        }
                        if (found != null) {
                            found.status = "error";
                            found.progress = 0;
                            HomeFragment.updateProgress(found);
                            EnlargeTaskStore.saveTasks(fragment.getContext(), configs);
                            fragment.listAdapter.notifyDataSetChanged();
                        }
                        Dialog dialog = fragment.loadingDialog;
                        // && binds tighter than ||, so this returns when a dialog is already
                        // showing or when the response or its status is missing. A second dialog
                        // is therefore never stacked over a visible one.
                        if (dialog != null && dialog.isShowing() || response == null || response.getStatus() == null) {
                            return;
                        }
                        String status = response.getStatus();
                        // Offers cancel and upgrade buttons, with a NavigationClickListener
                        // created with 6 and the host attached to upgrade.
                        if ("parallel_limit".equals(status)) {
                            androidx.appcompat.app.AppCompatActivity host = fragment.activity;
                            String text = fragment.getString(R.string.num_limit);
                            String upgrade = host.getString(R.string.upgrade);
                            NavigationClickListener onUpgrade = new NavigationClickListener(6, host);
                            // Stored in loadingDialog, which the check above reads on later
                            // errors.
                            fragment.loadingDialog = AppUtils.showConfirmDialog(host, null, text, host.getString(R.string.cancel), upgrade, null, onUpgrade, false);
                            return;
                        }
                        if ("month_limit".equals(status)) {
                            // Only a user whose version is exactly "pro" gets a plain alert;
                            // everyone else gets the upgrade dialog.
                            boolean isPro = "pro".equals(session.getUser().version);
                            androidx.appcompat.app.AppCompatActivity host = fragment.activity;
                            if (isPro) {
                                fragment.loadingDialog = AppUtils.showAlert(host, AppUtils.getStringRes(host, R.string.month_limit), null);
                                return;
                            }
                            String text = fragment.getString(R.string.month_limit);
                            String upgrade = host.getString(R.string.upgrade);
                            NavigationClickListener onUpgrade = new NavigationClickListener(6, host);
                            fragment.loadingDialog = AppUtils.showConfirmDialog(host, null, text, host.getString(R.string.cancel), upgrade, null, onUpgrade, false);
                            return;
                        }
                        // param_error shows nothing beyond the error mark already applied to the
                        // task.
                        if ("param_error".equals(status)) {
                            return;
                        }
                        boolean isSizeLimit = "size_limit".equals(status);
                        androidx.appcompat.app.AppCompatActivity host = fragment.activity;
                        if (isSizeLimit) {
                            fragment.loadingDialog = AppUtils.showAlert(host, AppUtils.getStringRes(host, R.string.size_limit), null);
                            return;
                        }
                        // Any other status text is shown to the user verbatim.
                        fragment.loadingDialog = AppUtils.showAlert(host, status, null);
                        return;
                    }
                }
                return;
            }
            default:
                List list = (List) obj;
                if (enlargePresenter.isViewAttached()) {
                    ((BaseFragment) enlargePresenter.view).hideLoading();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    HomeFragment homeFragment = (HomeFragment) enlargePresenter.view;
                    ArrayList configs = homeFragment.configs;
                    // Index 0 puts the new configs first and keeps their order. For example,
                    // existing [A, B] plus new [C, D] gives [C, D, A, B].
                    configs.addAll(0, list);
                    EnlargeTaskStore.saveTasks(homeFragment.getContext(), configs);
                    RecyclerView.Adapter adapter = homeFragment.listAdapter;
                    // With no adapter yet, setupList is called instead of notifyDataSetChanged.
                    if (adapter == null) {
                        homeFragment.setupList();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    homeFragment.updateOverLimitTips();
                    homeFragment.updateEmptyViews();
                    if (list.isEmpty()) {
                        return;
                    }
                    // pendingBatchTaskIds is replaced by this batch's tids; configs with an empty
                    // or null tid are left out.
                    homeFragment.pendingBatchTaskIds.clear();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        EnlargeConfig config = (EnlargeConfig) it.next();
                        if (!TextUtils.isEmpty(config.tid)) {
                            homeFragment.pendingBatchTaskIds.add(config.tid);
                        }
                    }
                    // The first new config is passed to handleItemClick.
                    homeFragment.handleItemClick((EnlargeConfig) list.get(0));
                    return;
                }
                return;
        }
    }
}
