package api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.fendanex.application.FendaNexApplication;

import settings.AppSettings;

import app.core.AppGlobals;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.List;
import java.util.Locale;

/**
 * One class with two behaviours chosen by mode. Mode 0 retries once on the other API host after
 * an I/O failure. Mode 1 adds client headers and syncs cookies for the API hosts. The two hosts
 * are those of the API setting's two URLs (ApiProvider.apiUrl).
 */
public final class AppInterceptor implements Interceptor {
    public final int mode;

    public AppInterceptor(int mode) {
        this.mode = mode;
    }

    @Override
    public final Response intercept(Interceptor.Chain interceptorChain) {
        String mainHost = ApiProvider.apiUrl(0).host();
        String backupHost = ApiProvider.apiUrl(1).host();
        try {
            switch (this.mode) {
                default:
                case 1:
                    // Adds client headers, then records Set-Cookie changes for the two API hosts.
                    Interceptor.Chain interceptorChainImpl2 = interceptorChain;
                    Request originalRequest2 = interceptorChainImpl2.request();
                    Request.Builder builder2 = originalRequest2.newBuilder();
                    // The User-Agent is built once and cached in PermissionHelper. For example,
                    // version code 42 on SDK 33 gives photoapp/ver_42/sdk_33.
                    if (TextUtils.isEmpty(PermissionHelper.userAgent)) {
                        Context appContext = FendaNexApplication.getInstance();
                        PackageInfo info = null;
                        try {
                            info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e6) {
                            e6.printStackTrace();
                        }
                        // A failed lookup falls back to an empty PackageInfo, so the version code
                        // reads 0.
                        if (info == null) {
                            info = new PackageInfo();
                        }
                        StringBuffer sb = new StringBuffer("photoapp");
                        sb.append("/ver_" + info.versionCode);
                        sb.append("/sdk_" + Build.VERSION.SDK_INT);
                        PermissionHelper.userAgent = sb.toString();
                    }
                    builder2.header("User-Agent", PermissionHelper.userAgent);
                    builder2.header("Accept", "application/json");
                    // Requests to this storage host keep their own Content-type.
                    if (!originalRequest2.url().toString().contains("aliyuncs.com")) {
                        builder2.header("Content-type", "application/json;charset=UTF-8");
                    }
                    // Cached like the User-Agent, and stays 1.0 if the package lookup fails.
                    if (PermissionHelper.appVersion == null) {
                        Context versionContext = FendaNexApplication.getInstance();
                        String versionName = "1.0";
                        try {
                            versionName = versionContext.getPackageManager().getPackageInfo("com.fendanex", 16384).versionName;
                        } catch (PackageManager.NameNotFoundException e7) {
                            e7.printStackTrace();
                        }
                        PermissionHelper.appVersion = versionName;
                    }
                    builder2.header("APP-VERSION", PermissionHelper.appVersion);
                    builder2.header("CLIENT-TYPE", "Android");
                    HttpUrl httpUrl = originalRequest2.url();
                    // Stored cookies go only to the two API hosts, and only when there are any.
                    if (mainHost.equals(httpUrl.host()) || backupHost.equals(httpUrl.host())) {
                        String serializeCookies = CookieStore.serializeCookies();
                        if (!TextUtils.isEmpty(serializeCookies)) {
                            builder2.header("Cookie", serializeCookies);
                        }
                    }
                    Request newRequest = builder2.build();
                    HttpUrl httpUrl2 = newRequest.url();
                    // Cookies are taken from the response to the rewritten request, and its host
                    // is checked again.
                    Response chainResponse = interceptorChainImpl2.proceed(newRequest);
                    if (mainHost.equals(httpUrl2.host()) || backupHost.equals(httpUrl2.host())) {
                        List<String> headers = chainResponse.headers("Set-Cookie");
                        // The whole update runs under the CookieStore lock, so concurrent
                        // responses cannot interleave edits with the save.
                        synchronized (CookieStore.class) {
                            boolean saveToFile = false;
                            for (String cookieValue : headers) {
                                // Set-Cookie values without a parsable name are skipped.
                                String cookieKey = CookieStore.parseCookieName(cookieValue);
                                if (cookieKey == null) {
                                    continue;
                                } else {
                                    AbstractMap cookies = CookieStore.getCookies();
                                    // Lowercasing with Locale.US makes the expiry match
                                    // case-insensitive under any default locale.
                                    String cookieValueLower = cookieValue.toLowerCase(Locale.US);
                                    // max-age=0 or an epoch expiry deletes the cookie. Only an
                                    // actual removal counts as a change.
                                    if (cookieValueLower.contains("max-age=0") || cookieValueLower.contains("expires=thu, 01 jan 1970")) {
                                        saveToFile = cookies.remove(cookieKey) != null || saveToFile;
                                    } else {
                                        String cookie = CookieStore.parseCookieValue(cookieValue);
                                        if (cookie != null) {
                                            // A new or changed value counts as a change, and the
                                            // same value again does not. For example, with sid=a
                                            // stored, receiving sid=a leaves saveToFile false.
                                            saveToFile = !cookie.equals(cookies.put(cookieKey, cookie)) || saveToFile;
                                        }
                                    }
                                }
                            }
                            boolean saveToFile2 = saveToFile;
                            // The full serialized set is saved only when something changed, and
                            // apply writes it asynchronously.
                            if (saveToFile2) {
                                AppSettings appConfig = AppGlobals.appConfig;
                                String serialized = CookieStore.serializeCookies();
                                appConfig.context.getSharedPreferences("fendanex", 0).edit().putString("cookies", serialized).apply();
                            }
                        }
                    }
                    return chainResponse;
                case 0:
                    // Only IOException triggers the host switch, and other errors pass straight
                    // through.
                    Interceptor.Chain interceptorChainImpl3 = interceptorChain;
                    Request originalRequest3 = interceptorChainImpl3.request();
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        return interceptorChainImpl3.proceed(originalRequest3);
                    } catch (IOException e8) {
                        // On failure, retry once against the other host.
                        HttpUrl httpUrl3 = originalRequest3.url();
                        if (mainHost.equals(httpUrl3.host())) {
                            HttpUrl.Builder urlBuilder = httpUrl3.newBuilder();
                            urlBuilder.host(backupHost);
                            httpUrl3 = urlBuilder.build();
                        } else if (backupHost.equals(httpUrl3.host())) {
                            HttpUrl.Builder urlBuilder = httpUrl3.newBuilder();
                            urlBuilder.host(mainHost);
                            httpUrl3 = urlBuilder.build();
                        } else {
                            // Other hosts have no alternate, so the original failure is rethrown.
                            httpUrl3 = null;
                        }
                        if (httpUrl3 != null) {
                            Request.Builder retryBuilder = originalRequest3.newBuilder();
                            retryBuilder.url(httpUrl3);
                            // A failure of this second attempt propagates, and there is no further
                            // retry.
                            return interceptorChainImpl3.proceed(retryBuilder.build());
                        }
                        throw e8;
                    }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the branches leave intercept unwrapped, so callers see the
            // original IOException type.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the throwable unchanged, also checked exceptions that intercept does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
