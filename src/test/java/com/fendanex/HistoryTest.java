/*
 * Drives the history tab of MainActivity under Robolectric against the test API. Each test resets
 * the app. When logs are wanted, it builds a user whose three tasks reach a final state through
 * real uploads and task creation, then opens the tab and waits for those logs. The helpers share
 * the controller, activity, fragment, user and broken-key fields, so userWithLogs must run before
 * openHistory, and row lookups only work after openHistory. syncs wraps any trigger and waits on
 * the fragment's sync manager, which is how the tests prove that a show, pull, resume or broadcast
 * really reloaded the list.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import java.lang.reflect.Field;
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
    /**
     * A trigger that may throw checked exceptions, which Runnable cannot, so syncs can wrap
     * uploads, clicks and reflection alike.
     */
    interface Step { void run() throws Exception; }

    ActivityController<MainActivity> controller;
    MainActivity main;
    HistoryFragment history;
    /**
     * brokenKey is the upload key of the truncated image, kept so a test can later overwrite that
     * same object with a valid PNG before retrying.
     */
    String user, brokenKey;

    @Before
    public void setUp() throws Exception {
        // Sessions, cookies and the API service are static, so they are reset here or they would
        // leak from one test into the next.
        TestEnv.resetApp();
    }

    /**
     * Encodes a blank 8 by 8 RGB image as PNG bytes; every call returns a fresh array, so a caller
     * may truncate it.
     */
    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Uploads bytes under key through a signed upload URL and returns the file URL. */
    static String upload(String key, byte[] bytes) throws Exception {
        // Asks the API for a signed URL for key, then PUTs the bytes straight to that URL; the
        // returned file URL is what createTask takes as its input.
        SignUploadResponse signed = ApiProvider.getService().getSignedUploadUrl(key, "image/png", "").execute().body();
        // The response is closed right away because only the side effect of storing the bytes
        // matters here.
        PermissionHelper.getHttpClient().newCall(new Request.Builder().url(signed.getUrl())
                .put(RequestBody.create(MediaType.parse("image/png"), bytes)).build()).execute().close();
        return signed.getFileurl();
    }

    /** A new user with logs [broken (error), B (success), A (success)], newest first. */
    void userWithLogs() throws Exception {
        // nanoTime in the address gives each run a new account with no leftover logs.
        user = "h" + System.nanoTime() + "@example.com";
        TestEnv.signIn(user, true);
        ApiService api = ApiProvider.getService();
        brokenKey = "k" + System.nanoTime() + ".png";
        // Tasks are created as A, B, then broken, so the server lists them newest first as broken,
        // B, A. Arrays.copyOf(png(), 33) keeps only the first 33 bytes, a file the server cannot
        // decode, so that task ends in error.
        for (String input : new String[] {upload("a.png", png()), upload("b.png", png()), upload(brokenKey, Arrays.copyOf(png(), 33))}) {
            api.createTask("{\"x2\":1,\"noise\":2,\"style\":\"photo\",\"input\":\"" + input + "\"}").blockingFirst();
        }
        // Blocks until no log is still new or in process, so every log has reached success or
        // error before the tab is opened.
        TestEnv.waitFor(() -> api.getUser().blockingFirst().getLogs().stream().noneMatch(l -> l.status.matches("new|process")));
    }

    void openHistory() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((RadioButton) main.findViewById(R.id.main_history)).performClick();
        history = (HistoryFragment) main.historyFragment;
        // Signed out, the tab shows a prompt and never fills, so the wait only runs with a
        // session; three is the number of tasks userWithLogs creates.
        if (AppUtils.userSession.isLoggedIn()) TestEnv.waitFor(() -> history.logs.size() == 3);
    }

    /** Runs trigger and waits for the sync it must start to finish. */
    void syncs(Step trigger) throws Exception {
        // Takes the sequence number before the trigger. Waiting for it to grow and for busy to
        // clear means a new request was issued and completed, not just that an older one finished.
        long before = history.logSyncManager.requestSeq;
        trigger.run();
        TestEnv.waitFor(() -> history.logSyncManager.requestSeq > before && !history.logSyncManager.busy);
    }

    /**
     * Indexes the data list, not the adapter: adapter position 0 is the batch header, so log(i) is
     * shown at row(i + 1), e.g. log(0), the broken task, sits at row(1).
     */
    EnlargeLog log(int index) {
        return (EnlargeLog) history.logs.get(index);
    }

    RecyclerView.ViewHolder row(int position) {
        RecyclerView list = history.historyList;
        // Measures and lays the list out at 1080 by 4000 so every row is bound; an unlaid
        // RecyclerView has no view holders and the lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    String status(int position) {
        return ((HistoryHolder) row(position)).statusText.getText().toString();
    }

    /**
     * Matches toolbar items by title text rather than id, and fails the test when no item in the
     * current menu carries that title.
     */
    void menuClick(int title) {
        Menu menu = main.mainToolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (main.getString(title).contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                return;
            }
        }
        fail("no menu item " + main.getString(title));
    }

    void pullToRefresh() throws Exception {
        // The swipe gesture is not simulated; the private listener is read by reflection and
        // called directly, after turning the spinner on so the test can check that the fragment
        // turns it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        history.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(history.refreshLayout)).onRefresh();
    }

    void assertLoginOpened() {
        // getNextStartedActivity consumes the recorded intent, so each check sees only activities
        // started since the previous one.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutPromptButtonOpensLogin() throws Exception {
        // No user was created, so after the reset the tab opens signed out.
        openHistory();
        assertEquals(main.getString(R.string.history_sign_in_prompt), history.emptyMessage.getText().toString());
        assertEquals(View.VISIBLE, history.loginButton.getVisibility());
        history.loginButton.performClick();
        assertLoginOpened();
    }

    @Test
    public void signedInListsLogsAndRefreshesOnEveryTrigger() throws Exception {
        userWithLogs();
        // Logging out before opening makes the later sign-in, done with the tab already showing,
        // the trigger that must sync by itself.
        AppUtils.userSession.logout();
        openHistory();
        syncs(() -> TestEnv.signIn(user, false));
        assertEquals(3, history.logs.size());
        assertTrue(row(0) instanceof HistoryBatchViewHolder);
        assertEquals(main.getString(R.string.fail), status(1));
        assertEquals(View.VISIBLE, ((HistoryHolder) row(1)).retryButton.getVisibility());
        // Row 3 is the oldest log, A, which succeeded.
        HistoryHolder done = (HistoryHolder) row(3);
        assertEquals(main.getString(R.string.finish), status(3));
        assertEquals("2× · " + main.getString(R.string.photo) + " · " + main.getString(R.string.high), done.configText.getText().toString());
        // The date is expected as year-month-day, hour:minute:second.
        assertTrue(done.dateText.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Shown again, pulled twice, resumed, task_update: each syncs; the log deleted on the
        // server leaves its own row.
        syncs(() -> {
            ((RadioButton) main.findViewById(R.id.main_home)).performClick();
            ((RadioButton) main.findViewById(R.id.main_history)).performClick();
        });
        // Deletes B, log(1), behind the app's back; the next pull must drop it, leaving the
        // header, the failed row and A.
        ApiProvider.getService().deleteFreeTask("[\"" + log(1).fid + "\"]").blockingFirst();
        syncs(this::pullToRefresh);
        assertFalse(history.refreshLayout.isRefreshing());
        assertEquals(2, history.logs.size());
        assertTrue(row(0) instanceof HistoryBatchViewHolder);
        assertEquals(main.getString(R.string.fail), status(1));
        assertEquals(main.getString(R.string.finish), status(2));
        syncs(this::pullToRefresh);
        // A pause followed by a resume counts as a trigger too.
        syncs(() -> controller.pause().resume());
        syncs(() -> LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.fendanex.action.task_update")));
    }

    @Test
    public void batchDownloadsCheckedSuccessRowsAndCancelLeavesEditMode() throws Exception {
        userWithLogs();
        // The download service stands here as a messenger noting the URLs handed to it.
        List<String> sent = new ArrayList<>();
        // Binding DownloadService yields this Messenger's binder. Each message's img_url is
        // recorded on the main looper, so sent only grows as that looper runs.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                new Messenger(new Handler(Looper.getMainLooper(), m -> sent.add(m.getData().getString("img_url")))).getBinder());
        openHistory();
        HistoryBatchViewHolder header = (HistoryBatchViewHolder) row(0);
        header.batchButton.performClick();
        // In edit mode the failed row keeps its checkbox area invisible, so it keeps its space,
        // while a successful row shows it.
        assertTrue(history.adapter.editMode);
        assertEquals(View.INVISIBLE, ((HistoryHolder) row(1)).checkBoxArea.getVisibility());
        assertEquals(View.VISIBLE, ((HistoryHolder) row(2)).checkBoxArea.getVisibility());
        header.cancelButton.performClick();
        assertFalse(history.adapter.editMode);
        // Outside edit mode the checkbox area is GONE.
        assertEquals(View.GONE, ((HistoryHolder) row(2)).checkBoxArea.getVisibility());

        menuClick(R.string.batch_download);
        ((HistoryHolder) row(2)).checkBox.performClick();
        // Cancelling from the toolbar must leave edit mode and also clear the check placed on row
        // 2, log(1).
        main.toolbarCancelView.performClick();
        assertFalse(history.adapter.editMode || log(1).isChecked);

        menuClick(R.string.batch_download);
        ((HistoryHolder) row(3)).checkBox.performClick();
        // With only row 3 checked, log(2), the download must hand exactly that log's enlarged URL
        // to the service and leave edit mode.
        menuClick(R.string.download);
        assertFalse(history.adapter.editMode);
        TestEnv.waitFor(() -> !sent.isEmpty());
        assertEquals(Arrays.asList(log(2).enlargeUrl), sent);
    }

    @Test
    public void rowRetryAndDeleteReachTheServerAndResync() throws Exception {
        userWithLogs();
        openHistory();
        // Replaces the truncated object under brokenKey with a valid PNG so the retried task can
        // succeed on the server.
        upload(brokenKey, png());
        syncs(() -> ((HistoryHolder) row(1)).retryButton.performClick());
        assertEquals(main.getString(R.string.succ), ShadowToast.getTextOfLatestToast());
        // The local status leaves error once the resync ends; success on the server is only
        // awaited afterwards.
        assertNotEquals("error", log(0).status);
        TestEnv.waitFor(() -> "success".equals(ApiProvider.getService().getUser().blockingFirst().getLogs().get(0).status));

        // log(2) is A, shown at row 3, whose delete button is clicked next.
        String deleted = log(2).fid;
        syncs(() -> row(3).itemView.findViewById(R.id.history_delete).performClick());
        assertEquals(2, history.logs.size());
        assertTrue(((List<EnlargeLog>) history.logs).stream().noneMatch(l -> l.fid.equals(deleted)));
        // The server keeps the retried task and B.
        assertEquals(2, ApiProvider.getService().getUser().blockingFirst().getLogs().size());
        assertFalse(main.loadingDialog.isShowing());
    }

    @Test
    public void failedSyncKeepsListAndNoLoginSignsOutWhereBatchAsksToLogIn() throws Exception {
        userWithLogs();
        openHistory();
        // The configured API base is saved so the finally block can put it back.
        String api = System.getProperty("fendanex.api");
        try {
            // Port 1 on localhost refuses connections, and the cached service is cleared so the
            // pull runs against that address.
            System.setProperty("fendanex.api", "https://127.0.0.1:1/");
            ApiProvider.service = null;
            syncs(this::pullToRefresh);
        } finally {
            // Restoring in finally keeps a failed assertion from leaving later code pointed at the
            // dead address; the cache is cleared again so the real address is used.
            System.setProperty("fendanex.api", api);
            ApiProvider.service = null;
        }
        assertFalse(history.refreshLayout.isRefreshing());
        // A failed sync must stop the spinner and keep the three logs it already had.
        assertEquals(3, history.logs.size());

        // Clearing cookies drops the server session; the next sync's answer must sign the app out
        // and show the sign-in prompt.
        CookieStore.clearCookies();
        syncs(this::pullToRefresh);
        assertFalse(AppUtils.userSession.isLoggedIn());
        assertEquals(main.getString(R.string.history_sign_in_prompt), history.emptyMessage.getText().toString());
        // Signed out, batch download asks to log in through a confirm dialog instead of entering
        // edit mode.
        menuClick(R.string.batch_download);
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_upgrade), confirm.smallMessageView.getText().toString());
        confirm.confirmView.performClick();
        assertLoginOpened();
    }
}
