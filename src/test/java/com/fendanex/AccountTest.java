/*
 * Robolectric tests drive the login sheet, the Settings and History tabs and the account pages by
 * clicking their views, while a local server answers the network calls. setUp resets the app and
 * records every local login and logout broadcast in order, so tests can count how many sessions
 * began and ended. Helpers open activities from the Intents the screens start, read the confirm
 * dialog's message, and wait on conditions rather than sleeping, because replies arrive off the
 * main thread. Each test creates its own account with a System.nanoTime suffix, so accounts from
 * different tests do not collide.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendanex.model.response.UserResponse;
import com.fendanex.ui.activity.FragmentHostActivity;
import com.fendanex.ui.activity.LoginActivity;
import com.fendanex.ui.activity.MainActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import api.ApiProvider;
import api.CookieStore;
import api.PermissionHelper;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.enlarge.AccountInfoSubscriber;
import app.ui2.AccountInfoFragment;

/** Account jobs from their screens against the local API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * These must equal the action strings the app broadcasts, because the receiver is matched on
     * them by filter.
     */
    private static final String LOGIN = "com.fendanex.action.login", LOGOUT = "com.fendanex.action.logout";
    /**
     * Filled by the receiver in delivery order; JUnit makes a new instance for each test, so every
     * test starts with an empty list.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The receivers are registered only after the reset, so no broadcast sent during the reset
        // reaches the list.
        TestEnv.resetApp();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // One receiver under two filters, so each delivery adds exactly one action string.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(LOGIN));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(LOGOUT));
    }

    private static Intent next(Activity from) {
        // Draining the main looper first lets posted clicks and startActivity calls run before the
        // shadow is asked for the started Intent.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the Intent from the shadow's queue, so each started
        // activity can be fetched only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the newest dialog is a ConfirmDialog that is still showing, so an
        // older or dismissed message never matches.
        return dialog instanceof ConfirmDialog && dialog.isShowing() ? ((ConfirmDialog) dialog).smallMessageView.getText().toString() : null;
    }

    private void waitDialog(int text) throws Exception {
        // Compares resolved text, not resource ids, and waits because server refusals show their
        // dialog only after the reply arrives.
        TestEnv.waitFor(() -> app.getString(text).equals(dialogText()));
    }

    private static void confirm(boolean ok) {
        // Acts on the newest dialog only; anything other than a ConfirmDialog makes the cast fail.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        (ok ? dialog.confirmView : dialog.cancelView).performClick();
    }

    private static LoginActivity submit(LoginActivity sheet, String user, String password, boolean register) {
        sheet.emailField.setText(user);
        sheet.passwordField.setText(password);
        // The same submit click registers when this box is checked and logs in when it is not.
        sheet.registerCheckBox.setChecked(register);
        sheet.submitButton.performClick();
        return sheet;
    }

    private static LoginActivity sheet(Intent open) {
        // setup() runs create, start and resume, so the fields exist before submit fills them; a
        // null Intent opens the sheet as a plain launch.
        return Robolectric.buildActivity(LoginActivity.class, open).setup().get();
    }

    /** A fresh account, registered through the login sheet's presenter. */
    private static String loggedIn() throws Exception {
        // The e-mail form matters beyond uniqueness: the reset-password page refuses names that
        // are not an address.
        String name = "acct" + System.nanoTime() + "@example.com";
        TestEnv.signIn(name, true);
        return name;
    }

    /** Opens the main screen on Settings and waits for its user reloads to end. */
    private static MainActivity settingsTab() throws Exception {
        // Zeroing total makes the wait below prove that a fresh user reload happened, since a
        // signed-in user comes back from the server with 100.
        AppUtils.userSession.getUser().total = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_setting)).performClick();
        // The wait also ends if the reload logged the session out, and it requires OkHttp to have
        // no running call, so no late reply changes state after return.
        TestEnv.waitFor(() -> (AppUtils.userSession.getUser().total == 100 || !AppUtils.userSession.isLoggedIn())
                && PermissionHelper.getHttpClient().dispatcher().runningCallsCount() == 0);
        return main;
    }

    private static FragmentHostActivity page(Intent open) {
        return Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void registerFromHistoryThenLogInFromSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_history)).performClick();
        main.findViewById(R.id.history_login).performClick();
        String name = "reg" + System.nanoTime();
        // The sheet is built from the very Intent the History login row started, carrying whatever
        // extras that row put in it.
        LoginActivity sheet = submit(sheet(next(main)), name, "secret1", true);
        TestEnv.waitFor(sheet::isFinishing);
        assertEquals(name, AppUtils.userSession.getUser().username);
        assertEquals(100, AppUtils.userSession.getUser().total);   // user info loaded
        // Registering and loading the user info together produce a single login broadcast.
        assertEquals(List.of(LOGIN), broadcasts);

        AppUtils.userSession.logout();
        ((RadioButton) main.findViewById(R.id.main_setting)).performClick();
        main.findViewById(R.id.setting_account).performClick();
        // The same credentials with register unchecked make this a plain login, reached through
        // the Settings account row.
        sheet = submit(sheet(next(main)), name, "secret1", false);
        TestEnv.waitFor(sheet::isFinishing);
        assertEquals(name, AppUtils.userSession.getUser().username);
        assertEquals(2, broadcasts.size());
    }

    @Test
    public void userNameIsRememberedAndTheSessionSurvivesARestart() throws Exception {
        String name = loggedIn();
        // The name is kept under user_name in the "fendanex" prefs, and a new login sheet reads it
        // back to prefill its field.
        assertEquals(name, app.getSharedPreferences("fendanex", 0).getString("user_name", ""));
        AppUtils.userSession.user = null;   // a new process: only prefs and files/login_user remain
        CookieStore.cookieCache = null;
        MainActivity main = settingsTab();
        assertTrue(AppUtils.userSession.isLoggedIn());   // GET user still had the session
        assertEquals(name, text(main, R.id.setting_account_name));
        // A new sheet shows the remembered name in its email field even while the user is signed
        // in.
        assertEquals(name, sheet(null).emailField.getText().toString());
    }

    @Test
    public void loginSheetRefusals() throws Exception {
        String name = loggedIn();
        AppUtils.userSession.logout();
        // Local checks show their dialog at once after the click; the server refusals below need
        // waitDialog. The same sheet stays open throughout.
        LoginActivity sheet = submit(sheet(null), "bad name!", "secret1", false);
        assertEquals(app.getString(R.string.username_like), dialogText());
        // A password of only spaces is refused locally with the same password_error text that the
        // wrong-password reply shows later.
        submit(sheet, name, "  ", false);
        assertEquals(app.getString(R.string.password_error), dialogText());
        submit(sheet, "nobody_" + name, "secret1", false);
        waitDialog(R.string.user_not_exist);
        submit(sheet, name, "wrong1", false);
        waitDialog(R.string.password_error);
        // Registering an existing name gets only the generic error text.
        submit(sheet, name, "secret1", true);   // already registered
        waitDialog(R.string.error);
        // After five refusals the sheet is neither closing nor still showing its loading dialog.
        assertFalse(sheet.isFinishing() || sheet.loadingDialog.isShowing());
        assertFalse(AppUtils.userSession.isLoggedIn());
    }

    @Test
    public void sheetClosesLoggedInWhenUserInfoFailsAfterLogin() throws Exception {
        loggedIn();
        CookieStore.clearCookies();   // GET user answers no_login
        LoginActivity sheet = sheet(null);
        sheet.enlargePresenter.loadUserInfo();   // what the sheet does on a login reply that is ok
        // The sheet still closes although the reload failed; the first LOGIN comes from the
        // sign-in in loggedIn and the second from this path.
        TestEnv.waitFor(sheet::isFinishing);
        assertEquals(List.of(LOGIN, LOGIN), broadcasts);
    }

    @Test
    public void logOutFromSettingsAfterACancelledConfirm() throws Exception {
        loggedIn();
        MainActivity main = settingsTab();
        main.findViewById(R.id.setting_logout_layout).performClick();
        // Cancelling must leave the session as it was; idling the looper lets any posted work run
        // before that is checked.
        confirm(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.userSession.isLoggedIn());
        main.findViewById(R.id.setting_logout_layout).performClick();
        confirm(true);
        // The outcome of the server call is awaited through its logout broadcast.
        TestEnv.waitFor(() -> broadcasts.contains(LOGOUT));
        assertFalse(AppUtils.userSession.isLoggedIn());
        assertFalse(main.loadingDialog.isShowing());
        assertEquals(app.getString(R.string.login_reg), text(main, R.id.setting_account_name));
        // The History tab's login row shows again, so the logout reached both tabs.
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_login).getVisibility());
    }

    @Test
    public void noLoginStatusLogsOutLocally() throws Exception {
        loggedIn();
        // With cookies gone before the tab opens, its reload meets no_login, and settingsTab's
        // wait ends on the logged-out branch.
        CookieStore.clearCookies();
        MainActivity main = settingsTab();
        assertFalse(AppUtils.userSession.isLoggedIn());
        assertEquals(app.getString(R.string.login_reg), text(main, R.id.setting_account_name));
    }

    @Test
    public void deleteAccountFromSettings() throws Exception {
        loggedIn();
        MainActivity main = settingsTab();
        // First pass: the server refuses, and the failure text appears in the confirm dialog.
        CookieStore.clearCookies();   // the server refuses: no_login
        main.findViewById(R.id.setting_delete_account_layout).performClick();
        confirm(true);
        waitDialog(R.string.delete_account_failed);

        // Second pass, with a fresh signed-in account and a new main screen.
        String name = loggedIn();
        main = settingsTab();
        main.findViewById(R.id.setting_delete_account_layout).performClick();
        confirm(true);
        TestEnv.waitFor(() -> broadcasts.contains(LOGOUT));
        assertFalse(AppUtils.userSession.isLoggedIn());
        assertEquals(app.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast());
        // Calling the API directly, outside the UI, answers not_exist, so the server really
        // removed the account.
        assertEquals("not_exist", ApiProvider.getService().loginWithFlag(name, "secret1", 1).blockingFirst().getStatus());
    }

    @Test
    public void accountInfoPageFromTheAccountRow() throws Exception {
        String name = loggedIn();
        MainActivity main = settingsTab();
        main.findViewById(R.id.setting_account).performClick();
        FragmentHostActivity host = page(next(main));
        TestEnv.waitFor(() -> host.findViewById(R.id.account_content).getVisibility() == View.VISIBLE);
        assertEquals(name, text(host, R.id.account_username_value));
        // The quota text is account_images formatted with the server's count of 100.
        assertEquals(app.getString(R.string.account_images, "100"), text(host, R.id.account_available_quota_value));
        // A reply without plans hides the whole plan details block.
        assertEquals(View.GONE, host.findViewById(R.id.account_plan_details).getVisibility());

        // The replacement gives no plans; a reply with one shows a listitem_account_plan row.
        AccountInfoFragment page = (AccountInfoFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Gson parses leniently here, so unquoted keys and values and single-quoted strings are
        // accepted.
        UserResponse reply = new Gson().fromJson("{status:ok,user:{username:'" + name + "',version:none,"
                + "plans:[{goods:std,status:expired,monthly_quota:500,months:1}]}}", UserResponse.class);
        // The subscriber is fed directly, with the current session key, so the plan row renders
        // without any change on the server.
        new AccountInfoSubscriber(page.enlargePresenter, page, AppUtils.userSession.getSessionKey()).onNext(reply);
        assertEquals(1, page.planListLayout.getChildCount());
        // goods "std" shows as the version_standard title.
        assertEquals(app.getString(R.string.version_standard), text(host, R.id.account_plan_title));
    }

    @Test
    public void changePasswordPage() throws Exception {
        String name = loggedIn();
        MainActivity main = settingsTab();
        main.findViewById(R.id.setting_modify_password_layout).performClick();
        FragmentHostActivity host = page(next(main));
        EditText first = host.findViewById(R.id.new_password), again = host.findViewById(R.id.password_again);
        View ok = host.findViewById(R.id.ok);
        // With both fields empty, the first check asks for a new password.
        ok.performClick();
        assertEquals(app.getString(R.string.input_new_password), dialogText());
        first.setText("newpass2");
        // Differing entries are refused locally before any request is made.
        again.setText("newpass3");
        ok.performClick();
        assertEquals(app.getString(R.string.password_not_same), dialogText());
        again.setText("newpass2");
        ok.performClick();
        TestEnv.waitFor(host::isFinishing);
        assertEquals(app.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
        // A login with the new password succeeding on the API proves the server stored the change.
        assertEquals("ok", ApiProvider.getService().loginWithFlag(name, "newpass2", 1).blockingFirst().getStatus());
    }

    @Test
    public void resetPasswordPageFromTheLoginSheet() throws Exception {
        String name = loggedIn();
        AppUtils.userSession.logout();
        LoginActivity sheet = sheet(null);
        sheet.findViewById(R.id.login_forgot).performClick();
        FragmentHostActivity host = page(next(sheet));
        EditText email = host.findViewById(R.id.email);
        assertEquals(name, email.getText().toString());   // the remembered user name
        // The reset page refuses a non-address with the same username_like text the login sheet
        // uses.
        email.setText("not an e-mail");
        host.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.username_like), dialogText());
        email.setText(name);
        host.findViewById(R.id.ok).performClick();
        waitDialog(R.string.check_email);
        // Confirming closes the page synchronously, so isFinishing is asserted without waiting.
        confirm(true);
        assertTrue(host.isFinishing());
    }
}
