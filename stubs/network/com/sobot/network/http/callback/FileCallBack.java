/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.callback;

import com.sobot.network.http.SobotOkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 把响应体写到文件
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFilePath;

    /**
     * @param destFilePath 文件路径
     */
    public FileCallBack(String destFilePath) {
        this.destFilePath = destFilePath;
    }

    /**
     * 下载进度
     *
     * @param progress 0~1
     * @param total    文件大小
     */
    public void inProgress(float progress, long total) {
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File file = new File(destFilePath);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        final long total = response.body().contentLength();
        long sum = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    SobotOkHttpUtils.getInstance().deliver(() -> inProgress(progress, total));
                }
            }
        }
        return file;
    }
}
