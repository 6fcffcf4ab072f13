package api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class ApiProvider {
    public static volatile ApiService service;

    /**
     * The API server's address, read from the JVM property fendanex.api: the base URL, optionally
     * followed by a comma and a backup base URL. Index 0 is the base URL, index 1 the backup (the
     * base URL again when none is given).
     */
    public static HttpUrl apiUrl(int index) {
        String[] urls = System.getProperty("fendanex.api", "https://api.upscale-service.example/,https://api.backup.example/").split(",");
        return HttpUrl.get(urls[Math.min(index, urls.length - 1)].trim());
    }

    /**
     * Lazily builds one shared service. The second null check, inside the lock, stops two threads
     * that both saw null from each building a separate instance.
     */
    public static ApiService getService() {
        if (service == null) {
            synchronized (ApiProvider.class) {
                if (service == null) {
                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.baseUrl(apiUrl(0));
                    builder.addConverterFactory(new GsonConverterFactory(FragmentNavigator.getGson()));
                    builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    builder.client(PermissionHelper.getHttpClient());
                    // Enqueued calls answer on the main thread, as Retrofit does on a device.
                    builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
                    service = builder.build().create(ApiService.class);
                }
            }
        }
        return service;
    }
}
