/*
 * Implements an OkHttp interceptor whose behaviour is fixed when it is constructed. One behaviour
 * adds client headers and keeps the shared CookieStore in step with the two API hosts; the other
 * turns an I/O failure on one API host into a single retry on the other. Both hosts are read again
 * on every call. The header mode caches the user agent and app version in static fields of
 * PermissionHelper on first use. It also writes changed cookies to the "fendanex" shared
 * preferences, so cookies set by one response are sent with the next request.
 */
package api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.fendanex.application.FendaNexApplication;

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
    /**
     * 0 selects the retry behaviour; any other value selects the header and cookie behaviour.
     */
    public final int mode;

    public AppInterceptor(int mode) {
        this.mode = mode;
    }

    @Override
    public final Response intercept(Interceptor.Chain interceptorChain) {
        // Both hosts are looked up before the mode is checked, on every request.
        String mainHost = ApiProvider.apiUrl(0).host();
        String backupHost = ApiProvider.apiUrl(1).host();
        try {
            switch (this.mode) {
                // default has no statements and falls through to case 1, so an unknown mode acts
                // like mode 1.
                default:
                case 1:
                    Request request = interceptorChain.request();
                    Request.Builder builder = request.newBuilder();
                    // Built once and then reused from the static field. If the package lookup
                    // fails, an empty PackageInfo with versionCode 0 is used, giving for example
                    // photoapp/ver_0/sdk_33.
                    if (TextUtils.isEmpty(PermissionHelper.userAgent)) {
                        Context appContext = FendaNexApplication.getInstance();
                        PackageInfo info = null;
                        try {
                            info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (info == null) {
                            info = new PackageInfo();
                        }
                        StringBuffer sb = new StringBuffer("photoapp");
                        sb.append("/ver_" + info.versionCode);
                        sb.append("/sdk_" + Build.VERSION.SDK_INT);
                        PermissionHelper.userAgent = sb.toString();
                    }
                    builder.header("User-Agent", PermissionHelper.userAgent);
                    builder.header("Accept", "application/json");
                    // URLs containing aliyuncs.com are not given the JSON content type header; all
                    // other requests are.
                    if (!request.url().toString().contains("aliyuncs.com")) {
                        builder.header("Content-type", "application/json;charset=UTF-8");
                    }
                    // Looked up once by the fixed package name and cached. If the lookup fails,
                    // the fallback "1.0" is stored and reused from then on.
                    if (PermissionHelper.appVersion == null) {
                        Context versionContext = FendaNexApplication.getInstance();
                        String versionName = "1.0";
                        try {
                            versionName = versionContext.getPackageManager().getPackageInfo("com.fendanex", PackageManager.GET_CONFIGURATIONS).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        PermissionHelper.appVersion = versionName;
                    }
                    builder.header("APP-VERSION", PermissionHelper.appVersion);
                    builder.header("CLIENT-TYPE", "Android");
                    HttpUrl url = request.url();
                    // Cookies are attached only for the two API hosts, and only when the
                    // serialized cookie string is not empty.
                    if (mainHost.equals(url.host()) || backupHost.equals(url.host())) {
                        String cookieHeader = CookieStore.serializeCookies();
                        if (!TextUtils.isEmpty(cookieHeader)) {
                            builder.header("Cookie", cookieHeader);
                        }
                    }
                    Request newRequest = builder.build();
                    HttpUrl newUrl = newRequest.url();
                    Response chainResponse = interceptorChain.proceed(newRequest);
                    // The built request keeps the original URL, so the same host check decides
                    // whether Set-Cookie headers are accepted.
                    if (mainHost.equals(newUrl.host()) || backupHost.equals(newUrl.host())) {
                        List<String> headers = chainResponse.headers("Set-Cookie");
                        // Locking on CookieStore.class keeps the read, change and save of the
                        // cookie map from interleaving with another response's update.
                        synchronized (CookieStore.class) {
                            boolean saveToFile = false;
                            for (String setCookie : headers) {
                                String name = CookieStore.parseCookieName(setCookie);
                                if (name == null) {
                                    continue;
                                } else {
                                    AbstractMap cookies = CookieStore.getCookies();
                                    String setCookieLower = setCookie.toLowerCase(Locale.US);
                                    // Max-Age=0, or an expiry on the epoch date, counts as
                                    // deletion. Matching is done on the lower-cased header, so any
                                    // capitalisation is recognised.
                                    if (setCookieLower.contains("max-age=0") || setCookieLower.contains("expires=thu, 01 jan 1970")) {
                                        saveToFile = cookies.remove(name) != null || saveToFile;
                                    } else {
                                        String value = CookieStore.parseCookieValue(setCookie);
                                        if (value != null) {
                                            // put returns the previous value, so storing a value
                                            // equal to the old one leaves saveToFile unchanged. A
                                            // new or changed value sets it to true.
                                            saveToFile = !value.equals(cookies.put(name, value)) || saveToFile;
                                        }
                                    }
                                }
                            }
                            // The map is saved once, after every header has been handled, and only
                            // if a cookie was removed or changed.
                            if (saveToFile) {
                                String serialized = CookieStore.serializeCookies();
                                AppGlobals.appConfig.context.getSharedPreferences("fendanex", Context.MODE_PRIVATE).edit().putString("cookies", serialized).apply();
                            }
                        }
                    }
                    return chainResponse;
                // Retry mode leaves headers untouched. Only a thrown IOException triggers the
                // fallback; HTTP error responses are returned as they are.
                case 0:
                    Request originalRequest = interceptorChain.request();
                    try {
                        return interceptorChain.proceed(originalRequest);
                    } catch (IOException e) {
                        // On failure, retry once against the other host.
                        HttpUrl retryUrl = originalRequest.url();
                        // The failed host picks its partner: main goes to backup and backup goes
                        // to main. Path, query, method, headers and body are kept. Any other host
                        // gets no retry.
                        if (mainHost.equals(retryUrl.host())) {
                            HttpUrl.Builder urlBuilder = retryUrl.newBuilder();
                            urlBuilder.host(backupHost);
                            retryUrl = urlBuilder.build();
                        } else if (backupHost.equals(retryUrl.host())) {
                            HttpUrl.Builder urlBuilder = retryUrl.newBuilder();
                            urlBuilder.host(mainHost);
                            retryUrl = urlBuilder.build();
                        } else {
                            retryUrl = null;
                        }
                        if (retryUrl != null) {
                            Request.Builder retryBuilder = originalRequest.newBuilder();
                            retryBuilder.url(retryUrl);
                            // Only one retry is made. If this call throws too, the exception
                            // propagates to the outer catch.
                            return interceptorChain.proceed(retryBuilder.build());
                        }
                        // With no partner host, the original IOException is rethrown.
                        throw e;
                    }
            }
        } catch (Throwable thrown) {
            // intercept declares no checked exceptions, so this rethrows any throwable, including
            // IOException, with its type unchanged instead of wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the throwable unchanged, also checked exceptions that intercept does not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
