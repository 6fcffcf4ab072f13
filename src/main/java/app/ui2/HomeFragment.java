/*
 * Shows the list of image-enlarge tasks held in configs, takes images picked by the user, and
 * keeps each task's status and progress current. Picked images come back through onActivityResult
 * as URIs and are loaded by a UriConfigLoader on the io scheduler, with results delivered to
 * EnlargeResultConsumer. After the config screen returns with request code 51, matching rows get
 * its parameters, are marked queued and are handed to enlargePresenter.enlargeFiles. Status lists
 * arrive as broadcast event 3 and are merged into configs by fid, then saved through
 * EnlargeTaskStore. configs, a pending activity result and the pending batch ids survive
 * recreation through the instance-state bundle: onCreate reads them and onActivityCreated applies
 * them once the list exists, unless the application's actMainInit flag was set.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.model.entity.PurchaseRecord;
import com.fendanex.ui.activity.EnlargeConfigActivity;

import api.ApiProvider;
import app.adapter.ListAdapter;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.EnlargeTaskStore;
import app.core.UserSession;
import app.dialog.ConfirmDialog;
import app.enlarge.ActionSubscriber;
import app.enlarge.EnlargePresenter;
import app.enlarge.EnlargeResultConsumer;
import app.enlarge.UriConfigLoader;
import app.ui.BaseFragment;
import app.ui.BasePresenter;
import app.ui.WeakOwnerHandler;
import app.ui.viewholder.EmptyCardViewHolder;
import app.view.BaseView;
import app.view.TaskView;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import tasks.RxJob;

public class HomeFragment extends BaseFragment implements TaskView {
    /**
     * Final and only changed in place (addAll, clear), so every reader, including the ListAdapter
     * created in setupList, is handed this one instance.
     */
    public final ArrayList<EnlargeConfig> configs = new ArrayList<>();
    /**
     * Tasks read from the bundle in onCreate; onActivityCreated copies them into configs unless
     * actMainInit was set, and reloadConfigs sets this to null.
     */
    public ArrayList<EnlargeConfig> savedConfigs;
    public RecyclerView taskList;
    public EnlargePresenter enlargePresenter;
    public ListAdapter listAdapter;
    public ConfirmDialog loadingDialog;
    public final WeakOwnerHandler handler;
    public EmptyCardViewHolder headerHolder;

    /**
     * A result that arrived before the view and adapter were ready; onActivityCreated replays it
     * with pendingRequestCode, which is -1 while nothing is pending.
     */
    public Intent pendingResult;
    public int pendingRequestCode = -1;
    /**
     * Task ids (tid) that the next request-51 result applies to; empty means a single-task edit.
     * Each request-51 result clears it, and while it is non-empty handleItemClick always sends
     * false for allow-below.
     */
    public ArrayList<String> pendingBatchTaskIds = new ArrayList<>();

    public View emptyStateView;
    public View chooseView;
    public View startView;
    public View overLimitTipsView;

    /**
     * Built in the constructor because the field is final; onDestroy removes every callback and
     * message still queued on it.
     */
    public HomeFragment() {
        // The handler keeps only a weak reference to this fragment.
        WeakOwnerHandler weakHandler = new WeakOwnerHandler(2);
        weakHandler.owner = new WeakReference<>(this);
        handler = weakHandler;
    }

    /**
     * Advances a task's shown progress from its status. Each call for "new" or "process" adds 2
     * and caps at 80, so from 0 it reaches 80 after 40 calls and then stays there; "success" sets
     * 100 and "error" sets 0. Other statuses, such as "queued", leave progress unchanged.
     */
    public static void updateProgress(EnlargeConfig config) {
        if ("new".equals(config.status) || "process".equals(config.status)) {
            config.progress += 2;
            if (config.progress > 80)
                config.progress = 80;
        } else if ("success".equals(config.status)) {
            config.progress = 100;
        } else if ("error".equals(config.status)) {
            config.progress = 0;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FendaNexApplication application = FendaNexApplication.getInstance();
        boolean actMainInit;
        // Reading and clearing the flag under the application's lock means only the first
        // onActivityCreated after it is set sees true; later calls see false until it is set
        // again.
        synchronized (application) {
            actMainInit = application.actMainInit;
            application.actMainInit = false;
        }
        // When the flag was set, anything restored in onCreate is dropped so no old tasks or
        // results carry over.
        if (actMainInit) {
            savedConfigs = null;
            pendingResult = null;
            pendingRequestCode = -1;
            pendingBatchTaskIds.clear();
        }
        // A non-empty restore refills configs and keeps the stored payloads; a null or empty one
        // clears every stored payload.
        if (savedConfigs != null && !savedConfigs.isEmpty())
            configs.addAll(savedConfigs);
        else
            EnlargeTaskStore.clearPayloads(requireContext());
        // setupList must run before pendingResult is replayed below, because handleActivityResult
        // calls listAdapter.notifyDataSetChanged without a null check.
        setupList();
        updateOverLimitTips();
        updateEmptyViews();
        if (enlargePresenter != null) {
            // Resubmits restored tasks that were "process" or "queued" but never got an fid; for
            // example a task saved as queued with an empty fid is sent to enlargeFiles again.
            // Tasks that have an fid are left to queryTaskStatuses instead.
            ArrayList pendingConfigs = new ArrayList<>();
            for (EnlargeConfig config : configs) {
                if (TextUtils.isEmpty(config.fid) && ("process".equals(config.status) || "queued".equals(config.status)))
                    pendingConfigs.add(config);
            }
            if (!pendingConfigs.isEmpty())
                enlargePresenter.enlargeFiles(pendingConfigs);
        }
        if (pendingResult != null) {
            // The fields are cleared before the replay, so a state save during or after it does
            // not write the handled result back into the bundle.
            Intent pendingResultData = pendingResult;
            int pendingReqCode = pendingRequestCode;
            pendingResult = null;
            pendingRequestCode = -1;
            handleActivityResult(pendingReqCode, pendingResultData);
        }
        // Runs on each onActivityCreated; it returns early unless a user is logged in and the
        // stored purchase record belongs to that user.
        syncLatestPurchase();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public final BasePresenter createPresenter() {
        // Keeps a typed reference to the presenter it returns; the rest of the fragment uses it
        // through enlargePresenter.
        return enlargePresenter = new EnlargePresenter();
    }

    @Override
    public final void broadcastEvent(int event, Object args) {
        super.broadcastEvent(event, args);
        // Event 1 needs a created, attached view, because refreshOverLimit calls requireContext
        // when any flag changes.
        if (event == 1 && viewCreated && isAdded()) {
            refreshOverLimit();
            enlargePresenter.loadHistory();
        } else if (event == 6 || event == 7) {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        } else if (event == 3 && args != null) {
            // Event 3 must carry a List of EnlargeConfig; any other list type fails with
            // ClassCastException inside the loop.
            List<EnlargeConfig> queryList = (List<EnlargeConfig>) args;
            // Status merge runs only while the view exists, the fragment is not paused, it is
            // visible and the query list is non-empty. Rows are matched by fid.
            if (viewCreated && !paused && isEffectivelyVisible() && listAdapter != null && !queryList.isEmpty()) {
                // Compares every row with every entry. A row whose fid matches several entries
                // ends with the last one's values, and updateProgress runs once per match, so two
                // matches advance a processing row by 4.
                for (EnlargeConfig srcConfig : configs) {
                    for (EnlargeConfig destConfig : queryList) {
                        if (TextUtils.equals(srcConfig.fid, destConfig.fid)) {
                            srcConfig.status = destConfig.status;
                            srcConfig.image_url = destConfig.image_url;
                            srcConfig.enlargeFileSize = destConfig.enlargeFileSize;
                            updateProgress(srcConfig);
                        }
                    }
                }
                // Saved and redrawn whenever the guard passes, even if no row matched.
                EnlargeTaskStore.saveTasks(requireContext(), configs);
                listAdapter.notifyDataSetChanged();
            }
        } else if (event == 5 || event == 2) {
            reloadConfigs();
        }
    }

    @Override
    public final void onVisible() {
        // Same refresh as onResume, guarded by viewCreated instead of visibility.
        if (viewCreated) {
            refreshOverLimit();
            queryTaskStatuses();
        }
    }

    /**
     * Drops every task: deletes each row's payload, empties configs and savedConfigs, clears the
     * store, then empties the download manager's active fid set and stops its polling, so no
     * status is fetched for the removed tasks. Returns at once when the fragment is not attached,
     * since requireContext would throw.
     */
    public final void reloadConfigs() {
        if (!isAdded()) return;
        if (configs != null) {
            for (EnlargeConfig config : configs) {
                EnlargeTaskStore.deletePayload(config);
            }
            configs.clear();
            savedConfigs = null;
            EnlargeTaskStore.clearPayloads(requireContext());
            DownloadManager downloadManager = DownloadManager.getInstance();
            downloadManager.activeFids.clear();
            downloadManager.stopPolling();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            updateEmptyViews();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            savedConfigs = savedInstanceState.getParcelableArrayList("key_save_data");
            pendingResult = savedInstanceState.getParcelable("key_pending_result");
            pendingRequestCode = savedInstanceState.getInt("key_pending_request_code", -1);
            ArrayList<String> savedPendingBatch = savedInstanceState.getStringArrayList("key_pending_batch_task_ids");
            // A missing list keeps the empty ArrayList from the field initializer, so
            // pendingBatchTaskIds is never null.
            if (savedPendingBatch != null) {
                pendingBatchTaskIds = savedPendingBatch;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Only a showing dialog is dismissed; a null or hidden one is left alone.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped. When the list is not ready yet,
        // as after recreation, the result is parked for onActivityCreated; only one is kept, so a
        // later result replaces an earlier one.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (viewCreated && getView() != null && listAdapter != null) {
                handleActivityResult(requestCode, data);
            } else {
                pendingRequestCode = requestCode;
                pendingResult = data;
            }
        }
    }

    /**
     * Request codes handled in handleActivityResult: 51 for the config screen, 52 and 53 for image
     * picks.
     */
    private static final int REQ_ENLARGE = 51;
    static final int REQ_PHOTO_IMAGE = 52;
    static final int REQ_FILE_IMAGE = 53;

    /**
     * Routes a successful result by request code; codes other than 51, 52 and 53 are ignored.
     */
    public final void handleActivityResult(int requestCode, Intent data) {
        if (requestCode == REQ_ENLARGE) {
            refreshOverLimit();
            EnlargeConfig newConfig = data.getParcelableExtra("enlarge_config");
            boolean enlargeAfterAllTask = data.getBooleanExtra("enlarge_after_all", false);
            // With no config there is nothing to apply, but the batch ids are still cleared so
            // they cannot carry over to the next result.
            if (newConfig == null) {
                pendingBatchTaskIds.clear();
                return;
            }
            // The batch ids are copied and cleared before use, so they apply to this result only.
            ArrayList batchTaskIds = new ArrayList<>(pendingBatchTaskIds);
            pendingBatchTaskIds.clear();
            boolean isSingleTask = batchTaskIds.isEmpty();
            boolean applyBatch = !isSingleTask;
            boolean shouldAdd = false;
            if (enlargePresenter != null) {
                ArrayList queuedConfigs = new ArrayList<>();
                // Three modes. A single task without enlarge-after-all updates only the row with
                // the same tid, even if it already has an fid. A single task with it updates that
                // row and every row below it. A batch updates only rows whose tid is listed. The
                // last two modes touch only rows with an empty fid and status "new". Example: tids
                // A, B, C with newConfig.tid B and enlarge-after-all set gives B and C, never A.
                if (isSingleTask && !enlargeAfterAllTask) {
                    for (int i = 0; i < configs.size(); i++) {
                        EnlargeConfig config = configs.get(i);
                        if (TextUtils.equals(config.tid, newConfig.tid)) {
                            EnlargeConfig.copyEnlargeConfigParam(config, newConfig);
                            // Over-limit rows take the new parameters but are neither marked
                            // queued nor submitted.
                            if (!config.isOverLimit) {
                                config.status = "queued";
                                queuedConfigs.add(config);
                            }
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < configs.size(); i++) {
                        EnlargeConfig config = configs.get(i);
                        if (!applyBatch) {
                            if (TextUtils.equals(config.tid, newConfig.tid)) {
                                shouldAdd = true;
                            }
                            if (!shouldAdd) continue;
                        } else if (!batchTaskIds.contains(config.tid)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(config.fid) && "new".equals(config.status)) {
                            EnlargeConfig.copyEnlargeConfigParam(config, newConfig);
                            if (!config.isOverLimit) {
                                config.status = "queued";
                                queuedConfigs.add(config);
                            }
                        }
                    }
                }
                // Redraws and saves even when nothing was queued, so copied parameters on
                // over-limit rows are kept.
                listAdapter.notifyDataSetChanged();
                EnlargeTaskStore.saveTasks(requireContext(), configs);
                if (!queuedConfigs.isEmpty()) {
                    enlargePresenter.enlargeFiles(queuedConfigs);
                }
            }
        } else if (requestCode == REQ_FILE_IMAGE || requestCode == REQ_PHOTO_IMAGE) {
            ArrayList<Uri> imageUris = new ArrayList<>();
            // A multi-select result comes as ClipData and a single pick as getData; ClipData is
            // used first when both are present.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                    imageUris.add(data.getClipData().getItemAt(i).getUri());
            } else if (data.getData() != null) {
                imageUris.add(data.getData());
            }
            // Keeps at most the first 100 images; for example 130 picks leave indices 0 to 99.
            if (imageUris.size() > 100)
                imageUris.subList(100, imageUris.size()).clear();
            if (imageUris.isEmpty())
                return;
            int takeFlags = data.getFlags();
            // Persistable read access is requested only when the result granted both flags, and
            // only for content URIs; a SecurityException leaves that URI without lasting access
            // while loading goes on.
            if ((takeFlags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0
                    && (takeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                for (Uri uri : imageUris) {
                    if (uri != null && "content".equals(uri.getScheme())) {
                        try {
                            requireContext().getContentResolver().takePersistableUriPermission(
                                    uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } catch (SecurityException ignored) {
                        }
                    }
                }
            }
            // The presenter's view is cast to BaseFragment to show the loading text before the
            // work starts; the loader runs on the io scheduler, delivers on the main thread, and
            // its disposable is registered with the presenter.
            EnlargePresenter presenter = enlargePresenter;
            if (presenter == null) return;
            BaseFragment view = (BaseFragment) presenter.view;
            view.showLoading(R.string.loading);
            Observable<ArrayList<EnlargeConfig>> obs =
                    Observable.fromCallable(new UriConfigLoader(presenter, imageUris))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
            Consumer next = new EnlargeResultConsumer(presenter, 1);
            Consumer error = new RxJob(16, presenter);
            Disposable disposable = obs.subscribe(next, error);
            presenter.addDisposable(disposable);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Runs on every pause, whether or not the fragment was visible.
        downloadManager.wantsService = false;
        // Polling stops here; onResume starts it again through queryTaskStatuses when visible.
        downloadManager.handler.removeMessages(153);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both calls run only when the fragment is effectively visible, so a hidden fragment
        // resumed along with its activity does not restart polling.
        if (isEffectivelyVisible()) {
            refreshOverLimit();
            queryTaskStatuses();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (configs != null) {
            outState.putParcelableArrayList("key_save_data", configs);
        }
        // The request code is written only together with a result; onCreate falls back to -1 when
        // it is absent.
        if (pendingResult != null) {
            outState.putParcelable("key_pending_result", pendingResult);
            outState.putInt("key_pending_request_code", pendingRequestCode);
        }
        // Always written, even when empty, so onCreate restores exactly this list.
        outState.putStringArrayList("key_pending_batch_task_ids", pendingBatchTaskIds);
    }

    @Override
    public final void onViewInit(View contentView) {
        taskList = contentView.findViewById(R.id.task_list);
        emptyStateView = contentView.findViewById(R.id.home_empty_state);
        chooseView = contentView.findViewById(R.id.home_empty_choose);
        startView = contentView.findViewById(R.id.home_start);
        overLimitTipsView = contentView.findViewById(R.id.home_over_limit_tips);

        // Each view may be absent from the layout; listeners are attached only to those found,
        // with kinds 0, 1 and 2.
        if (overLimitTipsView != null) {
            overLimitTipsView.setOnClickListener(new HomeClickListener(this,0));
        }
        if (chooseView != null) {
            chooseView.setOnClickListener(new HomeClickListener(this,1));
        }
        if (startView != null) {
            startView.setOnClickListener(new HomeClickListener(this,2));
        }
    }

    /**
     * Registers every task that has an fid and has not succeeded, including failed ones, with the
     * download manager, then schedules a poll even when nothing was added.
     */
    public final void queryTaskStatuses() {
        for (EnlargeConfig config : configs) {
            if (!TextUtils.isEmpty(config.fid) && !"success".equals(config.status)) {
                DownloadManager.getInstance().addActiveFid(config.fid);
            }
        }
        DownloadManager.getInstance().schedulePoll();
    }

    public final void setupList() {
        // Inflated without a parent, so the root's XML layout params are not applied; full width
        // and wrap height are set by hand.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_task_header, null);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each call builds a new header and adapter and replaces the ones on taskList; the header
        // holder keeps a back-reference to this fragment.
        headerHolder = new EmptyCardViewHolder(header);
        headerHolder.homeFragment = this;
        AppCompatActivity activity = getHostActivity();
        ListAdapter adapter = new ListAdapter(activity, configs);
        adapter.headerHolder = headerHolder;
        adapter.taskCallback = this;
        adapter.inflater = LayoutInflater.from(activity);
        listAdapter = adapter;
        taskList.setLayoutManager(new LinearLayoutManager(activity));
        taskList.setAdapter(listAdapter);
        updateEmptyViews();
    }

    /**
     * Opens the config screen for a task with request code 51. allow-below is true only when no
     * batch is pending and some later row has an empty fid and status "new". Example: rows A
     * (new), B (has fid), C (new): clicking A sends true, clicking C sends false.
     */
    public final void handleItemClick(EnlargeConfig config) {
        Intent intent = new Intent(getActivity(), EnlargeConfigActivity.class);
        intent.putExtra("enlarge_config", (android.os.Parcelable) config);
        boolean allowBelow = false;
        if (configs != null && pendingBatchTaskIds.isEmpty()) {
            int idx = configs.indexOf(config);
            if (idx >= 0) {
                for (int i = idx + 1; i < configs.size(); i++) {
                    EnlargeConfig next = configs.get(i);
                    if (TextUtils.isEmpty(next.fid) && "new".equals(next.status)) {
                        allowBelow = true;
                        break;
                    }
                }
            }
        }
        intent.putExtra("enlarge_allow_below", allowBelow);
        startActivityForResult(intent, REQ_ENLARGE);
    }

    /**
     * Re-verifies the latest stored purchase for the logged-in user; the record's username must
     * match the session user ignoring case. The call runs on io, is observed on the main thread,
     * and its subscriber is registered with the presenter.
     */
    private void syncLatestPurchase() {
        UserSession session = AppUtils.userSession;
        if (!session.isLoggedIn()) return;
        PurchaseRecord record = AppUtils.readLatestPurchase(FendaNexApplication.getInstance());
        if (record == null || !record.username.equalsIgnoreCase(session.getUser().username)) return;
        BasePresenter adapter = enlargePresenter;
        ActionSubscriber observer = new ActionSubscriber(adapter, (BaseView) adapter.view, 1);
        ApiProvider.getService().verifyGooglePurchase(record.username, record.productId, record.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        adapter.addDisposable(observer);
    }

    /**
     * A user counts as free when the version is null or empty, "none", or expired. For free users,
     * a task without an fid is over limit when height or width exceeds 3000 or files_size exceeds
     * 10 × 2^20 = 10485760; 3000 × 2000 passes, a width of 3001 does not. Tasks with an fid and
     * all tasks of paid users are cleared. Saves and redraws only if some flag changed; the tip
     * view is always updated.
     */
    public final void refreshOverLimit() {
        if (configs == null) return;
        UserSession session = AppUtils.userSession;
        String version = session.getUser().version;
        boolean isFree = AppUtils.isNullOrEmpty(version) || "none".equals(version) || session.getUser().is_expire;

        boolean changed = false;
        for (EnlargeConfig config : configs) {
            boolean over = isFree && TextUtils.isEmpty(config.fid)
                    && (config.file_height > 3000 || config.file_width > 3000 || config.files_size > 10f * (1 << 20));
            if (config.isOverLimit != over) {
                config.isOverLimit = over;
                changed = true;
            }
        }
        if (changed) {
            EnlargeTaskStore.saveTasks(requireContext(), configs);
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
        updateOverLimitTips();
    }

    /**
     * Shows a borderless two-option dialog. Without an anchor it sits 16dp from the right and 36dp
     * from the top. With one it is centered on the anchor and clamped at least 16dp inside the
     * screen, using 268 × 152dp as its size. Example at density 1: anchor x 0, width 48 gives
     * centeredX 0 + (48 − 268) / 2 = −110, clamped to 16.
     */
    public final void showSourcePicker(View anchor) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_sources);
        dialog.setCanceledOnTouchOutside(true);
        TextView photos = dialog.findViewById(R.id.source_photos);
        TextView files = dialog.findViewById(R.id.source_files);
        photos.setOnClickListener(new ImagePickerClickListener(this, dialog, 0));
        files.setOnClickListener(new ImagePickerClickListener(this, dialog, 1));
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            int width = dpToPx(268);
            int height = dpToPx(152);
            int margin = dpToPx(16);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (anchor == null) {
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                lp.x = margin;
                lp.y = dpToPx(36);
            } else {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int centeredX = location[0] + (anchor.getWidth() - width) / 2;
                int centeredY = location[1] + (anchor.getHeight() - height) / 2;
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                lp.x = Math.max(margin, Math.min(centeredX, screenWidth - width - margin));
                lp.y = Math.max(margin, Math.min(centeredY, screenHeight - height - margin));
            }
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.18f);
            window.setAttributes(lp);
        }
    }

    /**
     * The tip is visible only when some task is flagged and the user is free by the same test as
     * refreshOverLimit; otherwise it is GONE.
     */
    public final void updateOverLimitTips() {
        boolean hasOverLimit = false;
        for (EnlargeConfig config : configs) {
            if (config.isOverLimit) {
                hasOverLimit = true;
                break;
            }
        }
        if (overLimitTipsView != null) {
            int visibility = View.GONE;
            if (hasOverLimit) {
                UserSession session = AppUtils.userSession;
                String version = session.getUser().version;
                if (AppUtils.isNullOrEmpty(version) || "none".equals(version) || session.getUser().is_expire)
                    visibility = View.VISIBLE;
            }
            overLimitTipsView.setVisibility(visibility);
        }
    }

    /**
     * Shows the empty-state view and hides the list when there are no tasks, the reverse
     * otherwise, and sets the header's empty card to match.
     */
    public final void updateEmptyViews() {
        boolean empty = configs == null || configs.isEmpty();
        if (emptyStateView != null) emptyStateView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (taskList != null) taskList.setVisibility(empty ? View.GONE : View.VISIBLE);
        updateOverLimitTips();

        EmptyCardViewHolder holder = headerHolder;
        if (holder != null) {
            AppUtils.setVisible(holder.emptyCard, empty);
        }
    }

    /**
     * Rounds to the nearest pixel; for example 268dp at density 2.75 gives 737.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
