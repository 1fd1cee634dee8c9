/*
 * Builds a new Retrofit for the place search API on every call, so a changed URL property applies
 * to the next client. Request and response bodies are written and read as JSON by Gson.
 */
package com.beldalia.mapradius.api.client;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the client of the place search API
 */

public class ApiClient {

    /**
     * The URL must end in a slash, or Retrofit's baseUrl throws.
     */
    public static Retrofit getRetrofit() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callbacks run on the main thread, as Retrofit does on a device
        return new Retrofit.Builder()
                // The API's address, set with -Dmapradius.api.url=...
                .baseUrl(System.getProperty("mapradius.api.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
