package api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public abstract class ApiProvider {
    public static ApiService service;

    /**
     * Lazily builds one shared service. The second null check, inside the lock, stops two threads
     * that both saw null from each building a separate instance.
     */
    public static ApiService getService() {
        if (service == null) {
            synchronized (ApiProvider.class) {
                if (service == null) {
                    Retrofit.Builder retrofit = new Retrofit.Builder();
                    retrofit.baseUrl("https://api.upscale-service.example/");
                    retrofit.addConverterFactory(new JsonConverterFactory(FragmentNavigator.getGson()));
                    retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                    retrofit.client(HistoryScreen.getClient());
                    service = retrofit.build().create(ApiService.class);
                }
            }
        }
        return service;
    }
}
