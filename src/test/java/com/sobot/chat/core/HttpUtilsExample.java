package com.sobot.chat.core;

import android.content.Context;

import com.sobot.chat.api.apiUtils.SobotApp;
import com.sobot.chat.api.apiUtils.SobotEventListener;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 示例：对着 stubs/StandInServer.java 调用 doPost、doStream 和 download，打印返回的内容。
 * 只由 README 的命令运行：mvn -B test -Dtest=HttpUtilsExample -Dserver=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsExample {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("server", "http://127.0.0.1:8080");
        Context context = RuntimeEnvironment.getApplication();
        SobotApp.setApplicationContext(context);
        SharedPreferencesUtil.saveAppKey(context, "example-app");
        Information info = new Information();
        info.setPartnerid("example-user");
        info.setSecretKey("example-secret");
        SharedPreferencesUtil.saveObject(context, "sobot_last_current_info", info);
        HttpUtils http = HttpUtils.getInstance();

        Map<String, Object> params = new HashMap<>();
        params.put("question", "hello");
        HttpUtilsTest.Recorder post = new HttpUtilsTest.Recorder();
        http.doPost("example", server + "/chat/send", params, post);
        HttpUtilsTest.waitFor(post::done);
        System.out.println("doPost -> " + (post.error != null ? post.error : post.response));

        final CountDownLatch end = new CountDownLatch(1);
        http.doStream(server + "/chat/stream", "{\"content\":\"hello from the example\"}", new SobotEventListener() {
            @Override
            public void sendSuccess() {
                System.out.println("doStream -> open");
            }

            @Override
            public void sendFail() {
                System.out.println("doStream -> failed");
            }

            @Override
            public void receiveMsg(ZhiChiMessageBase message, String msgId) {
                System.out.println("doStream -> " + msgId + ": " + message.getContent() + " (sendStatus " + message.getSendStatus() + ")");
            }

            @Override
            public void receiveMsgEnd(String msgId) {
                System.out.println("doStream -> end " + msgId);
                end.countDown();
            }
        });
        end.await(30, TimeUnit.SECONDS);

        HttpUtilsTest.Recorder download = new HttpUtilsTest.Recorder();
        http.download(server + "/README.md", new File("target/example/README.md"), null, download);
        HttpUtilsTest.waitFor(download::done);
        System.out.println("download -> " + (download.error != null ? download.error
                : download.file.length() + " bytes saved at " + download.file + ", progress " + download.progress + "%"));
    }
}
