/*
 * Drives the home tab under Robolectric. Images are written to target/home-pics and served by the
 * Pics provider as content URIs, picked through the source dialog, configured on the
 * EnlargeConfigActivity sheet, then followed while uploads and server tasks update each row. Every
 * test starts from a reset app, a fresh free account logged in through the app's own login action,
 * and a set-up MainActivity. pick must come before configure because it returns the sheet intent
 * the home tab started. until moves the main looper clock in 500 ms steps so polls and timed
 * re-checks fire, while row idles briefly so the bound views are current.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fendanex.model.entity.EnlargeConfig;
import com.fendanex.ui.activity.EnlargeConfigActivity;
import com.fendanex.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import api.ApiProvider;
import api.PermissionHelper;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.ui.viewholder.TaskViewHolder;
import app.ui2.HomeFragment;
import okhttp3.Request;
import tasks.LoginResponseAction;

/** Home tab against the local API replacement: pick, configure, enlarge, follow, row actions. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A relative path shared by the provider and by image and resize; files are not removed
     * between tests, so reusing a name overwrites the old file.
     */
    static final File DIR = new File("target/home-pics");

    /** The picker's side: serves the files a test made as content URIs, typed by their suffix. */
    public static class Pics extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Types by suffix only, so notes.txt is served as text/plain even though image writes PNG
         * bytes into it.
         */
        @Override public String getType(Uri uri) {
            String name = uri.getLastPathSegment();
            return name.endsWith("png") ? "image/png" : name.endsWith("jpg") ? "image/jpeg" : "text/plain";
        }
        /**
         * Ignores projection, selection and order, and answers with one row of display name and
         * size; File.length gives 0 for a file that does not exist.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), new File(DIR, uri.getLastPathSegment()).length()});
            return cursor;
        }
        /**
         * Read-only descriptor; opening a name with no file throws FileNotFoundException.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(DIR, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The picker side is read-only: inserts, deletes and updates change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    ActivityController<MainActivity> mainCtl;
    MainActivity main;
    HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetApp();
        // Clears the static config so one left by an earlier test cannot carry into this one.
        EnlargeConfigActivity.sharedConfig = null;
        Robolectric.setupContentProvider(Pics.class, "pics");
        // A fresh free account; the app's own doOnNext stores it.
        new LoginResponseAction().accept(ApiProvider.getService().login("home" + System.nanoTime() + "@example.com", "secret1").blockingFirst());
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        home = (HomeFragment) main.homeFragment;
    }

    /** A black image file (PNG or JPEG by suffix) served as content://pics/name. */
    static Uri image(String name, int w, int h) throws Exception {
        DIR.mkdirs();
        // ImageIO picks the format from the suffix: a name ending in jpg is written as JPEG and
        // every other name, notes.txt included, as PNG.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), name.endsWith("jpg") ? "jpg" : "png", new File(DIR, name));
        return Uri.parse("content://pics/" + name);
    }

    /** The file behind uri cut (or zero-padded) to size bytes. */
    static Uri resize(Uri uri, int size) throws Exception {
        Path p = new File(DIR, uri.getLastPathSegment()).toPath();
        // Arrays.copyOf truncates or pads with zero bytes: 50 keeps the first 50 bytes of the PNG,
        // while (10 << 20) + 1 pads to 10 MiB plus one byte.
        Files.write(p, Arrays.copyOf(Files.readAllBytes(p), size));
        return uri;
    }

    /** Opens the source dialog with `opener`, takes `source`, returns the picker's result; gives the sheet opened. */
    Intent pick(Runnable opener, int source, Uri... uris) throws Exception {
        opener.run();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The picker intent the tab started is captured so its result can be delivered back
        // against it.
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The first URI creates the ClipData and the others are added as items, which is how a
        // multiple selection comes back.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        Intent result = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        result.setClipData(clip);
        // Pausing before the result and resuming after mirrors the activity returning from the
        // picker.
        mainCtl.pause();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
        mainCtl.resume();
        // Once there is one config per URI, the next started activity is the config sheet the tab
        // opened.
        TestEnv.waitFor(() -> home.configs.size() == uris.length);
        return shadowOf(main).getNextStartedActivity();
    }

    Intent pick(Uri... uris) throws Exception {
        // Default opener: the choose view, with the photos source.
        return pick(home.chooseView::performClick, R.id.source_photos, uris);
    }

    /** Opens the config sheet the home tab asked for, checks the given buttons, taps OK, hands the result back. */
    void configure(Intent sheet, int... checked) {
        mainCtl.pause();
        // The sheet is built from the same intent, so it receives the extras the home tab put on
        // it.
        EnlargeConfigActivity config = Robolectric.buildActivity(EnlargeConfigActivity.class, sheet).setup().get();
        for (int id : checked) ((RadioButton) config.findViewById(id)).setChecked(true);
        ArrayList<View> ok = new ArrayList<>();
        // The OK action is found by its content description inside the sheet's toolbar.
        config.findViewById(R.id.tool_bar).findViewsWithText(ok, config.getString(R.string.ok), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ok.get(0).performClick();
        // The sheet's own result code and intent are delivered to main as the answer to that same
        // sheet intent.
        shadowOf(main).receiveResult(sheet, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        mainCtl.resume();
    }

    TaskViewHolder row(int i) {
        // Idles 100 ms so pending adapter updates bind; i + 1 skips the header at adapter position
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (TaskViewHolder) home.taskList.findViewHolderForAdapterPosition(i + 1);
    }

    /** Runs the main looper with its clock moving (polls, the 30 s re-check) until the condition holds. */
    static void until(BooleanSupplier condition) throws Exception {
        // At most 400 rounds of 500 ms looper time, 200 s of simulated time, with 20 ms real
        // sleeps that let background threads progress. The final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    long alerts(int message) {
        // Counts every dialog shown so far whose small content reads the message, skipping dialogs
        // without that view, so repeated alerts add up.
        return ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.dlg_content_small))
                .filter(t -> t != null && main.getString(message).equals(t.getText().toString())).count();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmap decoding, for the thumbnails
    public void pickedImagesAreConfiguredEnlargedAndPolledToSuccess() throws Exception {
        // The menu item with id 0 opens the source dialog and the files source is taken; the PNG
        // is 40 by 30 and the JPEG 20 by 10.
        Intent sheet = pick(() -> main.mainToolbar.getMenu().performIdentifierAction(0, 0), R.id.source_files,
                image("a.png", 40, 30), image("b.jpg", 20, 10));
        // Both thumbnails, the PNG's and the JPEG's, get their image from Fresco in this host.
        TestEnv.waitFor(() -> row(0).thumbnail.getHierarchy().hasImage() && row(1).thumbnail.getHierarchy().hasImage());
        // A picked image is copied into the app's files/enlarge_payloads directory, and the config
        // refers to that copy.
        assertTrue(new File(home.configs.get(1).file_path).getParent().endsWith("files/enlarge_payloads"));
        configure(sheet, R.id.config_x4, R.id.config_type_photo, R.id.config_output_format_png);
        assertEquals(2, main.getSharedPreferences("enlarge_config_store", 0).getInt("x2", 0));

        until(() -> home.configs.stream().allMatch(c -> "success".equals(c.status)));
        assertTrue(DownloadManager.getInstance().activeFids.isEmpty());
        EnlargeConfig first = home.configs.get(0);
        BufferedImage result = ImageIO.read(PermissionHelper.getHttpClient()
                .newCall(new Request.Builder().url(first.image_url).build()).execute().body().byteStream());
        // The 40 px wide PNG enlarged at the checked config_x4 comes back 160 px wide.
        assertEquals(160, result.getWidth());
        assertEquals(main.getString(R.string.finish), text(row(0).statusText));
        assertEquals(View.VISIBLE, row(1).downloadButton.getVisibility());
    }

    @Test
    public void startRetryEnlargeAndDeleteWorkOnTheRows() throws Exception {
        AppUtils.userSession.logout(); // signed out: the server's tasks are anonymous
        // broken.png is cut to 50 bytes, so its upload succeeds but the server cannot decode it;
        // c.png stays valid.
        Intent sheet = pick(resize(image("broken.png", 60, 60), 50), image("c.png", 10, 10));
        // Cancelling the first sheet starts nothing; the start view then reopens a sheet for the
        // first config.
        shadowOf(main).receiveResult(sheet, Activity.RESULT_CANCELED, null);
        home.startView.performClick();
        sheet = shadowOf(main).getNextStartedActivity();
        assertEquals(home.configs.get(0).tid, ((EnlargeConfig) sheet.getParcelableExtra("enlarge_config")).tid);
        assertTrue(sheet.getBooleanExtra("enlarge_allow_below", false));
        configure(sheet);
        // The second row is still new after the sheet opened from start is confirmed.
        assertEquals("new", home.configs.get(1).status);

        // The server takes the task but can't decode the cut file: error, then a retry runs it again.
        EnlargeConfig broken = home.configs.get(0);
        until(() -> "error".equals(broken.status));
        // The retry moves the row to process and registers its fid as active, then it fails again
        // because the file is still cut.
        row(0).retryButton.performClick();
        TestEnv.waitFor(() -> "process".equals(broken.status));
        assertTrue(DownloadManager.getInstance().activeFids.contains(broken.fid));
        until(() -> "error".equals(broken.status));

        // The row's enlarge button opens a sheet carrying that row's config.
        row(1).enlargeButton.performClick();
        sheet = shadowOf(main).getNextStartedActivity();
        assertEquals(home.configs.get(1).tid, ((EnlargeConfig) sheet.getParcelableExtra("enlarge_config")).tid);

        home.headerHolder.itemView.findViewById(R.id.choose_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.source_files).isShown());
        File payload = new File(home.configs.get(1).file_path);
        // Deleting a row removes its config and its copied payload file.
        row(1).deleteButton.performClick();
        assertEquals(1, home.configs.size());
        assertFalse(payload.exists());
        // Deleting the broken row drops its fid from the active set, and with no rows left the
        // empty state shows.
        row(0).deleteButton.performClick();
        assertFalse(DownloadManager.getInstance().activeFids.contains(broken.fid));
        assertEquals(View.VISIBLE, home.emptyStateView.getVisibility());
    }

    @Test
    public void freeUsersOverLimitImagesAreNotQueuedAndEightAndSixteenTimesStayLocked() throws Exception {
        // Stored before the pick so the sheet opens with that value.
        main.getSharedPreferences("enlarge_config_store", 0).edit().putInt("x2", 4).commit();
        // A 3001 px wide image and a 10 MiB plus one byte file are expected over the free limits,
        // while the small image is not.
        Intent sheet = pick(image("wide.png", 3001, 10), resize(image("heavy.png", 10, 10), (10 << 20) + 1), image("ok.png", 10, 10));
        assertTrue(home.configs.get(0).isOverLimit && home.configs.get(1).isOverLimit);
        assertFalse(home.configs.get(2).isOverLimit);
        assertEquals(View.VISIBLE, home.overLimitTipsView.getVisibility());
        assertEquals(main.getString(R.string.over), text(row(0).statusText));
        assertEquals(View.VISIBLE, row(0).deleteInlineButton.getVisibility());

        // The sheet is opened directly here to inspect it: 8× and 16× are disabled, 4× is checked,
        // the quota hint is gone and upgrade opens UpgradeFragment.
        EnlargeConfigActivity config = Robolectric.buildActivity(EnlargeConfigActivity.class, sheet).setup().get();
        assertFalse(config.findViewById(R.id.config_x8).isEnabled());
        assertFalse(config.findViewById(R.id.config_x16).isEnabled());
        assertTrue(((RadioButton) config.findViewById(R.id.config_x4)).isChecked());
        assertEquals(View.GONE, config.findViewById(R.id.config_scale_quota_hint).getVisibility());
        config.findViewById(R.id.config_upgrade).performClick();
        assertEquals("UpgradeFragment", shadowOf(config).getNextStartedActivity().getStringExtra("page"));

        // After OK, the over-limit rows stay new and are never queued, while the small row starts
        // with x2 set to 2.
        configure(sheet);
        assertEquals("new", home.configs.get(0).status);
        assertEquals("new", home.configs.get(1).status);
        assertNotEquals("new", home.configs.get(2).status);  // queued, or already uploading
        assertEquals(2, home.configs.get(2).x2);
        // Tapping the over-limit tip also opens the upgrade page.
        home.overLimitTipsView.performClick();
        assertEquals("UpgradeFragment", shadowOf(main).getNextStartedActivity().getStringExtra("page"));
    }

    @Test
    public void aFailedUploadAndTasksTheServerRefusesMarkTheRowsFailed() throws Exception {
        // A file that is no image (no upload), one whose header the server can't read (param_error)
        // and one whose 2x result would be too large (size_limit).
        Intent sheet = pick(image("notes.txt", 10, 10), resize(image("junk.png", 10, 10), 8), image("huge.png", 2100, 2100));
        configure(sheet);
        // All three rows end in error, and none of them has a server fid.
        TestEnv.waitFor(() -> home.configs.stream().allMatch(c -> "error".equals(c.status)));
        home.configs.forEach(c -> assertNull(c.fid));
        // The loading dialog's small message shows the size_limit text, and the upload error alert
        // was shown once.
        assertEquals(main.getString(R.string.size_limit), text(home.loadingDialog.smallMessageView));
        assertEquals(1, alerts(R.string.upload_error));

        // Retrying the row whose upload failed (no fid) runs the upload again on this device.
        row(0).retryButton.performClick();
        // The status changes to process at once; the wait then expects a second upload error alert
        // and the row back in error.
        assertEquals("process", home.configs.get(0).status);
        TestEnv.waitFor(() -> alerts(R.string.upload_error) == 2 && "error".equals(home.configs.get(0).status));
    }
}
