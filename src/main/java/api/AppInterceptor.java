package api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import calls.Exchange;

import chain.HttpCodec;
import chain.InterceptorChainImpl;

import com.fendanex.application.FendaNexApplication;

import config.AppConfig;

import app.core.AppGlobals;

import http.HttpUrl;
import http.HttpUrlBuilder;
import http.Interceptor;
import http.InterceptorChain;
import http.Request;
import http.RequestBody;
import http.RequestBuilder;
import http.Response;
import http.ResponseBody;
import http.ResponseBuilder;
import http.StreamResponseBody;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.AbstractMap;
import java.util.List;
import java.util.Locale;

import streams.BodySource;
import streams.BufferedSink;
import streams.BufferedSource;

import transport.HttpCall;
import transport.HttpConnection;
import transport.ResponseBodySource;

/**
 * One class with three behaviours chosen by mode. Mode 0 retries once on the other API host after
 * an I/O failure. Mode 1 adds client headers and syncs cookies for the API hosts. Any other value
 * performs the exchange itself and never calls proceed, so nothing after it in the chain runs.
 */
public final class AppInterceptor implements Interceptor {
    public final int mode;

    public AppInterceptor(int mode) {
        this.mode = mode;
    }

    @Override
    public final Response intercept(InterceptorChain interceptorChain) {
        try {
            switch (this.mode) {
                default:
                    // Terminal step: writes the request and reads the response over the exchange
                    // the chain already opened.
                    InterceptorChainImpl interceptorChainImpl = (InterceptorChainImpl) interceptorChain;
                    Exchange exchange = interceptorChainImpl.exchange;
                    HttpCall codecHolder = (HttpCall) exchange.call;
                    HttpConnection connection = (HttpConnection) exchange.connection;
                    HttpCodec httpCodec = (HttpCodec) exchange.codec;
                    Request originalRequest = interceptorChainImpl.request;
                    RequestBody requestBody = originalRequest.body;
                    // Taken before the headers are written, and later stored as
                    // sentRequestAtMillis.
                    long time = System.currentTimeMillis();
                    try {
                        // Lets the catch below see IOException from calls that do not declare it.
                        if (false) {
                            throw (IOException) null;
                        }
                        httpCodec.writeRequestHeaders(originalRequest);
                    } catch (IOException e) {
                        exchange.trackFailure(e);
                        throw e;
                    }
                    ResponseBuilder responseBuilder;
                    if (HttpMethodHelper.permitsRequestBody(originalRequest.method) && requestBody != null) {
                        // With Expect: 100-continue, the headers are flushed and the server's
                        // answer is read before any body is sent. A non-null builder means a final
                        // status arrived instead of 100, so the body is skipped.
                        if ("100-continue".equalsIgnoreCase(originalRequest.headers.get("Expect"))) {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                httpCodec.flushRequest();
                            } catch (IOException e) {
                                exchange.trackFailure(e);
                                throw e;
                            }
                            responseBuilder = exchange.readResponseHeaders(true);
                        } else {
                            responseBuilder = null;
                        }
                        if (responseBuilder == null) {
                            // A duplex body is not closed here because the caller keeps writing to
                            // it. The headers are flushed first so the server can start
                            // responding.
                            if (requestBody.isDuplex()) {
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    httpCodec.flushRequest();
                                } catch (IOException e2) {
                                    exchange.trackFailure(e2);
                                    throw e2;
                                }
                                BufferedSink bufferedSink = new BufferedSink(exchange.createRequestBody(originalRequest, true));
                                requestBody.writeTo(bufferedSink);
                            } else {
                                BufferedSink bufferedSink = new BufferedSink(exchange.createRequestBody(originalRequest, false));
                                requestBody.writeTo(bufferedSink);
                                // Closing ends a non-duplex body.
                                bufferedSink.close();
                            }
                        } else {
                            // The body was never sent, so the request side is marked done.
                            codecHolder.messageDone(exchange, true, false, null);
                            // When the connection is not HTTP/2, it takes no new exchanges because
                            // this request's body was never written on it.
                            if (connection.http2Connection == null) {
                                httpCodec.connection().noNewExchanges();
                            }
                        }
                    } else {
                        // Methods without a body, or a null body, finish the request side right
                        // after the headers.
                        codecHolder.messageDone(exchange, true, false, null);
                        responseBuilder = null;
                    }
                    // Duplex bodies are still being written, so only the other cases finish the
                    // request here.
                    if (requestBody == null || !requestBody.isDuplex()) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            httpCodec.finishRequest();
                        } catch (IOException e3) {
                            exchange.trackFailure(e3);
                            throw e3;
                        }
                    }
                    // The builder is null unless a final status already arrived during the
                    // 100-continue step.
                    if (responseBuilder == null) {
                        responseBuilder = exchange.readResponseHeaders(false);
                    }
                    responseBuilder.request = originalRequest;
                    responseBuilder.protocol = connection.protocol;
                    responseBuilder.sentRequestAtMillis = time;
                    responseBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                    Response response = responseBuilder.build();
                    int code = response.code;
                    // A 100 that arrived without being asked for is dropped, and the next headers
                    // are read as the real response. Only one 100 is skipped.
                    if (code == 100) {
                        ResponseBuilder continueBuilder = exchange.readResponseHeaders(false);
                        continueBuilder.request = originalRequest;
                        continueBuilder.protocol = connection.protocol;
                        continueBuilder.sentRequestAtMillis = time;
                        continueBuilder.receivedResponseAtMillis = System.currentTimeMillis();
                        response = continueBuilder.build();
                        code = response.code;
                    }
                    ResponseBuilder builder = response.newBuilder();
                    StreamResponseBody streamBody;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // The body is streamed and not read here. Its length is what the codec
                        // reports from the headers.
                        String contentType = Response.header("Content-Type", response);
                        long contentLength = httpCodec.reportedContentLength(response);
                        BodySource source = httpCodec.openResponseBodySource(response);
                        ResponseBodySource bodySource = new ResponseBodySource(exchange, source, contentLength);
                        streamBody = new StreamResponseBody(contentType, contentLength, new BufferedSource(bodySource));
                    } catch (IOException e4) {
                        exchange.trackFailure(e4);
                        throw e4;
                    }
                    builder.body = streamBody;
                    Response result = builder.build();
                    ResponseBody responseBody = result.body;
                    Request finalRequest = result.request;
                    // Connection: close on either the request or the response stops the connection
                    // from being reused.
                    if ("close".equalsIgnoreCase(finalRequest.headers.get("Connection")) || "close".equalsIgnoreCase(Response.header("Connection", result))) {
                        httpCodec.connection().noNewExchanges();
                    }
                    // 204 and 205 must carry no body, so a positive length is a protocol error. A
                    // null body counts as -1 and passes. For example, a 204 with length 12 throws.
                    if ((code == 204 || code == 205) && (responseBody != null ? responseBody.contentLength() : -1L) > 0L) {
                        throw new ProtocolException("HTTP " + code + " had non-zero Content-Length: " + (responseBody != null ? Long.valueOf(responseBody.contentLength()) : null));
                    }
                    return result;
                case 1:
                    // Adds client headers, then records Set-Cookie changes for the two API hosts.
                    InterceptorChainImpl interceptorChainImpl2 = (InterceptorChainImpl) interceptorChain;
                    Request originalRequest2 = interceptorChainImpl2.request;
                    RequestBuilder builder2 = originalRequest2.newBuilder();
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
                    if (!originalRequest2.url.urlString.contains("aliyuncs.com")) {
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
                    HttpUrl httpUrl = originalRequest2.url;
                    // Stored cookies go only to the two API hosts, and only when there are any.
                    if ("api.service.example".equals(httpUrl.host) || "api.backup.example".equals(httpUrl.host)) {
                        String serializeCookies = CookieStore.serializeCookies();
                        if (!TextUtils.isEmpty(serializeCookies)) {
                            builder2.header("Cookie", serializeCookies);
                        }
                    }
                    Request newRequest = builder2.build();
                    HttpUrl httpUrl2 = newRequest.url;
                    // Cookies are taken from the response to the rewritten request, and its host
                    // is checked again.
                    Response chainResponse = interceptorChainImpl2.proceed(newRequest);
                    if ("api.service.example".equals(httpUrl2.host) || "api.backup.example".equals(httpUrl2.host)) {
                        List<String> headers = chainResponse.headers.setCookies();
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
                                AppConfig appConfig = AppGlobals.appConfig;
                                String serialized = CookieStore.serializeCookies();
                                appConfig.context.getSharedPreferences("fendanex", 0).edit().putString("cookies", serialized).apply();
                            }
                        }
                    }
                    return chainResponse;
                case 0:
                    // Only IOException triggers the host switch, and other errors pass straight
                    // through.
                    InterceptorChainImpl interceptorChainImpl3 = (InterceptorChainImpl) interceptorChain;
                    Request originalRequest3 = interceptorChainImpl3.request;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        return interceptorChainImpl3.proceed(originalRequest3);
                    } catch (IOException e8) {
                        // On failure, retry once against the other host.
                        HttpUrl httpUrl3 = originalRequest3.url;
                        if ("api.service.example".equals(httpUrl3.host)) {
                            HttpUrlBuilder urlBuilder = httpUrl3.newBuilder();
                            urlBuilder.host("api.backup.example");
                            httpUrl3 = urlBuilder.build();
                        } else if ("api.backup.example".equals(httpUrl3.host)) {
                            HttpUrlBuilder urlBuilder = httpUrl3.newBuilder();
                            urlBuilder.host("api.service.example");
                            httpUrl3 = urlBuilder.build();
                        } else {
                            // Other hosts have no alternate, so the original failure is rethrown.
                            httpUrl3 = null;
                        }
                        if (httpUrl3 != null) {
                            RequestBuilder retryBuilder = originalRequest3.newBuilder();
                            retryBuilder.url = httpUrl3;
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
