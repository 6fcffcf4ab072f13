/*
 * Starts the app once in Robolectric and prints what it shows instead of asserting anything.
 * TestEnv resets state and starts the server, the splash hands over to MainActivity, and the decor
 * view is walked depth-first to print texts. The same view is then measured, drawn into an ARGB
 * bitmap and written out as PNG.
 */
package com.fendanex.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendanex.R;
import com.fendanex.TestEnv;
import com.fendanex.ui.activity.MainActivity;
import com.fendanex.ui.activity.SplashActivity;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: starts the app in the Robolectric host against the local API replacement
 * (README: "Start the app"). The splash opens the main screen, whose tabs, toolbar title and
 * visible texts are printed; a screenshot goes to target/app-run.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        // Also starts the local server, so TestEnv.server is set for the next line.
        TestEnv.resetApp();
        System.out.println("Local API replacement: " + TestEnv.server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The same 1300 ms of looper time that StartTest gives the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened: " + next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work MainActivity posted while starting, so the printed texts are the settled
        // ones.
        shadowOf(Looper.getMainLooper()).idle();

        MaterialToolbar toolbar = main.findViewById(R.id.main_toolbar);
        System.out.println("Toolbar title: " + toolbar.getTitle());
        System.out.println("Tabs: " + text(main.findViewById(R.id.main_home)) + " | "
                + text(main.findViewById(R.id.main_history)) + " | " + text(main.findViewById(R.id.main_setting)));
        System.out.println("Visible texts:");
        View root = main.getWindow().getDecorView();
        printTexts(root);

        // Measures again at the current size with EXACTLY before drawing. The qualifiers give a
        // screen of 360 by 640 dp, which is 720 by 1280 pixels at xhdpi's factor of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-run.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void printTexts(View view) {
        // A view that is hidden or has no visible area is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
