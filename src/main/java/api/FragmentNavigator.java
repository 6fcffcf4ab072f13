package api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendanex.ui.activity.FragmentHostActivity;
import com.google.gson.Gson;

import navigation.Destination;

/**
 * Opens a page in the fragment host activity, and holds the app's one Gson.
 */
public final class FragmentNavigator {
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_ARGS = "args";
    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static void navigate(Activity activity, Destination page) {
        navigate(activity, page, null);
    }

    /** args become the page's fragment arguments (PayFragment reads "type" and "pay_type"). */
    public static void navigate(Activity activity, Destination page, Bundle args) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, FragmentHostActivity.class)
                    .putExtra(EXTRA_PAGE, page.name()).putExtra(EXTRA_ARGS, args));
        }
    }
}
