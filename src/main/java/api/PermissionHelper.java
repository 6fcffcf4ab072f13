/*
 * Wraps the AndroidX runtime-permission calls and lazily builds one OkHttpClient that all callers
 * share. The two AppInterceptor instances are added in order 0 then 1, and OkHttp runs them in
 * that order for every request.
 */
package api;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Runtime permissions, and the app's one OkHttpClient (API calls and Fresco) with its cached
 * client headers.
 */
public final class PermissionHelper {
    /** User-Agent header, built once by AppInterceptor. */
    public static String userAgent;
    /** APP-VERSION header, read once by AppInterceptor. */
    public static String appVersion;
    private static OkHttpClient httpClient;

    public static void request(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** 0 (PERMISSION_GRANTED) when granted. */
    public static int checkPermission(Context context, String permission) {
        // Compare the result with PackageManager.PERMISSION_GRANTED. Any other value, such as -1
        // for denied, means the permission is not granted.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static MediaType toMediaType(String type) {
        // MediaType.parse returns null for a string it cannot parse, so callers must check for
        // null.
        return MediaType.parse(type);
    }

    /**
     * The shared client: mode 0 of AppInterceptor fails over to the other API host, mode 1 adds
     * the client headers and the session cookie.
     */
    public static synchronized OkHttpClient getHttpClient() {
        // The class lock ensures that concurrent first calls build only one client.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new AppInterceptor(0))
                    .addInterceptor(new AppInterceptor(1))
                    .build();
        }
        return httpClient;
    }
}
