/*
 * Sends error lines to the Android log under one tag; a null message logs as "null".
 */
package util;

import android.util.Log;

/**
 * The app's log.
 */
public final class Logger {
    public static final String TAG = "fendanex";

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
