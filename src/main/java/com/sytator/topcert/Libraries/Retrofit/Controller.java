package com.sytator.topcert.Libraries.Retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the one Api instance. The server's address is a setting: the system property api.base.url,
 * which points at this machine. Callbacks run on the main thread, as every screen expects.
 */
public class Controller {

    public static final String API_BASE_URL = System.getProperty("api.base.url", "http://localhost:8080/");

    private static Api api;

    public static synchronized Api getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
