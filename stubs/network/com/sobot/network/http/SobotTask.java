/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http;

import com.sobot.network.http.callback.Callback;
import com.sobot.network.http.request.RequestCall;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * 排队执行的上传、下载任务，优先级高的先执行，监听在主线程回调
 */
public abstract class SobotTask<T, S extends SobotTask<T, S>> implements Runnable, Comparable<SobotTask<?, ?>> {
    public final String tag;
    protected final RequestCall call;
    private final Executor executor;
    private final List<Callback<T>> listeners = new CopyOnWriteArrayList<>();
    private int priority;

    protected SobotTask(String tag, RequestCall call, Executor executor) {
        this.tag = tag;
        this.call = call;
        this.executor = executor;
    }

    /**
     * 任务队列：按优先级取出排队的任务
     */
    public static ThreadPoolExecutor newExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * 优先级，越大越先执行
     */
    public S priority(int priority) {
        this.priority = priority;
        return self();
    }

    /**
     * 注册监听
     */
    public S register(Callback<T> listener) {
        listeners.add(listener);
        return self();
    }

    /**
     * 加入任务队列
     */
    protected S enqueue() {
        executor.execute(this);
        return self();
    }

    @Override
    public void run() {
        call.executeOnCurrentThread(newCallback());
    }

    /**
     * 解析响应并转给监听的回调
     */
    protected abstract Callback<T> newCallback();

    protected void sendProgress(float progress) {
        for (Callback<T> listener : listeners) {
            listener.inProgress(progress);
        }
    }

    protected void sendError(Call call, Exception e) {
        for (Callback<T> listener : listeners) {
            listener.onError(call, e);
        }
    }

    protected void sendResponse(T response) {
        for (Callback<T> listener : listeners) {
            listener.onResponse(response);
        }
    }

    @Override
    public int compareTo(SobotTask<?, ?> other) {
        return Integer.compare(other.priority, priority);
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }
}
