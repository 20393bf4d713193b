/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http;

import android.os.Handler;
import android.os.Looper;

import com.sobot.network.http.builder.GetBuilder;
import com.sobot.network.http.builder.PostFormBuilder;
import com.sobot.network.http.builder.PostStringBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class SobotOkHttpUtils {
    private static volatile SobotOkHttpUtils instance;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    private SobotOkHttpUtils() {
    }

    public static SobotOkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (SobotOkHttpUtils.class) {
                if (instance == null) {
                    instance = new SobotOkHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 共用的 OkHttpClient
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 在主线程执行
     */
    public void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * 取消请求标志为 tag 的排队中和执行中的请求
     */
    public void cancelTag(Object tag) {
        Dispatcher dispatcher = okHttpClient.dispatcher();
        List<Call> calls = new ArrayList<>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
