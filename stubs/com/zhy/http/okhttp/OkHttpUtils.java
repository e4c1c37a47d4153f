/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: only the members the
 * app calls. Requests go through OkHttp 3; results reach the Callback on the main looper.
 * Setting: the system property "virus.api.base" (e.g. http://127.0.0.1:8080), when set, sends every
 * request to that scheme://host:port, keeping the request's path.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    public static final String BASE_PROPERTY = "virus.api.base";

    private static OkHttpClient client;

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    /** The url, moved to the scheme, host and port of the "virus.api.base" property when set. */
    public static HttpUrl resolve(String url) {
        HttpUrl target = HttpUrl.get(url);
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            return target;
        }
        HttpUrl to = HttpUrl.get(base);
        return target.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }
}
