/*
 * Lists the user's enlarge logs in a RecyclerView with pull-to-refresh, an empty state and a login
 * button. onViewInit binds views, then onActivityCreated builds the adapter over logs and starts
 * loading. Every load goes through loadHistory, which syncs only when the view exists and is
 * visible, the user is logged in and the requestPending flag is clear. onUserResponse, pausing,
 * hiding and events 1 and 2 clear that flag. Edit mode lets the user check rows, and
 * downloadSelected sends qualifying URLs to DownloadManager. The static helpers compare, key and
 * normalize logs.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendanex.R;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.response.UserResponse;
import com.fendanex.ui.activity.LoginActivity;
import com.fendanex.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.adapter.HistoryAdapter;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.enlarge.LogSyncManager;
import app.listeners.ActionClickListener;
import app.listeners.NavigationClickListener;
import app.ui.BaseFragment;
import app.ui.BasePresenter;
import imaging.TaggedDelegate;
import views.HistoryView;

public class HistoryFragment extends BaseFragment implements HistoryView {
    /**
     * The list handed to HistoryAdapter; this class clears it on event 2, reads its isChecked
     * flags in downloadSelected and checks emptiness in updateUi.
     */
    public final ArrayList logs = new ArrayList();
    public HistoryAdapter adapter;
    public Button loginButton;
    /**
     * Follows adapter.editMode: set in beginEditing, cleared in downloadSelected and on event 2.
     */
    public boolean editing;
    public LogSyncManager logSyncManager;
    public TextView emptyMessage;
    public View emptyState;
    /**
     * Set when loadHistory starts a sync and cleared by onUserResponse, onPause, onInvisible,
     * onVisible and events 1 and 2.
     */
    public boolean requestPending;
    public RecyclerView historyList;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        androidx.appcompat.app.AppCompatActivity activity = getHostActivity();
        HistoryAdapter historyAdapter = new HistoryAdapter(activity, logs);
        // Both adapter callbacks point back at this fragment.
        historyAdapter.headerCallback = this;
        historyAdapter.itemCallback = this;
        historyAdapter.inflater = LayoutInflater.from(activity);
        adapter = historyAdapter;
        historyList.setLayoutManager(new LinearLayoutManager(activity));
        historyList.setAdapter(adapter);
        // updateUi runs before loadHistory so the empty or sign-in state shows even when
        // loadHistory returns early.
        updateUi();
        loadHistory();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The spinner is stopped while refreshLayout still exists, before the base class tears the
        // view down.
        stopRefreshing();
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared on pause so a sync cut off here doesn't block the next loadHistory.
        requestPending = false;
        stopRefreshing();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on resume; the pending flag still stops a duplicate sync.
        loadHistory();
    }

    @Override
    public final void onViewInit(View view) {
        historyList = view.findViewById(R.id.history_list);
        refreshLayout = view.findViewById(R.id.history_refresh);
        loginButton = view.findViewById(R.id.history_login);
        emptyMessage = view.findViewById(R.id.history_empty_message);
        emptyState = view.findViewById(R.id.history_empty_state);
        loginButton.setOnClickListener(new ActionClickListener(2, this));
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent);
        // Pull-to-refresh gestures go to a TaggedDelegate built with tag 4 and this fragment.
        refreshLayout.setOnRefreshListener(new TaggedDelegate(4, this));
    }

    @Override
    public final void broadcastEvent(int event, Object payload) {
        super.broadcastEvent(event, payload);
        // Events 6 and 7 only refresh the adapter; 1 forces a reload; 2 drops all logs and leaves
        // edit mode; 3 syncs only when the view exists, is visible and not paused.
        if (event != 6 && event != 7) {
            if (1 == event) {
                requestPending = false;
                loadHistory();
            } else if (2 == event) {
                requestPending = false;
                editing = false;
                stopRefreshing();
                // The adapter check covers events that arrive before onActivityCreated has built
                // it; logs itself is final and never null.
                if (logs != null && adapter != null) {
                    logs.clear();
                    adapter.uncheckAll();
                    adapter.editMode = false;
                    adapter.notifyDataSetChanged();
                    updateUi();
                }
            } else if (event == 3 && viewCreated && !paused && isEffectivelyVisible()) {
                logSyncManager.syncLogs();
            }
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final BasePresenter createPresenter() {
        LogSyncManager logsPresenter = new LogSyncManager();
        logSyncManager = logsPresenter;
        return logsPresenter;
    }

    @Override
    public final void onInvisible() {
        // Clearing the flag here means the next onVisible can start a fresh sync.
        requestPending = false;
        stopRefreshing();
    }

    @Override
    public final void onVisible() {
        requestPending = false;
        loadHistory();
    }

    public final void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public final void beginEditing() {
        // A logged-out user gets a confirm dialog with the no_upgrade message instead, and a
        // logged-in user with no adapter yet gets nothing.
        if (AppUtils.userSession.isLoggedIn()) {
            if (adapter != null) {
                editing = true;
                adapter.editMode = true;
                adapter.notifyDataSetChanged();
                notifyMainActivity();
                return;
            }
            return;
        }
        AppUtils.showConfirm(getHostActivity(), null, getString(R.string.no_upgrade), null, new NavigationClickListener(3, this));
    }

    public final void downloadSelected() {
        // Without storage permission the method only broadcasts the permission action and returns,
        // leaving checks and edit mode as they were.
        if (!AppUtils.hasStoragePermission()) {
            AppUtils.sendBroadcast(getHostActivity(), "com.fendanex.action.permission");
            return;
        }
        ArrayList selected = new ArrayList();
        Iterator it = logs.iterator();
        while (it.hasNext()) {
            EnlargeLog log = (EnlargeLog) it.next();
            // Only checked logs with status "success" and a URL that parses as http or https are
            // collected.
            if (log.isChecked && hasHttpSource(log)) {
                selected.add(log);
            }
        }
        // Edit mode ends and all checks clear even when nothing qualified.
        editing = false;
        if (adapter != null) {
            adapter.uncheckAll();
            adapter.editMode = false;
            adapter.notifyDataSetChanged();
        }
        notifyMainActivity();
        if (!selected.isEmpty()) {
            for (int index = 0; index < selected.size(); index++) {
                EnlargeLog log = (EnlargeLog) selected.get(index);
                if (log != null) {
                    DownloadManager.getInstance().enqueue(log.enlargeUrl, false, true, true);
                }
            }
        }
    }

    public final void onUserResponse(UserResponse response) {
        stopRefreshing();
        requestPending = false;
        // Only "no_login" logs the user out and redraws; any other reply just stops the spinner
        // and clears the flag.
        if (response != null && "no_login".equals(response.getStatus())) {
            AppUtils.userSession.logout();
            updateUi();
        }
    }

    public final void openLogin() {
        if (AppUtils.userSession.isLoggedIn()) {
            // A logged-in user is sent to tab 0 of MainActivity, and a logged-out one is sent to
            // LoginActivity.
            if (getHostActivity() instanceof MainActivity) {
                ((MainActivity) getHostActivity()).selectTab(0);
                return;
            }
            return;
        }
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    public final void notifyMainActivity() {
        if (getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).restoreSelectedTab();
        }
    }

    public final void loadHistory() {
        // Skipped until the view exists and is visible; onVisible and onResume call again later.
        if (!viewCreated || !isEffectivelyVisible()) {
            return;
        }
        if (!AppUtils.userSession.isLoggedIn()) {
            requestPending = false;
            updateUi();
        } else if (!requestPending) {
            requestPending = true;
            updateUi();
            logSyncManager.syncLogs();
        }
    }

    public final void updateUi() {
        // Returns until onViewInit has bound the views, since onActivityCreated calls this early.
        if (historyList == null || loginButton == null || emptyMessage == null) {
            return;
        }
        boolean loggedIn = AppUtils.userSession.isLoggedIn();
        // hasLogs needs a login, so a logged-out user with logs still in the list sees the empty
        // state.
        boolean hasLogs = loggedIn && !logs.isEmpty();
        AppUtils.setVisible(refreshLayout, loggedIn);
        AppUtils.setVisible(historyList, loggedIn);
        if (emptyState != null) {
            AppUtils.setVisible(emptyState, !hasLogs);
        }
        // Since hasLogs implies loggedIn, the button is shown exactly when logged out.
        AppUtils.setVisible(loginButton, (hasLogs || loggedIn) ? false : true);
        AppUtils.setVisible(emptyMessage, !hasLogs);
        if (!hasLogs) {
            emptyMessage.setText(loggedIn ? R.string.history_empty : R.string.history_sign_in_prompt);
            loginButton.setText(loggedIn ? R.string.go_create : R.string.sign_in_or_register);
        }
        notifyMainActivity();
    }

    /**
     * Two nulls or the same object count as equal. Otherwise the status, time, URL, size and
     * checked flag must match, then every config field. Floats are compared with Float.compare,
     * and config inputs are compared after normalizeUrl, so inputs that differ only in query or
     * fragment still match.
     */
    public static boolean isSameLog(EnlargeLog first, EnlargeLog second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || !TextUtils.equals(first.status, second.status) || !TextUtils.equals(first.time, second.time) || !TextUtils.equals(first.enlargeUrl, second.enlargeUrl) || Float.compare(first.enlargeFileSize, second.enlargeFileSize) != 0 || first.isChecked != second.isChecked) {
            return false;
        }
        EnlargeConfig firstConfig = first.conf;
        EnlargeConfig secondConfig = second.conf;
        if (firstConfig == secondConfig) {
            return true;
        }
        if (firstConfig == null || secondConfig == null || firstConfig.x2 != secondConfig.x2 || firstConfig.noise != secondConfig.noise || firstConfig.file_height != secondConfig.file_height || firstConfig.file_width != secondConfig.file_width || firstConfig.progress != secondConfig.progress || firstConfig.isOverLimit != secondConfig.isOverLimit || Float.compare(firstConfig.files_size, secondConfig.files_size) != 0 || Float.compare(firstConfig.enlargeFileSize, secondConfig.enlargeFileSize) != 0 || !TextUtils.equals(firstConfig.style, secondConfig.style) || !TextUtils.equals(firstConfig.file_name, secondConfig.file_name) || !TextUtils.equals(normalizeUrl(firstConfig.input), normalizeUrl(secondConfig.input)) || !TextUtils.equals(firstConfig.file_path, secondConfig.file_path) || !TextUtils.equals(firstConfig.fid, secondConfig.fid) || !TextUtils.equals(firstConfig.status, secondConfig.status) || !TextUtils.equals(firstConfig.tid, secondConfig.tid) || !TextUtils.equals(firstConfig.image_url, secondConfig.image_url) || !(firstConfig.file_uri == null ? secondConfig.file_uri == null : firstConfig.file_uri.equals(secondConfig.file_uri))) {
            return false;
        }
        return true;
    }

    /**
     * Tries fid first, then the path of conf.input, then time. A fid of "a1" gives "fid:a1", and a
     * null log gives "time:". The prefixes keep the three kinds of key from colliding.
     */
    public static String logKey(EnlargeLog log) {
        if (log != null && !TextUtils.isEmpty(log.fid)) {
            return "fid:" + log.fid;
        }
        if (log != null && log.conf != null && !TextUtils.isEmpty(log.conf.input)) {
            return "input:" + Uri.parse(log.conf.input).getPath();
        }
        return "time:" + (log == null ? "" : log.time);
    }

    // Drops the query and fragment so the same source compares equal
    public static String normalizeUrl(String url) {
        // Null and empty inputs both map to "", so they compare equal to each other.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
    }

    public static boolean hasHttpSource(EnlargeLog log) {
        if (log != null && "success".equals(log.status)) {
            // A URL that HttpUrl rejects (anything but http or https) does not qualify.
            if (okhttp3.HttpUrl.parse(log.enlargeUrl) != null) {
                return true;
            }
        }
        return false;
    }
}
