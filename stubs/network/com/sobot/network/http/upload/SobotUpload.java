/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.upload;

import com.sobot.network.http.SobotTask;
import com.sobot.network.http.request.RequestCall;

import java.util.concurrent.Executor;

/**
 * 上传任务队列
 */
public class SobotUpload {
    private static final Executor executor = SobotTask.newExecutor();

    public static SobotUploadTask request(String tag, RequestCall call) {
        return new SobotUploadTask(tag, call, executor);
    }
}
