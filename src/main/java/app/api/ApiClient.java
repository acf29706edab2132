package app.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out one shared `Retrofit`, built on first request and then cached in the static `retrofit`
 * field.
 */
public class ApiClient {

    public static final String BASE_URL = System.getProperty("api.base.url", "https://www.clipforge.example/");
    public static Retrofit retrofit = null;


    /**
     * Every call after the first returns the cached instance, so changes to `BASE_URL` or the
     * factories only apply if `retrofit` is reset to null.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Retrofit builder: Gson converter on a default OkHttp client, callbacks on the main
            // looper as Android's platform default
            Gson gson = new Gson();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    }).build();
        }
        return retrofit;
    }
}
