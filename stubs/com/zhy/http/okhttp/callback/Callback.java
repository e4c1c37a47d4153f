/*
 * Stand-in for okhttputils' Callback (see com.zhy.http.okhttp.OkHttpUtils): parseNetworkResponse
 * runs on OkHttp's thread; onResponse, onError and inProgress come on the main looper.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Upload progress, 0..1, while the request body is written. */
    public void inProgress(float progress) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
