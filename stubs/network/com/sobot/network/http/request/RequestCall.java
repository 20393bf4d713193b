/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.request;

import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个可执行的请求，回调在主线程
 */
public class RequestCall {
    private final Request request;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    private Call newCall(Callback<?> callback) {
        Request toSend = request;
        if (callback != null && request.body() instanceof MultipartBody) {
            toSend = request.newBuilder().post(new CountingRequestBody(request.body(), callback)).build();
        }
        OkHttpClient shared = SobotOkHttpUtils.getInstance().getOkHttpClient();
        OkHttpClient client = shared.newBuilder()
                .readTimeout(readTimeOut > 0 ? readTimeOut : shared.readTimeoutMillis(), TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut > 0 ? writeTimeOut : shared.writeTimeoutMillis(), TimeUnit.MILLISECONDS)
                .connectTimeout(connTimeOut > 0 ? connTimeOut : shared.connectTimeoutMillis(), TimeUnit.MILLISECONDS)
                .build();
        return client.newCall(toSend);
    }

    /**
     * 同步执行
     */
    public Response execute() throws IOException {
        return newCall(null).execute();
    }

    /**
     * 异步执行
     */
    public <T> void execute(final Callback<T> callback) {
        newCall(callback).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                sendResponse(call, response, callback);
            }
        });
    }

    /**
     * 在当前线程执行（任务队列用），回调仍在主线程
     */
    public <T> void executeOnCurrentThread(Callback<T> callback) {
        Call call = newCall(callback);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            sendError(call, e, callback);
            return;
        }
        sendResponse(call, response, callback);
    }

    private static <T> void sendResponse(Call call, Response response, final Callback<T> callback) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("request failed, response's code is : " + response.code());
            }
            final T result = callback.parseNetworkResponse(response);
            SobotOkHttpUtils.getInstance().deliver(() -> callback.onResponse(result));
        } catch (Exception e) {
            sendError(call, e, callback);
        } finally {
            response.close();
        }
    }

    private static void sendError(final Call call, final Exception e, final Callback<?> callback) {
        SobotOkHttpUtils.getInstance().deliver(() -> callback.onError(call, e));
    }
}
