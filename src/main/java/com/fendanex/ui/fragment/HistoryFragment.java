package com.fendanex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fendanex.R;
import com.fendanex.mvp.presenter.BasePresenter;
import com.fendanex.mvp.presenter.HistoryPresenter;
import com.fendanex.mvp.view.HistoryView;
import com.fendanex.mvp.view.MainNavigator;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.response.UserResponse;
import com.fendanex.ui.adapter.EnlargeHistoryListAdapter;
import com.fendanex.ui.base.BaseFragment;
import com.fendanex.ui.viewholder.EnlargeHistoryViewHolder;
import com.fendanex.ui.viewholder.HeaderHistoryViewHolder;
import com.fendanex.util.AppUtils;
import com.fendanex.util.DialogUtils;
import com.fendanex.util.DownloadTaskManager;
import com.fendanex.util.IntentHelper;
import com.fendanex.util.InputValidator;
import com.fendanex.util.LoginManager;
import com.fendanex.util.ViewUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's enlargement history in a RecyclerView backed by the shared logs list, which the
 * adapter renders and onLogsLoaded refills in place. Once the activity is created, becoming
 * visible or resuming triggers a load when logged in, or shows the login button otherwise.
 * View-holder callbacks send download, delete and retry requests to the presenter. Its results
 * return through the HistoryView callbacks, which show messages and usually reload the list. Host
 * events arrive through dispatchEvent and can clear the list or reload it.
 */
public class HistoryFragment extends BaseFragment implements HistoryView, EnlargeHistoryViewHolder.EnlargeHistoryListener, HeaderHistoryViewHolder.HeaderHistoryListener {

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    private HistoryPresenter presenter;

    @Override
    protected BasePresenter createPresenter() {
        presenter = new HistoryPresenter();
        return presenter;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the same logs instance that onLogsLoaded and dispatchEvent later clear
        // and refill in place, so notifyDataSetChanged is enough to show new data. Until this runs
        // the adapter is null, which is why several methods check it.
        adapter = new EnlargeHistoryListAdapter(getContext(), logs, this, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        // Visibility can change before the activity and the bound views exist, so nothing runs
        // until activityCreated is set.
        if (activityCreated) {
            if (LoginManager.getInstance().isLoggedIn()) {
                hideLoginButton();
                presenter.loadLogs();
            } else {
                // Not logged in: only makes the login button visible; no load is attempted.
                initPresenter();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same logic as onUserVisible, but a resumed fragment that is not visible to the user does
        // not load.
        if (activityCreated && isVisibleToUser()) {
            if (LoginManager.getInstance().isLoggedIn()) {
                hideLoginButton();
                presenter.loadLogs();
            } else {
                initPresenter();
            }
        }
    }

    @BindView(R.id.history_list)
    RecyclerView mRecyclerView;

    private EnlargeHistoryListAdapter adapter;

    private List<EnlargeLog> logs = new ArrayList<>();

    @Override
    public void onItemDownloadClick(EnlargeLog log, int position) {
        // Without permission, a permission broadcast is sent instead of starting the download.
        if (!AppUtils.hasPermission()) {
            IntentHelper.sendBroadcast(getContext(), "com.fendanex.action.permission");
        } else {
            showLoading(R.string.loading);
            presenter.downloadLog(log);
        }
    }

    @Override
    public void onItemDeleteClick(final EnlargeLog log, int position) {
        // Deletion waits for the user to confirm in a dialog.
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteLog(log);
            }
        });
    }

    @Override
    public void onItemRetryClick(EnlargeLog log, int position) {
        presenter.retryLog(log);
    }

    @Override
    public void enterEditMode() {
        // Edit mode needs a login; otherwise the login prompt dialog appears.
        if (LoginManager.getInstance().isLoggedIn()) {
            if (adapter != null) {
                adapter.setSelectable(true);
            }
        } else {
            showLoginDialog();
        }
    }

    @Override
    public void deleteSelected() {
        if (!AppUtils.hasPermission()) {
            IntentHelper.sendBroadcast(getContext(), "com.fendanex.action.permission");
        } else {
            if (adapter != null) {
                // Selection mode is switched off before the checked items are collected.
                adapter.setSelectable(false);
            }
            ArrayList<EnlargeLog> selectedLogs = new ArrayList<>();
            // For example, if A and C are checked out of A, B and C, the list sent is [A, C]. With
            // nothing checked, no loading indicator and no request.
            for (EnlargeLog log : logs) {
                if (log.isChecked) {
                    selectedLogs.add(log);
                }
            }
            if (!selectedLogs.isEmpty()) {
                showLoading(R.string.loading);
                presenter.deleteLogs(selectedLogs);
            }
        }
    }

    @Override
    public void exitEditMode() {
        if (adapter != null) {
            adapter.setSelectable(false);
        }
    }

    @Override
    public void onLogsLoaded(UserResponse response) {
        logs.clear();
        // A null log list from the response leaves the list empty after the clear.
        if (response.getLogs() != null) {
            logs.addAll(response.getLogs());
        }
        // Logs whose status is still "process" or "new" are queued for download again
        for (EnlargeLog log : logs) {
            // Only logs with a non-empty fid and status "process" or "new" are queued, and start
            // is called after each one is added.
            if (!InputValidator.isEmpty(log.fid) && ("process".equals(log.status) || "new".equals(log.status))) {
                DownloadTaskManager.getInstance().addTask(log.fid);
                DownloadTaskManager.getInstance().start();
            }
        }
        // Relies on the adapter created in onActivityCreated.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(UserResponse response) {
        // Only a "no_login" status is handled: it logs out and shows the login button. Any other
        // load error is ignored.
        if (response != null && "no_login".equals(response.getStatus())) {
            // Logout before init login
            LoginManager.getInstance().logout(getContext(), null);
            initPresenter();
        }
    }

    @Override
    public void onTaskDeleted(final EnlargeLog log) {
        showMessage(R.string.succ);
        // Reload data
        presenter.loadLogs();
        // Cancel download if fid is not empty
        if (!TextUtils.isEmpty(log.fid)) {
            // The download is cancelled and the deleted log is broadcast under the "enlarge_log"
            // extra, but only when it has an fid.
            DownloadTaskManager.getInstance().cancelTask(log.fid);
            Intent intent = new Intent();
            intent.setAction("com.fendanex.action.task_delete");
            intent.putExtra("enlarge_log", log);
            IntentHelper.sendBroadcast(getContext(), intent);
        }
    }

    @Override
    public void onDeleteError(EnlargeLog log) {
        showMessage(R.string.error);
    }

    @Override
    public void onRetrySuccess(EnlargeLog log) {
        showMessage(R.string.succ);
        // Reload data
        presenter.loadLogs();
    }

    @Override
    public void onRetryError(EnlargeLog log) {
        showMessage(R.string.error);
    }

    @Override
    public void onNetworkError(Throwable error) {
        // An unknown host gets the network error message; every other failure gets the generic
        // error.
        if (error instanceof UnknownHostException) {
            showMessage(R.string.network_error);
        } else {
            showMessage(R.string.error);
        }
    }

    @Override
    public void dispatchEvent(int event, Object extra) {
        super.dispatchEvent(event, extra);
        // Event 2 empties the list on screen. Event 3 reloads only when the activity is created,
        // the fragment is not paused and it is visible.
        if (2 == event) {
            if (logs != null && adapter != null) {
                logs.clear();
                adapter.notifyDataSetChanged();
            }
        } else if (event == 3) {
            if (activityCreated && !isPaused() && isVisibleToUser()) {
                // Reload data
                presenter.loadLogs();
            }
        }
    }

    @BindView(R.id.history_login)
    Button mBtnLogin;

    @OnClick(R.id.history_login)
    void onLoginClick() {
        // Navigation happens only when the host activity implements MainNavigator; otherwise the
        // click does nothing.
        if (getActivity() instanceof MainNavigator) {
            ((MainNavigator) getActivity()).navigateTo(2);
        }
    }

    /**
     * Despite its name, this only makes the login button visible.
     */
    private void initPresenter() {
        ViewUtils.setVisible(mBtnLogin, true);
    }

    private void hideLoginButton() {
        ViewUtils.setVisible(mBtnLogin, false);
    }

    private void showLoginDialog() {
        // Confirming the dialog follows the same path as tapping the login button.
        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.no_upgrade), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
    }

}
