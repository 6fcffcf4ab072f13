/*
 * Implements several callback interfaces in one class, so each instance, tagged by kind, can serve
 * as an RxJava consumer, a Retrofit callback, a load listener or a list-selection listener for
 * whatever object target holds. A constructor fixes kind and usually sets target. The methods then
 * cast target to the type their path expects, so an instance must be registered only for the
 * callbacks that match its target. The Retrofit paths update presenter flags or the download
 * manager's polling state. The fid poll reply turns server status into EnlargeConfig records,
 * broadcasts them locally and may schedule the next poll.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.response.EnlargeProcessResponse;
import com.fendanex.model.response.HttpResponse;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ui.BasePresenter;

import contract.AccountResultView;

// Shared callback object: each method works on target, and kind picks the behaviour where methods are shared.
// Kinds: 0 open-activity list (getInstance), 10 RequestPresenter call, 11 logout result, 18 language
// list choice, 19 pay QR load, 26 fid poll reply.
public final class MultiDispatcher implements Consumer, Callback, LoadCallback, SelectionListener {
    /**
     * Fixed at construction; accept and the Retrofit methods switch on it, while onError,
     * onSuccess and onSelected ignore it and rely on target alone.
     */
    public final int kind;
    /**
     * Holds a WeakReference to a PayFragment, a presenter, a DownloadManager, a SettingsFragment,
     * or, for the shared instance, an ArrayList of activities.
     */
    public Object target;
    public static MultiDispatcher instance;

    @Override
    public void onError() {
        // The fragment is held weakly, so it may already be collected; ready is changed only while
        // it is still attached.
        app.ui2.PayFragment fragment = (app.ui2.PayFragment) ((WeakReference) target).get();
        if (fragment != null) {
            if (fragment.isAdded()) {
                fragment.ready = false;
            }
        }
    }

    // Singleton getInstance
    public static synchronized MultiDispatcher getInstance() {
        // Because the method is synchronized, the null check and assignment happen together, so
        // concurrent first callers share one instance whose target is an empty ArrayList.
        if (instance == null) {
            MultiDispatcher multiDispatcher = new MultiDispatcher(0);
            multiDispatcher.target = new ArrayList();
            instance = multiDispatcher;
        }
        return instance;
    }

    @Override
    public void accept(Object value) {
        // Only kind 11 reacts; any other kind ignores the value.
        switch (kind) {
            case 11:
                Long t = (Long) value;
                // target must be an EnlargePresenter, whose view is treated as an
                // AccountResultView.
                BasePresenter presenter = (app.enlarge.EnlargePresenter) target;
                // The view is refreshed only while one is attached.
                if (presenter.isViewAttached()) {
                    ((AccountResultView) presenter.view).hideLoading();
                    ((AccountResultView) presenter.view).onLogout();
                    return;
                }
                return;
        }
    }

    @Override
    public void onSuccess() {
        // Counterpart of onError: a successful load marks the still-attached fragment ready.
        app.ui2.PayFragment fragment = (app.ui2.PayFragment) ((WeakReference) target).get();
        if (fragment != null) {
            if (fragment.isAdded()) {
                fragment.ready = true;
            }
        }
    }


    @Override
    public void onFailure(Call call, Throwable th) {
        // Kind 10 serves a presenter request; every other kind is handled as the fid poll and
        // needs a DownloadManager target.
        switch (kind) {
            case 10:
                th.printStackTrace();
                app.enlarge.RequestPresenter presenter = (app.enlarge.RequestPresenter) target;
                if (presenter.isViewAttached()) {
                    ((app.ui.LoadingFragment) presenter.view).showReload();
                }
                // The loading flags are cleared whether or not a view is attached.
                presenter.loaded = false;
                presenter.loading = false;
                return;
            default:
                DownloadManager manager = (DownloadManager) target;
                // Clearing syncInFlight lets the next poll start. The poll is rescheduled 3.5
                // seconds later only while the service is wanted and fids remain. Any pending
                // message 153 is removed first, so at most one is queued.
                manager.syncInFlight = false;
                Handler handler = manager.handler;
                if (manager.wantsService && !manager.activeFids.isEmpty()) {
                    handler.removeMessages(153);
                    handler.sendEmptyMessageDelayed(153, 3500L);
                }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case 10:
                // body() is null for an unsuccessful HTTP reply; a null body reaches showError
                // just like a reported error.
                HttpResponse httpResponse = (HttpResponse) response.body();
                app.enlarge.RequestPresenter presenter = (app.enlarge.RequestPresenter) target;
                if (presenter.isViewAttached()) {
                    if (httpResponse != null) {
                        if (presenter.isError(httpResponse)) {
                            presenter.showError(httpResponse);
                        } else {
                            app.ui.LoadingFragment view = (app.ui.LoadingFragment) presenter.view;
                            // Show the content and hide the loading, empty and reload views before
                            // handing the data to the presenter.
                            app.ui.LoadingFragment.setViewVisible(view.contentView, true);
                            app.ui.LoadingFragment.setViewVisible(view.loadingView, false);
                            app.ui.LoadingFragment.setViewVisible(view.emptyView, false);
                            app.ui.LoadingFragment.setViewVisible(view.reloadView, false);
                            presenter.handleResponse(httpResponse);
                        }
                    } else {
                        presenter.showError(httpResponse);
                    }
                }
                // Set even when an error was shown or no view was attached.
                presenter.loaded = true;
                presenter.loading = false;
                return;
            default:
                DownloadManager manager = (DownloadManager) target;
                // ids is the manager's own Vector, so removals below shrink it directly, and the
                // reschedule check after the try sees the result.
                Vector ids = manager.activeFids;
                manager.syncInFlight = false;
                try {
                    EnlargeProcessResponse body = (EnlargeProcessResponse) response.body();
                    if (body != null && body.getData() != null) {
                        // The data string is a JSON object keyed by fid, each value being an array
                        // of status, image URL and size, e.g. {"f1":["success","img.jpg",2.5]}
                        // yields status success, url img.jpg and size 2.5.
                        JSONObject statusByFid = new JSONObject(body.getData());
                        ArrayList tasks = new ArrayList();
                        Iterator iterator = ids.iterator();
                        while (iterator.hasNext()) {
                            String id = (String) iterator.next();
                            // Fids missing from the reply produce no record and stay active for
                            // the next poll.
                            if (statusByFid.has(id)) {
                                EnlargeConfig task = new EnlargeConfig();
                                // getJSONArray throws if the value is not an array, which aborts
                                // the whole pass; the opt accessors below return defaults for
                                // missing slots instead.
                                JSONArray entry = statusByFid.getJSONArray(id);
                                task.status = entry.optString(0);
                                task.image_url = entry.optString(1);
                                task.enlargeFileSize = (float) entry.optDouble(2);
                                task.fid = id;
                                // success and error are terminal and remove the fid from the
                                // active set; any other status keeps it polling, and a record is
                                // added in every case.
                                if ("success".equals(task.status) || "error".equals(task.status)) {
                                    if ("success".equals(task.status)) {
                                        String url = task.image_url;
                                        HashSet downloading = manager.inFlightUrls;
                                        SharedPreferences prefs = AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE);
                                        boolean autoDownloadJpg = prefs.getBoolean("auto_download_jpg", false);
                                        boolean hasUrl = !TextUtils.isEmpty(url);
                                        // Auto-download needs the preference on and a non-empty
                                        // URL that is neither downloaded nor in flight. add() both
                                        // tests and reserves the URL, and if enqueue returns false
                                        // the reservation is undone so a later reply can retry.
                                        if (autoDownloadJpg && hasUrl && !manager.downloadedUrls.contains(url) && downloading.add(url) && !manager.enqueue(url, false, false, false)) {
                                            downloading.remove(url);
                                        }
                                    }
                                    // Removing through the iterator avoids
                                    // ConcurrentModificationException on the Vector.
                                    iterator.remove();
                                }
                                tasks.add(task);
                            }
                        }
                        // The trimmed fid set is saved and the records broadcast only when at
                        // least one fid appeared in the reply.
                        if (!tasks.isEmpty()) {
                            manager.persistActiveFids();
                            Intent intent = new Intent();
                            intent.setAction("com.fendanex.action.task_update");
                            intent.putExtra("task_list", tasks);
                            LocalBroadcastManager.getInstance(FendaNexApplication.getInstance()).sendBroadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the rescheduling below still runs.
                    e.printStackTrace();
                }
                Handler handler = manager.handler;
                // Checked after terminal fids were removed, so polling stops once none remain.
                if (manager.wantsService && !ids.isEmpty()) {
                    handler.removeMessages(153);
                    handler.sendEmptyMessageDelayed(153, 3500L);
                }
        }
    }

    @Override
    public void onSelected(int position) {
        app.ui2.SettingsFragment fragment = (app.ui2.SettingsFragment) target;
        // The position selects a language entry; positions outside 0 to 18 do nothing, and each
        // code is passed exactly as written.
        switch (position) {
            case 0:
                app.ui2.SettingsFragment.changeLanguage(fragment, "zh_CN");
                return;
            case 1:
                app.ui2.SettingsFragment.changeLanguage(fragment, "zh_TW");
                return;
            case 2:
                app.ui2.SettingsFragment.changeLanguage(fragment, "ja");
                return;
            case 3:
                app.ui2.SettingsFragment.changeLanguage(fragment, "en");
                return;
            case 4:
                app.ui2.SettingsFragment.changeLanguage(fragment, "RU");
                return;
            case 5:
                app.ui2.SettingsFragment.changeLanguage(fragment, "TR");
                return;
            case 6:
                app.ui2.SettingsFragment.changeLanguage(fragment, "de");
                return;
            case 7:
                app.ui2.SettingsFragment.changeLanguage(fragment, "in");
                return;
            case 8:
                app.ui2.SettingsFragment.changeLanguage(fragment, "AR");
                return;
            case 9:
                app.ui2.SettingsFragment.changeLanguage(fragment, "es");
                return;
            case 10:
                app.ui2.SettingsFragment.changeLanguage(fragment, "pt");
                return;
            case 11:
                app.ui2.SettingsFragment.changeLanguage(fragment, "vi");
                return;
            case 12:
                app.ui2.SettingsFragment.changeLanguage(fragment, "fr");
                return;
            case 13:
                app.ui2.SettingsFragment.changeLanguage(fragment, "ms");
                return;
            case 14:
                app.ui2.SettingsFragment.changeLanguage(fragment, "hi");
                return;
            case 15:
                app.ui2.SettingsFragment.changeLanguage(fragment, "ko");
                return;
            case 16:
                app.ui2.SettingsFragment.changeLanguage(fragment, "it");
                return;
            case 17:
                app.ui2.SettingsFragment.changeLanguage(fragment, "pl");
                return;
            case 18:
                app.ui2.SettingsFragment.changeLanguage(fragment, "th");
        }
    }

    public Activity getTopActivity() {
        // Valid only on the getInstance instance, whose target is the activity list.
        ArrayList activities = (ArrayList) target;
        int size = activities.size();
        if (size == 0) {
            return null;
        }
        // The most recently appended entry counts as the top activity.
        return (Activity) activities.get(size - 1);
    }

    public MultiDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * target stays null until assigned, as getInstance does right after construction.
     */
    public MultiDispatcher(int kind) {
        this.kind = kind;
    }
}
