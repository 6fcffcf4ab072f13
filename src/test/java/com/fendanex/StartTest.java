/*
 * Robolectric test of the launch path. The splash screen starts MainActivity and finishes,
 * MainActivity's ViewPager has three pages, and the toolbar title follows the selected bottom
 * radio button.
 */
package com.fendanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.fendanex.ui.activity.MainActivity;
import com.fendanex.ui.activity.SplashActivity;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWithThreeTabsAndTitlesFollowTheTab() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the main-looper tasks due within 1300 ms of looper time, which is enough for the
        // splash to start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Built from next, so MainActivity receives exactly the Intent that the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.main_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        MaterialToolbar toolbar = main.findViewById(R.id.main_toolbar);
        assertEquals(main.getString(R.string.begin), toolbar.getTitle().toString());

        ((RadioButton) main.findViewById(R.id.main_history)).performClick();
        // The page change is posted, so the looper is idled before the pager is read. History is
        // page 1 and setting is page 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.log), toolbar.getTitle().toString());

        ((RadioButton) main.findViewById(R.id.main_setting)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.settings), toolbar.getTitle().toString());
    }
}
