package com.ixdafen.rxdrone.util;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HTTP requests to the device through one shared OkHttp client.
 */
public final class HttpHelper {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private HttpHelper() {
    }

    /**
     * Sends a GET on OkHttp's threads; the callback runs there too.
     */
    public static void enqueueGet(String url, Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
