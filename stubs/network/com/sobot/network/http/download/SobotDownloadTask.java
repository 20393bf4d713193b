/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.download;

import com.sobot.network.http.SobotTask;
import com.sobot.network.http.callback.Callback;
import com.sobot.network.http.callback.FileCallBack;
import com.sobot.network.http.request.RequestCall;

import java.io.File;
import java.util.concurrent.Executor;

import okhttp3.Call;

/**
 * 下载任务：把文件存到 fileName，监听收到进度、文件和失败
 */
public class SobotDownloadTask extends SobotTask<File, SobotDownloadTask> {
    public String fileName;

    SobotDownloadTask(String tag, RequestCall call, Executor executor) {
        super(tag, call, executor);
    }

    /**
     * @param fileName 文件路径，绝对路径
     */
    public SobotDownloadTask fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * 开始下载
     */
    public SobotDownloadTask save() {
        return enqueue();
    }

    @Override
    protected Callback<File> newCallback() {
        return new FileCallBack(fileName) {
            @Override
            public void inProgress(float progress, long total) {
                sendProgress(progress);
            }

            @Override
            public void onError(Call call, Exception e) {
                sendError(call, e);
            }

            @Override
            public void onResponse(File response) {
                sendResponse(response);
            }
        };
    }
}
