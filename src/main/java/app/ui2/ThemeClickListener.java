/*
 * On click, stores the row's mode through FendaNexApplication.setAppearanceMode, finishes the host
 * activity and recreates every other live tracked activity. These are the same restart steps the
 * language branch of ImagePickerClickListener uses.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import com.fendanex.application.FendaNexApplication;

import app.core.MultiDispatcher;

import java.util.ArrayList;

public final class ThemeClickListener implements View.OnClickListener {
    public final int mode;
    public final AppearanceFragment fragment;

    public ThemeClickListener(AppearanceFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        FendaNexApplication.setAppearanceMode(mode);
        Activity activity = fragment.getHostActivity();
        // The list is copied before the loop so changes to MultiDispatcher's list during finish or
        // recreate don't disturb the iteration.
        ArrayList activities = new ArrayList((ArrayList) MultiDispatcher.getInstance().target);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        for (Object activityObj : activities) {
            Activity otherActivity = (Activity) activityObj;
            if (otherActivity != activity && !otherActivity.isFinishing() && !otherActivity.isDestroyed()) {
                otherActivity.recreate();
            }
        }
    }
}
