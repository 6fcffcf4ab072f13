/*
 * Robolectric tests that drive the Settings tab of MainActivity and the pages it opens, with the
 * app talking to the local API server that TestEnv starts. Each test begins with TestEnv.resetApp
 * and builds a fresh MainActivity. It clicks a row and follows the Intent that the click started
 * into a FragmentHostActivity to reach the page fragment. Results are checked in the "fendanex"
 * preferences, in AppCompat's static night mode and in the JVM default Locale, and tearDown puts
 * the last two back. Screens that get recreated are found through MultiDispatcher's activity list.
 */
package com.fendanex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendanex.model.entity.User;
import com.fendanex.ui.activity.FragmentHostActivity;
import com.fendanex.ui.activity.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;

import api.FragmentNavigator;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.LocaleUtils;
import app.core.MultiDispatcher;
import app.dialog.ConfirmDialog;
import app.dialog.ListDialog;
import app.ui2.AppearanceFragment;
import app.ui2.LanguageFragment;
import app.ui2.SettingFragment;
import app.ui2.SettingsFragment;
import navigation.Destination;

/** The Settings tab's rows and the older MoreSetting page, against the local API replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Application of the running test. JUnit makes a new instance for every test, so these
     * fields are read again each time.
     */
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("fendanex", Context.MODE_PRIVATE);
    /**
     * The JVM default taken before the test, so that tearDown can restore it after a language
     * switch has changed it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestEnv.resetApp();
    }

    @After
    public void tearDown() {
        // AppCompat keeps the default night mode in a static, so without this the dark-mode tests
        // would leave MODE_NIGHT_YES set for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(locale);
    }

    private static MainActivity openMain() {
        // setup() takes the activity through create, start and resume with its views attached, so
        // the tab's views exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SettingFragment tab(Activity main) {
        // Reads the activity's settingFragment field. The cast fails with ClassCastException if
        // main is another kind of activity.
        return (SettingFragment) ((MainActivity) main).settingFragment;
    }

    private String text(int id) {
        return ctx.getString(id);
    }

    private void assertText(int id, TextView view) {
        assertEquals(text(id), view.getText().toString());
    }

    private static void login() throws Exception {
        // The nanoTime suffix gives a new account name on every call. The server lives for the
        // whole JVM and keeps the accounts that earlier tests registered.
        TestEnv.signIn("s" + System.nanoTime() + "@example.com", true);
    }

    /** Clicks a settings row and opens the page FragmentNavigator asked for. */
    private static <T> T openPage(Activity from, int row, Class<T> type) {
        // Row 0 means the caller has already started the page, for example through
        // FragmentNavigator.navigate, so nothing is clicked.
        if (row != 0) {
            tab(from).getView().findViewById(row).performClick();
        }
        // Taking the Intent removes it from the shadow's queue, so a later call only sees
        // activities started after this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        // A page of another class fails the cast, and so fails the test.
        return type.cast(host.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** The MainActivity now open (a recreated one replaces the old in the activity list). */
    private static MainActivity currentMain() {
        // Returns the first MainActivity in the list, or null when there is none. The recreate
        // tests wait until this differs from the one they opened.
        for (Object activity : (ArrayList<?>) MultiDispatcher.getInstance().target) {
            if (activity instanceof MainActivity) return (MainActivity) activity;
        }
        return null;
    }

    @Test
    public void versionCardShowsLoggedOutFreeAndPaidPlans() throws Exception {
        MainActivity main = openMain();
        SettingFragment card = tab(main);
        assertText(R.string.reg_new, card.versionStatus);
        assertEquals("v1.0", card.versionText.getText().toString());
        assertEquals(View.GONE, card.serverRegionLayout.getVisibility()); // region: logged in only

        login();
        // The plan arrives in a server reply after sign-in, so the looper runs until the status
        // changes to version_free.
        TestEnv.waitFor(() -> text(R.string.version_free).equals(card.versionStatus.getText().toString()));
        assertText(R.string.upgrade_now, card.upgradeButton);

        // Paid only locally: the stored user says "std" (a new revision drops replies still in flight).
        AppUtils.userSession.revision++;
        // The stored user is edited in place and no request is sent, so only a tab built
        // afterwards shows the paid plan.
        User user = AppUtils.userSession.getUser();
        user.version = "std";
        user.expire = "2031-05-06 10:00:00";
        SettingFragment paid = tab(openMain());
        assertText(R.string.version_standard, paid.versionStatus);
        assertText(R.string.add_quota, paid.upgradeButton);
        // Only the part of expire before the space is shown.
        assertEquals("2031-05-06", paid.expireText.getText().toString());
    }

    @Test
    public void darkModeFromAppearanceIsKeptAndOpenScreensRecreated() throws Exception {
        MainActivity main = openMain();
        AppearanceFragment page = openPage(main, R.id.setting_conf, AppearanceFragment.class);
        Activity host = page.getActivity();
        page.optionsLayout.getChildAt(4).performClick(); // system, -, light, -, dark
        // A night-mode change makes AppCompat recreate live activities, so the test runs the
        // looper until the list holds another MainActivity.
        TestEnv.waitFor(() -> currentMain() != main);

        assertTrue(host.isFinishing());
        // The value 2 means dark, the same number that the MoreSetting list stores for its third
        // row. night_mode keeps a separate boolean.
        assertEquals(2, prefs.getInt("appearance_mode", 0));
        assertTrue(prefs.getBoolean("night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        MainActivity now = currentMain();
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits and drops the UI type
        // bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                now.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertText(R.string.theme_dark, tab(now).confDetail);
    }

    @Test
    public void languageIsSavedAppliedAndOpenScreensRecreated() throws Exception {
        MainActivity main = openMain();
        LanguageFragment page = openPage(main, R.id.setting_language, LanguageFragment.class);
        // Rows sit at even child indexes, with separators between them, so the seventh row is
        // child 2 × 6 = 12.
        page.optionsContainer.getChildAt(12).performClick(); // the 7th row: Deutsch
        TestEnv.waitFor(() -> currentMain() != main);

        assertTrue(page.getActivity().isFinishing());
        assertEquals("de", prefs.getString("app_lng", ""));
        // The locale is checked on both the application context and the recreated activity.
        assertEquals("de", LocaleUtils.getCurrentLocale(ctx));
        assertEquals("de", LocaleUtils.getCurrentLocale(currentMain()));
        assertEquals("Deutsch", tab(currentMain()).languageDetail.getText().toString());
    }

    /**
     * Returns a live list that a receiver on the app's LocalBroadcastManager fills. Delivery
     * happens on the main looper, so callers idle before reading it. The receiver is never
     * unregistered; resetApp drops the whole manager.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    private static void idle() {
        // Runs every task now due on the main looper, such as work posted by dialog clicks and
        // local broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the list dialog AppUtils.showListDialog opened last. */
    private static void pick(int position) {
        // The latest dialog must be a ListDialog. The click passes no view and uses the position
        // as the row id.
        ListView list = ((ListDialog) ShadowDialog.getLatestDialog()).listView;
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void moreSettingPageSavesTheBoxAndSwitchesLanguageAndTheme() throws Exception {
        MainActivity main = openMain();
        FragmentNavigator.navigate(main, Destination.MoreSettingFragment);
        SettingsFragment page = openPage(main, 0, SettingsFragment.class);
        page.autoDownloadCheckBox.performClick();
        assertTrue(prefs.getBoolean("auto_download_jpg", false));

        page.languageSwitch.performClick();
        // This dialog has no separators, so Deutsch is position 6 here, against child 12 on the
        // Language page.
        pick(6); // Deutsch
        assertEquals("de", prefs.getString("app_lng", ""));
        assertTrue(page.getActivity().isFinishing());
        // The finishing host has started a new host for the same page, and openPage with 0 follows
        // that Intent.
        page = openPage(page.getActivity(), 0, SettingsFragment.class);

        Activity host = page.getActivity();
        page.appearanceSwitch.performClick();
        pick(2); // dark
        assertEquals(2, prefs.getInt("appearance_mode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The restart Intent names MoreSettingFragment in EXTRA_PAGE, so after a theme change the
        // same page opens again.
        assertEquals(Destination.MoreSettingFragment.name(),
                shadowOf(host).getNextStartedActivity().getStringExtra(FragmentNavigator.EXTRA_PAGE));
        assertTrue(host.isFinishing());
    }

    @Test
    public void autoDownloadSwitchIsSavedAndShownAgain() throws Exception {
        tab(openMain()).autoDownloadSwitch.performClick();
        assertTrue(prefs.getBoolean("auto_download_jpg", false));
        // A second MainActivity reads the saved value back into a new switch.
        assertTrue(tab(openMain()).autoDownloadSwitch.isChecked());
    }

    @Test
    public void clearCacheDoesNothingWhenCancelledAndEmptiesEverythingWhenConfirmed() throws Exception {
        MainActivity main = openMain();
        // A file in a cache subfolder, a payload file and one active fid give each part of the
        // clear something to remove.
        File cached = new File(main.getCacheDir(), "img/a.jpg");
        File payload = new File(main.getFilesDir(), "enlarge_payloads/t1.jpg");
        cached.getParentFile().mkdirs();
        payload.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && payload.createNewFile());
        DownloadManager.getInstance().addActiveFid("fid1");
        List<Intent> cleared = broadcasts("com.fendanex.action.task_clear");
        View row = tab(main).getView().findViewById(R.id.setting_clear_cache);

        row.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).cancelView.performClick();
        idle();
        assertTrue(cached.exists() && payload.exists());
        assertEquals(1, DownloadManager.getInstance().activeFids.size());
        assertTrue(cleared.isEmpty());

        row.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
        idle();
        // The whole cache folder is emptied, including the img subfolder.
        assertEquals(0, main.getCacheDir().list().length);
        assertFalse(payload.exists());
        assertTrue(DownloadManager.getInstance().activeFids.isEmpty());
        // getStringSet with a null default would make isEmpty throw if the key were missing, so
        // this also requires that the emptied set is written.
        assertTrue(ctx.getSharedPreferences("enlarge_task_manager", 0).getStringSet("active_fids", null).isEmpty());
        assertEquals(1, cleared.size());
        assertEquals(text(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRegionIsSwitchedOnTheServerAndShownInTheRow() throws Exception {
        login();
        SettingFragment tab = tab(openMain());
        tab.serverRegionLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Boolean.TRUE.equals also copes with oss_us still being null while the request is in
        // flight.
        TestEnv.waitFor(() -> Boolean.TRUE.equals(AppUtils.userSession.getUser().oss_us));
        assertText(R.string.oss_us, tab.serverRegionDetail);

        tab.serverRegionLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestEnv.waitFor(() -> Boolean.FALSE.equals(AppUtils.userSession.getUser().oss_us));
        assertText(R.string.oss_cn, tab.serverRegionDetail);
    }

    @Test
    public void shareAndLinkRowsStartTheirIntents() {
        MainActivity main = openMain();
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // The shadow package manager resolves a chooser for ACTION_SEND only once this ResolveInfo
        // is added for that Intent.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(Intent.createChooser(new Intent(Intent.ACTION_SEND), null), chooser);
        View root = tab(main).getView();

        root.findViewById(R.id.setting_share).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is the title string followed directly by the site address, with no
        // separator between them.
        assertEquals(text(R.string.title) + "https://upscaler.example", send.getStringExtra(Intent.EXTRA_TEXT));

        // rows and urls pair up by index. Each click must start one ACTION_VIEW whose data is the
        // matching address.
        int[] rows = {R.id.setting_visit, R.id.setting_feedback, R.id.setting_privacy, R.id.setting_rate};
        String[] urls = {"https://upscaler.example", "mailto:support@upscaler.example?subject=Upscaler",
                "https://upscaler.example/htdocs/privacy_policy.html",
                "https://play.google.com/store/apps/details?id=YOUR_APP_ID"};
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i]).performClick();
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(urls[i], started.getDataString());
        }
    }
}
