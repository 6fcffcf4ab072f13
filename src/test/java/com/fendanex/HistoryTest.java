package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;
import android.os.Looper;

import com.fendanex.model.entity.EnlargeLog;
import com.fendanex.model.response.SignUploadResponse;
import com.fendanex.ui.activity.LoginActivity;
import com.fendanex.ui.activity.MainActivity;
import com.fendanex.ui.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import api.ApiProvider;
import api.ApiService;
import api.CookieStore;
import api.PermissionHelper;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.ui.viewholder.HistoryBatchViewHolder;
import app.ui.viewholder.HistoryHolder;
import app.ui2.HistoryFragment;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** History tab against the local API replacement: list, refresh, batch, row retry/delete, errors. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HistoryFragment history;
    private String user;
    private String brokenKey;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetApp();
    }

    private static void signIn(String user, boolean register) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (register) login.presenter2.register(user, "secret1"); else login.presenter2.login(user, "secret1");
        TestEnv.waitFor(login::isFinishing);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Uploads bytes under key (as the app's signed upload does) and returns the file URL. */
    private static String upload(String key, byte[] bytes) throws Exception {
        SignUploadResponse signed = ApiProvider.getService().getSignedUploadUrl(key, "image/png", "").execute().body();
        PermissionHelper.getHttpClient().newCall(new Request.Builder().url(signed.getUrl())
                .put(RequestBody.create(MediaType.parse("image/png"), bytes)).build()).execute().close();
        return signed.getFileurl();
    }

    /** A new user with logs [broken (error), B (success), A (success)], newest first. */
    private void userWithLogs() throws Exception {
        user = "h" + System.nanoTime() + "@example.com";
        signIn(user, true);
        ApiService api = ApiProvider.getService();
        brokenKey = "k" + System.nanoTime() + ".png";
        for (String input : new String[] {upload("a.png", png()), upload("b.png", png()),
                upload(brokenKey, Arrays.copyOf(png(), 33))}) {
            api.createTask("{\"x2\":1,\"noise\":2,\"style\":\"photo\",\"input\":\"" + input + "\"}").blockingFirst();
        }
        TestEnv.waitFor(() -> api.getUser().blockingFirst().getLogs().stream()
                .noneMatch(l -> l.status.matches("new|process")));
    }

    private void openHistory() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((RadioButton) main.findViewById(R.id.main_history)).performClick();
        history = (HistoryFragment) main.historyFragment;
    }

    /** Runs trigger and waits for the sync it must start to finish. */
    private void syncs(Runnable trigger) throws Exception {
        long before = history.presenter5.requestSeq;
        trigger.run();
        TestEnv.waitFor(() -> history.presenter5.requestSeq > before && !history.presenter5.busy);
    }

    private EnlargeLog log(int index) {
        return (EnlargeLog) history.logs.get(index);
    }

    private RecyclerView.ViewHolder row(int position) {
        RecyclerView list = history.historyList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private void menuClick(int title) {
        Menu menu = main.toolbar2.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (main.getString(title).contentEquals(item.getTitle())) {
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        fail("no menu item " + main.getString(title));
    }

    private void pullToRefresh() {
        try {
            java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            history.refreshLayout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(history.refreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void signedOutPromptButtonOpensLogin() {
        openHistory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.history_sign_in_prompt), history.emptyMessage.getText().toString());
        assertEquals(View.VISIBLE, history.loginButton.getVisibility());
        history.loginButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInListsLogsAndRefreshesOnEveryTrigger() throws Exception {
        userWithLogs();
        AppUtils.capabilities.logout();
        openHistory();
        // Login broadcast
        syncs(() -> { try { signIn(user, false); } catch (Exception e) { throw new AssertionError(e); } });
        assertEquals(3, history.logs.size());
        assertTrue(row(0) instanceof HistoryBatchViewHolder);
        HistoryHolder failed = (HistoryHolder) row(1), done = (HistoryHolder) row(3);
        assertEquals(main.getString(R.string.fail), failed.statusText.getText().toString());
        assertEquals(View.VISIBLE, failed.retryButton.getVisibility());
        assertEquals(main.getString(R.string.finish), done.statusText.getText().toString());
        assertEquals("2× · " + main.getString(R.string.photo) + " · " + main.getString(R.string.high), done.configText.getText().toString());
        assertTrue(done.dateText.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Shown again, pulled twice, resumed, task_update: each syncs; a log gone on the server leaves.
        syncs(() -> {
            ((RadioButton) main.findViewById(R.id.main_home)).performClick();
            ((RadioButton) main.findViewById(R.id.main_history)).performClick();
        });
        ApiProvider.getService().deleteFreeTask("[\"" + log(1).fid + "\"]").blockingFirst();
        syncs(this::pullToRefresh);
        assertFalse(history.refreshLayout.isRefreshing());
        assertEquals(2, history.logs.size());
        assertTrue(row(0) instanceof HistoryBatchViewHolder);
        assertEquals(main.getString(R.string.fail), ((HistoryHolder) row(1)).statusText.getText().toString());
        assertEquals(main.getString(R.string.finish), ((HistoryHolder) row(2)).statusText.getText().toString());
        syncs(this::pullToRefresh);
        syncs(() -> controller.pause().resume());
        syncs(() -> LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.fendanex.action.task_update")));
    }

    @Test
    public void batchDownloadsCheckedSuccessRowsAndCancelLeavesEditMode() throws Exception {
        userWithLogs();
        // The download service (issue 7's) stands here as a messenger noting the URLs handed to it.
        List<String> sent = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                new Messenger(new Handler(Looper.getMainLooper(), m -> sent.add(m.getData().getString("img_url")))).getBinder());
        openHistory();
        TestEnv.waitFor(() -> history.logs.size() == 3);
        HistoryBatchViewHolder header = (HistoryBatchViewHolder) row(0);
        header.batchButton.performClick();
        assertTrue(history.adapter.editMode);
        assertEquals(View.INVISIBLE, ((HistoryHolder) row(1)).checkBoxArea.getVisibility());
        assertEquals(View.VISIBLE, ((HistoryHolder) row(2)).checkBoxArea.getVisibility());
        header.cancelButton.performClick();
        assertFalse(history.adapter.editMode);
        assertEquals(View.GONE, ((HistoryHolder) row(2)).checkBoxArea.getVisibility());

        menuClick(R.string.batch_download);
        assertTrue(history.adapter.editMode);
        HistoryHolder checked = (HistoryHolder) row(3);
        checked.checkBox.performClick();
        menuClick(R.string.download);
        assertFalse(history.adapter.editMode);
        TestEnv.waitFor(() -> !sent.isEmpty());
        assertEquals(Arrays.asList(checked.log.enlargeUrl), sent);
    }

    @Test
    public void rowRetryAndDeleteReachTheServerAndResync() throws Exception {
        userWithLogs();
        openHistory();
        TestEnv.waitFor(() -> history.logs.size() == 3);
        upload(brokenKey, png());
        EnlargeLog failed = log(0);
        syncs(() -> ((HistoryHolder) row(1)).retryButton.performClick());
        assertEquals(main.getString(R.string.succ), ShadowToast.getTextOfLatestToast());
        assertNotEquals("error", log(0).status);
        TestEnv.waitFor(() -> "success".equals(ApiProvider.getService().getUser().blockingFirst().getLogs().get(0).status));

        String deleted = log(2).fid;
        syncs(() -> row(3).itemView.findViewById(R.id.history_delete).performClick());
        assertEquals(2, history.logs.size());
        assertTrue(((List<EnlargeLog>) history.logs).stream().noneMatch(l -> l.fid.equals(deleted)));
        assertEquals(2, ApiProvider.getService().getUser().blockingFirst().getLogs().size());
        assertEquals(failed.fid, log(0).fid);
    }

    @Test
    public void failedSyncKeepsListAndNoLoginSignsOutWhereBatchAsksToLogIn() throws Exception {
        userWithLogs();
        openHistory();
        TestEnv.waitFor(() -> history.logs.size() == 3);
        String api = System.getProperty("fendanex.api");
        try {
            System.setProperty("fendanex.api", "https://127.0.0.1:1/");
            ApiProvider.service = null;
            syncs(this::pullToRefresh);
        } finally {
            System.setProperty("fendanex.api", api);
            ApiProvider.service = null;
        }
        assertFalse(history.refreshLayout.isRefreshing());
        assertEquals(3, history.logs.size());

        CookieStore.clearCookies();
        syncs(this::pullToRefresh);
        assertFalse(AppUtils.capabilities.isLoggedIn());
        assertEquals(main.getString(R.string.history_sign_in_prompt), history.emptyMessage.getText().toString());
        menuClick(R.string.batch_download);
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_upgrade), confirm.smallMessageView.getText().toString());
        confirm.confirmView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
