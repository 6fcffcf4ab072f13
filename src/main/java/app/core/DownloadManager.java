/*
 * A process-wide singleton that holds all download and enlarge task state in plain collections and
 * counters, shared with its two DownloadHandlers. enqueue is the entry point. It binds
 * DownloadService on demand through startService and records the task with trackTask. It then
 * either sends the task over serviceMessenger or parks it in pendingTasks while no messenger
 * exists. Results come back through finishTask. Active fids and downloaded urls are kept in the
 * enlarge_task_manager preferences, restored by the constructor and rewritten as whole sets when
 * they change.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendanex.application.FendaNexApplication;
import com.fendanex.ui.service.DownloadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * 下载/放大任务管理器：负责任务入队、进度跟踪和活跃 fid 同步。
 *
 * 任务生命周期：作业入队 → trackTask() 记录为活跃 → DownloadService 执行 →
 * DownloadHandler 接收结果 → finishTask() 清理状态并广播结果。
 *
 * 活跃 fid 在 handler 收到 153 消息时上报服务端，上报未结束前不会重复发起。
 */
public final class DownloadManager {

    /**
     * Null until startService first binds; from then on it holds the application context, not the
     * caller's.
     */
    public Context context;

    /** 为 true 时 handler 才上报活跃 fid */
    public boolean wantsService;
    /** 是否正在与服务端同步活跃 fid */
    public boolean syncInFlight;

    /** 当前正在处理的 task 数量 */
    public int activeCount;
    /** 当前统计周期内计入的任务数 */
    public int queuedCount;
    /** 当前统计周期内已结束的任务数 */
    public int completedCount;

    /**
     * Holds the result of bindService. Once true, startService skips binding; if binding failed,
     * the next enqueue tries again.
     */
    public boolean bound;

    /** 活跃放大任务的 fid 列表 */
    public final Vector<String> activeFids = new Vector<>();
    /** 已成功下载过的 URL 集合 */
    public final HashSet downloadedUrls = new HashSet();
    /** 进行中的 URL 集合 */
    public final HashSet inFlightUrls = new HashSet();
    /** URL 到进度百分比的映射 */
    public final HashMap progressByUrl = new HashMap();
    /** 已入队尚未完成的 URL */
    public final HashSet pendingUrls = new HashSet();
    /** 需要重试的任务 URL */
    public final HashSet retryUrls = new HashSet();
    /** 参与进度统计的任务 URL（可能同时在 pending 和 retry 中） */
    public final HashSet countedUrls = new HashSet();
    /** 等待绑定 DownloadService 后才投递的 URL */
    public final ArrayList pendingTasks = new ArrayList();
    /**
     * While this is null, enqueue binds the service and parks urls in pendingTasks instead of
     * sending them.
     */
    public Messenger serviceMessenger;
    /**
     * sendToService sets this as replyTo, so service replies reach the mode-1 handler on the main
     * looper.
     */
    public final Messenger replyMessenger = new Messenger(new DownloadHandler(this));
    public final DownloadServiceConnection serviceConnection = new DownloadServiceConnection(1, this);
    /**
     * Mode-0 handler that owns the delayed message 153 polls.
     */
    public final DownloadHandler handler = new DownloadHandler(this, Looper.getMainLooper());
    /**
     * The callback passed to the getFreeTask request that DownloadHandler sends.
     */
    public final MultiDispatcher downloadCallback = new MultiDispatcher(26, this);
    public static DownloadManager instance;

    /**
     * Restores the saved fid and url sets. The application instance must already exist when the
     * first getInstance call happens.
     */
    public DownloadManager() {
        Set<String> savedFids = FendaNexApplication.getInstance().getSharedPreferences("enlarge_task_manager", Context.MODE_PRIVATE).getStringSet("active_fids", null);
        if (savedFids != null) {
            this.activeFids.addAll(savedFids);
        }
        Set<String> savedUrls = FendaNexApplication.getInstance().getSharedPreferences("enlarge_task_manager", Context.MODE_PRIVATE).getStringSet("downloaded_urls", null);
        if (savedUrls != null) {
            this.downloadedUrls.addAll(savedUrls);
        }
    }

    /** 获取单例实例 */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** 广播某个 URL 的下载进度 */
    public static void broadcastProgress(int progress, String url) {
        // Sent through the local broadcast manager only, with extras download_url and
        // download_progress.
        Intent intent = new Intent("com.fendanex.action.download_progress");
        intent.putExtra("download_url", url);
        intent.putExtra("download_progress", progress);
        LocalBroadcastManager.getInstance(FendaNexApplication.getInstance()).sendBroadcast(intent);
    }

    /** 将 URL 加入计数集合，用于进度统计 */
    public final void countUrl(String url) {
        // Starts a new counting period whenever the set is empty, e.g. with completedCount 3 and
        // queuedCount 3, adding "a" gives queuedCount 1 and completedCount 0. A url already
        // counted is not counted twice.
        boolean wasEmpty = this.countedUrls.isEmpty();
        if (wasEmpty) {
            this.queuedCount = 0;
            this.completedCount = 0;
        }
        if (this.countedUrls.add(url)) {
            this.queuedCount++;
        }
    }

    /** 记录活跃 fid 并持久化到 SharedPreferences */
    public final void addActiveFid(String fid) {
        // Empty or duplicate fids are ignored, so the stored set is rewritten only when the list
        // grows.
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        Vector<String> fids = this.activeFids;
        if (fids.contains(fid)) {
            return;
        }
        fids.add(fid);
        persistActiveFids();
    }

    /** 绑定 DownloadService（若已绑定则跳过），并安排上报活跃 fid */
    public final void startService(ContextWrapper contextWrapper) {
        // Binds only once. A call that repeats while a 153 is already queued does not push that
        // poll back, unlike schedulePoll.
        if (!this.bound) {
            this.context = contextWrapper.getApplicationContext();
            Intent intent = new Intent(this.context, DownloadService.class);
            intent.setPackage(this.context.getPackageName());
            this.bound = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        this.wantsService = true;
        if (!this.handler.hasMessages(153)) {
            // The first fid sync runs 3.5 seconds after the service is requested.
            this.handler.sendEmptyMessageDelayed(153, 3500L);
        }
    }

    /**
     * 将任务加入下载/放大队列。
     *
     * @param enlargeMode 为 true 时记入 pendingUrls
     * @param forceRetry  为 true 时记入 retryUrls 并广播进度
     * @param userRequest 为 true 时计入进度统计
     */
    public final boolean enqueue(String url, boolean enlargeMode, boolean forceRetry, boolean userRequest) {
        // Returns false for an empty url, a failed bind or a failed send. Returns true when the
        // task was sent, parked or is already running.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (enlargeMode && isEnlarging(url)) {
            return true;
        }
        // A retry for a url already in retryUrls starts no new task: it only counts the url again
        // and rebroadcasts its stored progress when enlargeMode is set.
        if (forceRetry && this.retryUrls.contains(url)) {
            if (userRequest) {
                countUrl(url);
            }
            if (enlargeMode) {
                this.pendingUrls.add(url);
                broadcastProgress(getProgress(url), url);
            }
            return true;
        }
        // When bindService succeeded but no messenger exists yet, the task is tracked first so its
        // progress starts at 0, then parked in pendingTasks.
        if (this.serviceMessenger == null) {
            startService(FendaNexApplication.getInstance());
            if (this.bound) {
                trackTask(url, enlargeMode, forceRetry, userRequest);
                this.pendingTasks.add(new PendingUrl(url));
                return true;
            }
            return false;
        }
        trackTask(url, enlargeMode, forceRetry, userRequest);
        if (!sendToService(url)) {
            // finishTask rolls back the tracking just done and sends a failure result if the url
            // was pending or a retry.
            finishTask(url, false);
            return false;
        }
        return true;
    }

    /** 获取指定 URL 的当前进度百分比 */
    public final int getProgress(String url) {
        // Unknown and empty urls both report 0.
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        Integer progress = (Integer) this.progressByUrl.get(url);
        if (progress != null) {
            return progress.intValue();
        }
        return 0;
    }

    /** 任务结束回调：清理状态、持久化已下载 URL、广播结果 */
    public final void finishTask(final String url, boolean success) {
        // activeCount never drops below zero, even when finishTask is called for an untracked url.
        int count = this.activeCount;
        if (count > 0) {
            this.activeCount = count - 1;
        }
        final boolean wasPending = this.pendingUrls.remove(url);
        final boolean wasRetry = this.retryUrls.remove(url);
        if (this.countedUrls.remove(url)) {
            this.completedCount++;
        }
        this.progressByUrl.remove(url);
        if (success) {
            if (!TextUtils.isEmpty(url)) {
                this.inFlightUrls.remove(url);
                // The preference set is rewritten only when the url is new, and a copy of the
                // whole set is written.
                if (this.downloadedUrls.add(url)) {
                    SharedPreferences sharedPreferences = FendaNexApplication.getInstance().getSharedPreferences("enlarge_task_manager", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putStringSet("downloaded_urls", new HashSet(this.downloadedUrls)).apply();
                }
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                this.inFlightUrls.remove(url);
            }
        }
        // Only pending or retry tasks produce a result broadcast; plain downloads end silently.
        if (wasPending || wasRetry) {
            final Intent intent = new Intent("com.fendanex.action.download_result");
            intent.putExtra("download_url", url);
            intent.putExtra("download_success", success);
            LocalBroadcastManager.getInstance(FendaNexApplication.getInstance()).sendBroadcast(intent);
        }
    }

    /** 判断指定 URL 是否正在放大中 */
    public final boolean isEnlarging(String url) {
        return !TextUtils.isEmpty(url) && this.pendingUrls.contains(url);
    }

    /** 持久化活跃 fid 到 SharedPreferences */
    public final void persistActiveFids() {
        SharedPreferences sharedPreferences = FendaNexApplication.getInstance().getSharedPreferences("enlarge_task_manager", Context.MODE_PRIVATE);
        // Converts the whole vector to a set, so the stored set has no order; apply writes it
        // asynchronously.
        Set<String> fids = new HashSet(this.activeFids);
        sharedPreferences.edit().putStringSet("active_fids", fids).apply();
    }

    /** 向 DownloadService 发送下载请求消息 */
    public final boolean sendToService(String url) {
        // Sends message 1 carrying img_url. Any exception, including a null serviceMessenger,
        // returns false.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("img_url", url);
            Message message = Message.obtain();
            message.replyTo = this.replyMessenger;
            message.what = 1;
            message.setData(bundle);
            this.serviceMessenger.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 安排轮询服务端以同步活跃 fid */
    public final void schedulePoll() {
        // Unlike startService, this drops any queued 153 and reposts it at 0.8 seconds, bringing
        // the next poll forward.
        this.wantsService = true;
        this.handler.removeMessages(153);
        this.handler.sendEmptyMessageDelayed(153, 800L);
    }

    /** Stops the fid polling until schedulePoll or startService asks for it again. */
    public final void stopPolling() {
        this.wantsService = false;
        // Removing the message does not cancel a getFreeTask request that is already running.
        this.handler.removeMessages(153);
    }

    /** 将任务标记为活跃状态 */
    public final void trackTask(String url, boolean enlargeMode, boolean retryMode, boolean countMode) {
        // Each call raises activeCount and resets progress to 0, even for a url that is already
        // tracked.
        this.activeCount++;
        this.progressByUrl.put(url, 0);
        if (enlargeMode) {
            this.pendingUrls.add(url);
        }
        // The count flag takes effect only together with retry mode, and only retry mode
        // broadcasts the initial 0 progress.
        if (retryMode) {
            this.retryUrls.add(url);
            if (countMode) {
                countUrl(url);
            }
            broadcastProgress(0, url);
        }
    }
}
