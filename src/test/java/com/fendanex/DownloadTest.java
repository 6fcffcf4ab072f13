package com.fendanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.ui.activity.EnlargeConfigActivity;
import com.fendanex.ui.activity.MainActivity;
import com.fendanex.ui.service.DownloadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import api.ApiProvider;
import api.PermissionHelper;
import app.core.DownloadManager;
import app.core.UploadUtils;
import app.ui.viewholder.HistoryHolder;
import app.ui.viewholder.TaskViewHolder;
import app.ui2.HomeFragment;
import app.ui2.SettingFragment;
import okhttp3.Request;

/** Saving enlarged results from the local API replacement: row buttons, batch, auto-download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /** The system's media store, as far as saving a picture needs it: each row is a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the resolver's inserts and the tests' reads share one list; setUp clears it
         * because the class outlives each test.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Ids are 1-based: the first insert returns id 1, so saved(1) reads the first picture
         * saved in a test.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The file name comes from the id, so writing and then reading the same uri reach one
            // cache file.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Only insert and openFile matter; queries return null and updates and deletes change
         * nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app;
    /**
     * Every controller a test opens, in order; tearDown walks them all, and the receiver reads the
     * last one.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    final List<String> toolbar = new ArrayList<>();
    /**
     * One entry per broadcast that carries download_success, in arrival order.
     */
    final List<Boolean> results = new ArrayList<>();
    final BroadcastReceiver listener = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Only broadcasts with the flag add to results, while every broadcast adds a toolbar
            // entry below.
            if (intent.hasExtra("download_success")) results.add(intent.getBooleanExtra("download_success", false));
            // Reads the toolbar of the newest main screen, since main() re-registers this receiver
            // each time a screen opens.
            Menu menu = ((MainActivity) opened.get(opened.size() - 1).get()).mainToolbar.getMenu();
            // An empty menu is recorded as an empty string.
            toolbar.add(menu.size() == 0 ? "" : menu.getItem(0).getTitle().toString());
        }
    };

    @Before
    public void setUp() throws Exception {
        TestEnv.resetApp();
        app = RuntimeEnvironment.getApplication();
        MediaProvider.rows.clear();
        // Registered under the media authority, so inserts into MediaStore uris reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The system's part of binding: the real service, created by Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(null));
        // A fresh account per test keeps History down to the tasks that test creates.
        TestEnv.signIn("dl" + System.nanoTime() + "@example.com", true);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
        // Each opened screen is driven through pause, stop and destroy, so none outlives its test.
        opened.forEach(c -> c.pause().stop().destroy());
    }

    /** {fid, url} of a task finished on the server, made through its HTTP API. */
    String[] enlargedResult() throws Exception {
        File input = new File(app.getCacheDir(), "in.png");
        // A blank 300x200 PNG is enough input; only its upload and enlargement matter.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", input);
        String fileUrl = UploadUtils.uploadImage("image/png", UploadUtils.buildObjectKey("in.png"), Uri.fromFile(input)).getFileurl();
        // The task body sets x2 to 1, and the reply's info is used as the task id.
        String fid = ApiProvider.getService().createTask(new JSONObject().put("input", fileUrl).put("x2", 1).toString()).blockingFirst().getInfo();
        // Polls every 50 ms, with no timeout of its own, until the task reports success; element 0
        // is the state and element 1 the result URL.
        while (true) {
            // getFreeTask takes a JSON array of ids, and its data is an object keyed by each id.
            JSONArray status = new JSONObject(ApiProvider.getService().getFreeTask("[\"" + fid + "\"]").execute().body().getData()).getJSONArray(fid);
            if ("success".equals(status.getString(0))) return new String[] {fid, status.getString(1)};
            Thread.sleep(50);
        }
    }

    MainActivity main(int tab) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        IntentFilter filter = new IntentFilter("com.fendanex.action.download_progress");
        filter.addAction("com.fendanex.action.download_result");
        // Unregistering first keeps a single registration when a test opens main again, so no
        // broadcast is counted twice; registering before the tab click records what the tab
        // triggers.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(listener);
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, filter);
        ((RadioButton) controller.get().findViewById(tab)).performClick();
        return controller.get();
    }

    static <T> List<T> holders(RecyclerView list, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Only attached child views are checked, so rows off screen are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder)) out.add(type.cast(holder));
        }
        return out;
    }

    List<HistoryHolder> historyRows(MainActivity main, int count) throws Exception {
        RecyclerView list = main.findViewById(R.id.history_list);
        // Waits until exactly count rows are shown and each one's download button is visible, so
        // clicks land on fully bound rows.
        TestEnv.waitFor(() -> holders(list, HistoryHolder.class).size() == count
                && holders(list, HistoryHolder.class).stream().allMatch(h -> h.downloadButton.getVisibility() == View.VISIBLE));
        return holders(list, HistoryHolder.class);
    }

    static void clickMenu(MainActivity main) {
        // Fires the toolbar's first item as a tap would; what it does depends on the screen's
        // current mode.
        main.mainToolbar.getMenu().performIdentifierAction(main.mainToolbar.getMenu().getItem(0).getItemId(), 0);
    }

    Set<String> marked() {
        // Result URLs the app marked as downloaded; an empty set when nothing is stored.
        return app.getSharedPreferences("enlarge_task_manager", 0).getStringSet("downloaded_urls", Collections.emptySet());
    }

    byte[] served(String url) throws Exception {
        // The app's own HTTP client fetches the URL, giving the bytes a save must match.
        return PermissionHelper.getHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    byte[] saved(int row) throws Exception {
        // Goes through the resolver, which reaches MediaProvider.openFile for the row's cache
        // file.
        try (InputStream in = app.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void historyRowSavesTheSameBytesOnceTheServiceIsBoundAndStaysMarkedAfterARestart() throws Exception {
        String url = enlargedResult()[1];
        MainActivity main = main(R.id.main_history);
        HistoryHolder row = historyRows(main, 1).get(0);
        // The system reports the service gone: the download waits in pendingTasks for the new bind.
        DownloadManager.getInstance().serviceConnection.onServiceDisconnected(new ComponentName(app, DownloadService.class));
        row.downloadButton.performClick();
        // While no service is bound, the click is queued rather than run.
        assertEquals(1, DownloadManager.getInstance().pendingTasks.size());
        String downloaded = main.getString(R.string.download_success);
        // The button text turns to download_success once the file is saved.
        TestEnv.waitFor(() -> downloaded.equals(row.downloadButton.getText().toString()));
        assertEquals(Arrays.asList(true), results);
        // The saved file is byte-for-byte what the server serves, stored as the first media row.
        assertArrayEquals(served(url), saved(1));
        assertEquals("Pictures/fendanex", MediaProvider.rows.get(0).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // A new process: the mark comes from "enlarge_task_manager"/downloaded_urls.
        opened.remove(0).pause().stop().destroy();
        // With the singleton cleared, no in-memory state can carry the mark into the new screen.
        DownloadManager.instance = null;
        assertEquals(downloaded, historyRows(main(R.id.main_history), 1).get(0).downloadButton.getText().toString());
    }

    @Test
    public void batchDownloadShowsItsPercentInTheToolbarUntilAllAreSaved() throws Exception {
        enlargedResult();
        enlargedResult();
        MainActivity main = main(R.id.main_history);
        // Waits for both rows to be ready before entering edit mode.
        historyRows(main, 2);
        clickMenu(main);   // "Batch download": edit mode
        historyRows(main, 2).forEach(h -> h.checkBox.performClick());
        clickMenu(main);   // "Download"
        // Each of the two saves sends its own result broadcast.
        TestEnv.waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList(true, true), results);
        // While they run the toolbar shows the share done, from 0%; then "Batch download" again.
        String batch = main.getString(R.string.batch_download);
        // The batch's first broadcast already reads 0%.
        assertEquals("0%", toolbar.get(0));
        // Every title is either a whole percent from 0 to 100 or the batch label; on failure the
        // message shows the full list.
        assertTrue(toolbar.toString(), toolbar.stream().allMatch(t -> t.matches("(100|[1-9]?[0-9])%|" + batch)));
        assertEquals(batch, toolbar.get(toolbar.size() - 1));
    }

    @Test
    public void autoDownloadSavesAHomeTaskThatTurnsSuccessAndItsRowButtonSavesItAgain() throws Exception {
        // Auto download is switched on in Settings before any task exists.
        MainActivity main = main(R.id.main_setting);
        ((SettingFragment) main.settingFragment).autoDownloadSwitch.performClick();
        ((RadioButton) main.findViewById(R.id.main_home)).performClick();
        HomeFragment home = (HomeFragment) main.homeFragment;
        File picked = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", picked);
        // Home receives the picked image under request code 52, as if from the picker, and answers
        // by starting the config sheet.
        home.onActivityResult(52, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent[] sheet = new Intent[1];
        TestEnv.waitFor(() -> (sheet[0] = shadowOf(main).getNextStartedActivity()) != null);
        EnlargeConfigActivity config = Robolectric.buildActivity(EnlargeConfigActivity.class, sheet[0]).setup().get();
        ArrayList<View> ok = new ArrayList<>();
        // The OK control is found by its content description, which matches the ok string.
        config.getWindow().getDecorView().findViewsWithText(ok, config.getString(R.string.ok), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ok.get(0).performClick();
        // The sheet's result Intent goes back to Home under request code 51, which starts the
        // task.
        home.onActivityResult(51, Activity.RESULT_OK, shadowOf(config).getResultIntent());

        RecyclerView list = main.findViewById(R.id.task_list);
        // Saved silently (no result broadcast), only marked in "enlarge_task_manager"/downloaded_urls.
        // The app's clock moves too, for the delayed status polls.
        TestEnv.waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); return !marked().isEmpty(); });
        String url = home.configs.get(0).image_url;
        // Only this task's result URL is marked.
        assertEquals(Collections.singleton(url), marked());
        assertArrayEquals(served(url), saved(1));
        // The automatic save sends no download_success broadcast.
        assertTrue(results.isEmpty());

        TaskViewHolder row = holders(list, TaskViewHolder.class).get(0);
        // A manual click on the same row saves again, and this time reports through a broadcast.
        row.downloadButton.performClick();
        TestEnv.waitFor(() -> main.getString(R.string.download_success).equals(row.downloadButton.getText().toString()));
        assertEquals(Arrays.asList(true), results);
        // The second save is a new media row holding the same bytes.
        assertArrayEquals(served(url), saved(2));
    }

    @Test
    public void aResultGoneFromTheServerIsReportedFailedAndNotMarked() throws Exception {
        String[] result = enlargedResult();
        MainActivity main = main(R.id.main_history);
        HistoryHolder row = historyRows(main, 1).get(0);
        // The task is deleted on the server after its row is shown, so the download that follows
        // has nothing to fetch.
        ApiProvider.getService().deleteFreeTask("[\"" + result[0] + "\"]").blockingFirst();
        row.downloadButton.performClick();
        TestEnv.waitFor(() -> results.size() == 1);
        assertEquals(Arrays.asList(false), results);
        // The button returns to its download label.
        assertEquals(main.getString(R.string.download), row.downloadButton.getText().toString());
        // A failed fetch inserts no media row and marks no URL.
        assertTrue(MediaProvider.rows.isEmpty());
        assertTrue(marked().isEmpty());
    }
}
