/*
 * Helpers shared by the tests. They start a local API server once per JVM, clear the app's static
 * singletons, sign in through the login screen and wait by polling. Tests call resetApp first,
 * which also starts the server and sets fendanex.api. waitFor then keeps idling the main looper
 * while background requests finish.
 */
package com.fendanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendanex.ui.activity.LoginActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import api.CookieStore;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MultiDispatcher;
import java.util.function.BooleanSupplier;

import stubs.server.LocalApiServer;

/**
 * Shared test setup: one local API server per test JVM (the app is pointed at it through the
 * fendanex.api setting), and a wait that runs the main looper until a condition holds.
 */
public final class TestEnv {
    /**
     * Public so that AppRun can read it after resetApp. It is null until server() first runs.
     */
    public static LocalApiServer server;

    public static synchronized LocalApiServer server() throws Exception {
        // Started once and then reused. synchronized keeps two callers from starting two servers.
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back with port().
            server = LocalApiServer.start(0, Paths.get("target/stub-tls"));
            // Two comma-separated base addresses for the same port: the loopback IP and localhost.
            System.setProperty("fendanex.api",
                    "https://127.0.0.1:" + server.port() + "/,https://localhost:" + server.port() + "/");
        }
        return server;
    }

    /**
     * Clears the app's static state that outlives one test's Application: the session user,
     * the cookie cache, the download manager, the activity list and the broadcast receivers.
     */
    public static void resetApp() throws Exception {
        server();
        AppUtils.userSession.user = null;
        // Raising the revision makes replies to an earlier test's requests get dropped.
        AppUtils.userSession.revision++;
        CookieStore.cookieCache = null;
        DownloadManager.instance = null;
        MultiDispatcher.instance = null;
        // The broadcast manager is a static singleton too: drop earlier tests' receivers.
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        // AppCompat recreates every live activity on a night-mode change: forget earlier tests' ones.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    /**
     * Signs user in with password "secret1" (registering the account first when register is
     * set) through the login sheet's presenter, and waits for the sheet to close.
     */
    public static void signIn(String user, boolean register) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (register) login.enlargePresenter.register(user, "secret1"); else login.enlargePresenter.login(user, "secret1");
        // The login screen finishes once the server's reply has been handled, so that marks a
        // completed sign-in.
        waitFor(login::isFinishing);
    }

    /** Runs the main looper (and waits for background work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A deadline of 20 seconds of real time, not Robolectric looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check runs UI work that background threads have posted, and the
            // condition is tested at least once even if it already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // The sleep gives background threads real time to finish network calls between idles.
            Thread.sleep(20);
        }
    }
}
