/*
 * Robolectric tests of the upgrade page. Its four plan cards come from the local server, and
 * buying goes through the BillingClient under stubs. A purchase is kept in latest_purchase.json
 * until the server has answered for it, and the tests watch that file appear and disappear as the
 * app sends or resends it. The tall screen qualifier lets the RecyclerView lay out all four cards,
 * because getChildCount counts only laid-out children.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.ui.activity.FragmentHostActivity;
import com.fendanex.ui.activity.LoginActivity;
import com.fendanex.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import api.ApiProvider;
import app.dialog.ConfirmDialog;
import app.ui2.UpgradeFragment;
import tasks.LoginResponseAction;

/** The plan list, buying through the billing stand-in, and the purchase re-check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class UpgradeTest {
    private File pending;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetApp();
        pending = new File(FendaNexApplication.getInstance().getFilesDir(), "latest_purchase.json");
    }

    private static void login(String name) {
        // Signs in without the UI. The login reply is fetched with a blocking call and handed to
        // the same action that the app applies to it.
        new LoginResponseAction().accept(ApiProvider.getService().login(name, "secret1").blockingFirst());
    }

    private void storePurchase(String user, String token) throws Exception {
        // Writes JSON of the shape the app saves itself, which the purchase test compares. user
        // and token are inserted without escaping.
        Files.writeString(pending.toPath(), "{\"username\":\"" + user + "\",\"productId\":\"std\",\"token\":\"" + token + "\"}");
    }

    /** Opens the plan list as the Settings tab's upgrade row does, and waits for its four cards. */
    private static UpgradeFragment openUpgrade() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The upgrade row is on the Settings tab, so that tab is selected and the looper idled
        // first.
        main.findViewById(R.id.main_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.setting_upgrade).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        UpgradeFragment page = (UpgradeFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits for both the server's plans and the billing client's connection, which completes
        // on a later looper turn.
        TestEnv.waitFor(() -> page.recyclerView.getChildCount() == 4 && page.purchaseManager.billingClient.isReady());
        return page;
    }

    private static View card(UpgradeFragment page, int i, int id) {
        return page.recyclerView.getChildAt(i).findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void waitForToast(String text) throws Exception {
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void plansFromTheServerShowAsCardsWithFeaturesHotLabelAndBuyButton() throws Exception {
        UpgradeFragment page = openUpgrade();
        assertEquals("Free", text(card(page, 0, R.id.upgrade_title)));
        // The Free card has no buy button and no hot label, while the Standard card at index 2 has
        // both.
        assertEquals(View.GONE, card(page, 0, R.id.upgrade_pay_4).getVisibility());
        assertEquals(View.GONE, card(page, 0, R.id.upgrade_hot).getVisibility());
        assertEquals("Standard", text(card(page, 2, R.id.upgrade_title)));
        assertEquals(View.VISIBLE, card(page, 2, R.id.upgrade_pay_4).getVisibility());
        assertEquals(View.VISIBLE, card(page, 2, R.id.upgrade_hot).getVisibility());
        LinearLayout features = (LinearLayout) card(page, 2, R.id.upgrade_features);
        assertEquals(4, features.getChildCount());
        LinearLayout first = (LinearLayout) features.getChildAt(0);
        // In a feature row, child 1 is the label and child 2 the value.
        assertEquals("Scale:", text(first.getChildAt(1)));
        assertEquals("up to 16x", text(first.getChildAt(2)));
    }

    @Test
    public void buyingLoggedOutAsksToLogInAndOpensTheLoginSheet() throws Exception {
        UpgradeFragment page = openUpgrade();
        // Card 1 is a paid plan. While logged out, its buy button only asks for a login.
        card(page, 1, R.id.upgrade_pay_4).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.plz_login), text(confirm.smallMessageView));
        confirm.confirmView.performClick();
        Intent login = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void buyingWithoutBillingOrWithAnOrderOfThisUserPendingIsRefusedAndThatOrderCanBeResent() throws Exception {
        login("pending@example.com");
        UpgradeFragment page = openUpgrade();
        storePurchase("someone@example.com", "tok-other");
        // Once disconnected, billing calls answer SERVICE_DISCONNECTED, and the connection error
        // appears even though another user's order is stored.
        page.purchaseManager.billingClient.endConnection();
        card(page, 1, R.id.upgrade_pay_4).performClick();
        assertEquals("google connect error", text(((ConfirmDialog) ShadowDialog.getLatestDialog()).smallMessageView));

        // The stored name differs from the signed-in one only in letter case, and it still counts
        // as this user's order.
        storePurchase("Pending@Example.com", "tok-pending");
        card(page, 1, R.id.upgrade_pay_4).performClick();
        ConfirmDialog alert = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.you_have_order_in_progress), text(alert.smallMessageView));
        // Confirming resends the stored order. The server refuses the token, the app shows
        // pay_error and the file is deleted.
        alert.confirmView.performClick();
        waitForToast(page.getString(R.string.pay_error));
        assertFalse(pending.exists());
    }

    @Test
    public void aPurchaseOnlyTheTestMakesIsAcknowledgedSavedVerifiedAndRefused() throws Exception {
        login("buyer@example.com");
        UpgradeFragment page = openUpgrade();
        card(page, 2, R.id.upgrade_pay_4).performClick();
        // The launched flow is reported as cancelled, and no dialog follows.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Calls the app's purchase listener on this thread and lets the client acknowledge this
        // token.
        BillingClient.Testing.deliverPurchase("std", "tok-buyer");
        // Running one task at a time stops the loop as soon as the file is written, before later
        // work resends it and deletes it.
        while (!pending.exists()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the stand-in's acknowledge answer saves it
        }
        assertEquals("{\"username\":\"buyer@example.com\",\"productId\":\"std\",\"token\":\"tok-buyer\"}",
                Files.readString(pending.toPath()));
        waitForToast(page.getString(R.string.pay_error));
        assertFalse(pending.exists());
        // The refused token leaves the account on version none.
        assertEquals("none", ApiProvider.getService().getUser().blockingFirst().getUser().version);
    }

    @Test
    public void aStoredPurchaseOfTheUserIsSentAgainWhenHomeStarts() throws Exception {
        login("home@example.com");
        storePurchase("home@example.com", "tok-home");
        // Only starting the home screen must resend the signed-in user's stored order. The file
        // disappears once the reply has been handled.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.waitFor(() -> !pending.exists());
    }
}
