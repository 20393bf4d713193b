/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.upload;

import com.sobot.network.http.SobotTask;
import com.sobot.network.http.callback.Callback;
import com.sobot.network.http.callback.StringCallback;
import com.sobot.network.http.request.RequestCall;

import java.util.concurrent.Executor;

import okhttp3.Call;

/**
 * 上传任务：监听收到上传进度、服务器的返回和失败
 */
public class SobotUploadTask extends SobotTask<String, SobotUploadTask> {
    public String tmpTag;
    public String filePath;

    SobotUploadTask(String tag, RequestCall call, Executor executor) {
        super(tag, call, executor);
    }

    public SobotUploadTask tmpTag(String tmpTag) {
        this.tmpTag = tmpTag;
        return this;
    }

    public SobotUploadTask filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /**
     * 开始上传
     */
    public SobotUploadTask start() {
        return enqueue();
    }

    @Override
    protected Callback<String> newCallback() {
        return new StringCallback() {
            @Override
            public void inProgress(float progress) {
                sendProgress(progress);
            }

            @Override
            public void onError(Call call, Exception e) {
                sendError(call, e);
            }

            @Override
            public void onResponse(String response) {
                sendResponse(response);
            }
        };
    }
}
