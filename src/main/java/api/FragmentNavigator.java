/*
 * Keeps one lazily created Gson for the whole app, and starts FragmentHostActivity with the chosen
 * page's enum name as an extra.
 */
package api;

import android.app.Activity;
import android.content.Intent;

import com.fendanex.ui.activity.FragmentHostActivity;
import com.google.gson.Gson;

import navigation.Destination;

/**
 * Opens a page in the fragment host activity, and holds the app's one Gson.
 */
public final class FragmentNavigator {
    public static final String EXTRA_PAGE = "page";
    private static Gson gson;

    /**
     * The method is synchronized, so concurrent first calls still create only one Gson.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * A null activity is ignored. With a non-null activity, page must not be null, because name()
     * is called on it.
     */
    public static void navigate(Activity activity, Destination page) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, FragmentHostActivity.class)
                    .putExtra(EXTRA_PAGE, page.name()));
        }
    }
}
