/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调，在主线程执行
 */
public abstract class Callback<T> {

    /**
     * 上传进度，0~1
     */
    public void inProgress(float progress) {
    }

    /**
     * 在请求线程解析响应；只作监听时不用
     */
    public T parseNetworkResponse(Response response) throws Exception {
        return null;
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
