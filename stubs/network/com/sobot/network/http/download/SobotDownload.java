/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.download;

import com.sobot.network.http.SobotTask;
import com.sobot.network.http.request.RequestCall;

import java.util.concurrent.Executor;

/**
 * 下载任务队列
 */
public class SobotDownload {
    private static final Executor executor = SobotTask.newExecutor();

    public static SobotDownloadTask request(String tag, RequestCall call) {
        return new SobotDownloadTask(tag, call, executor);
    }
}
