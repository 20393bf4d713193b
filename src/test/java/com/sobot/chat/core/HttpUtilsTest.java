package com.sobot.chat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sobot.chat.api.apiUtils.SobotApp;
import com.sobot.chat.api.apiUtils.SobotEventListener;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.utils.SharedPreferencesUtil;
import com.sobot.network.http.callback.Callback;
import com.sobot.network.http.callback.StringCallback;
import com.sobot.network.http.download.SobotDownloadTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private final HttpUtils http = HttpUtils.getInstance();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        SobotApp.setApplicationContext(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "u1");
        return params;
    }

    /** 让主线程的回调执行，直到 done */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static class Recorder implements HttpUtils.ResponseCallBack, HttpUtils.FileCallBack {
        volatile String response;
        volatile File file;
        volatile Exception error;
        int code;
        int progress;

        @Override
        public void onProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public void inProgress(int progress) {
            this.progress = progress;
        }

        @Override
        public void onError(Exception e, String msg, int code) {
            this.error = e;
            this.code = code;
        }

        @Override
        public void onResponse(String response) {
            this.response = response;
        }

        @Override
        public void onResponse(File response) {
            this.file = response;
        }

        boolean done() {
            return response != null || file != null || error != null;
        }
    }

    @Test
    public void doPostSyncSendsSignedCommonHeadersAndReturnsTheAnswer() throws Exception {
        SharedPreferencesUtil.saveAppKey(context, "app-1");
        SharedPreferencesUtil.saveStringData(context, "SOBOT_INIT_LANGUAGE", "en");
        Information info = new Information();
        info.setPartnerid("user 1");
        info.setSecretKey("s3cret");
        SharedPreferencesUtil.saveObject(context, "sobot_last_current_info", info);
        server.enqueue(new MockResponse().setBody("sync-answer"));

        Response response = http.doPostSync("t", url("/chat/sync"), params());
        assertEquals("sync-answer", response.body().string());

        RecordedRequest request = server.takeRequest();
        assertEquals("2", request.getHeader("from"));
        assertEquals("4.2.4.5", request.getHeader("version"));
        assertEquals("app-1", request.getHeader("appId"));
        assertEquals("user+1", request.getHeader("partnerId"));
        assertEquals("en", request.getHeader("locale"));
        assertEquals("en", request.getHeader("language"));
        String createTime = request.getHeader("createTime");
        assertEquals(HttpUtils.encode("app-1" + "user+1" + createTime + "s3cret"), request.getHeader("sign"));
        assertEquals("uid=u1&from=2&version=4.2.4.5", request.getBody().readUtf8());
    }

    @Test
    public void withoutContextTheHeadersFallBackToRandomIdsAndNoSign() throws Exception {
        SobotApp.setApplicationContext(null);
        server.enqueue(new MockResponse().setBody("ok"));

        http.doPostSync("t", url("/chat/sync"), null).close();

        RecordedRequest request = server.takeRequest();
        String uuid = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
        assertTrue(request.getHeader("appId").matches(uuid));
        assertTrue(request.getHeader("partnerId").matches(uuid));
        assertEquals("zh", request.getHeader("language"));
        assertEquals("", request.getHeader("sign"));
    }

    @Test
    public void encodeAndMap2Json() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HttpUtils.encode("abc"));
        assertEquals("", HttpUtils.map2Json(null));
        assertEquals("", HttpUtils.map2Json(new HashMap<String, Object>()));
        assertEquals("u1", new JSONObject(HttpUtils.map2Json(params())).getString("uid"));
    }

    @Test
    public void doPostAnswersAndFailures() throws Exception {
        server.enqueue(new MockResponse().setBody("posted"));
        Recorder ok = new Recorder();
        http.doPost("t", url("/chat/post"), params(), ok);
        waitFor(ok::done);
        assertEquals("posted", ok.response);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("2", request.getHeader("from"));
        assertEquals("uid=u1&from=2&version=4.2.4.5", request.getBody().readUtf8());

        server.enqueue(new MockResponse().setResponseCode(500));
        Recorder failed = new Recorder();
        http.doPost("t", 30, url("/chat/post"), params(), failed);
        waitFor(failed::done);
        assertNotNull(failed.error);
        assertNull(failed.response);
        assertEquals(-1, failed.code);
    }

    @Test
    public void doGetSendsTheParamsInTheQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        Recorder recorder = new Recorder();
        http.doGet("t", url("/chat/get"), params(), recorder);
        waitFor(recorder::done);
        assertEquals("got", recorder.response);
        assertEquals("/chat/get?uid=u1&from=2&version=4.2.4.5", server.takeRequest().getPath());
    }

    @Test
    public void doPostByJsonSendsAJsonBody() throws Exception {
        server.enqueue(new MockResponse().setBody("json"));
        Recorder recorder = new Recorder();
        http.doPostByJson("t", url("/chat/json"), params(), recorder);
        waitFor(recorder::done);
        assertEquals("json", recorder.response);
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("u1", body.getString("uid"));
        assertEquals("2", body.getString("from"));
        assertEquals("4.2.4.5", body.getString("version"));
    }

    @Test
    public void downloadSavesTheServedBytes() throws Exception {
        server.enqueue(new MockResponse().setBody("file-bytes"));
        File dest = new File(folder.getRoot(), "sub/a.txt");
        Recorder recorder = new Recorder();
        http.download(url("/file/a.txt"), dest, null, recorder);
        waitFor(recorder::done);
        assertEquals(dest.getAbsolutePath(), recorder.file.getAbsolutePath());
        assertEquals("file-bytes", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        assertEquals(100, recorder.progress);

        http.download("", dest, null, recorder);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void uploadFileSendsAMultipartForm() throws Exception {
        File file = folder.newFile("up.txt");
        Files.write(file.toPath(), "upload-bytes".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("uploaded"));
        Recorder recorder = new Recorder();
        http.uploadFile("t", url("/chat/upload"), params(), file.getPath(), recorder);
        waitFor(recorder::done);
        assertEquals("uploaded", recorder.response);
        assertEquals(100, recorder.progress);
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"up.txt\""));
        assertTrue(body.contains("upload-bytes"));
        assertTrue(body.contains("name=\"uid\""));
    }

    @Test
    public void cancelTagEndsAnUnansweredPost() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Recorder recorder = new Recorder();
        http.doPost("cancel-me", url("/chat/post"), params(), recorder);
        server.takeRequest();
        http.cancelTag("cancel-me");
        waitFor(recorder::done);
        assertNotNull(recorder.error);
        assertEquals(-1, recorder.code);
    }

    @Test
    public void addUploadFileTaskUploadsTheFileAndTheSnapshot() throws Exception {
        File file = folder.newFile("video.mp4");
        File snapshot = folder.newFile("snap.jpg");
        server.enqueue(new MockResponse().setBody("task-uploaded"));
        final String[] answer = new String[1];
        http.addUploadFileTask("task", url("/chat/upload"), params(), file.getPath(), snapshot.getPath())
                .register(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        answer[0] = "error " + e;
                    }

                    @Override
                    public void onResponse(String response) {
                        answer[0] = response;
                    }
                });
        waitFor(() -> answer[0] != null);
        assertEquals("task-uploaded", answer[0]);
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"video.mp4\""));
        assertTrue(body.contains("name=\"imageFile\"; filename=\"snap.jpg\""));
        assertTrue(body.contains("name=\"uid\""));
        assertEquals("2", request.getHeader("from"));
    }

    @Test
    public void addDownloadFileTaskSavesTheFile() throws Exception {
        server.enqueue(new MockResponse().setBody("task-bytes"));
        File dest = new File(folder.getRoot(), "task.bin");
        final Object[] answer = new Object[1];
        SobotDownloadTask task = http.addDownloadFileTask("task", url("/file/task.bin"), dest.getPath(), params());
        task.register(new Callback<File>() {
            @Override
            public void onError(Call call, Exception e) {
                answer[0] = e;
            }

            @Override
            public void onResponse(File response) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);
        assertEquals(dest.getPath(), ((File) answer[0]).getPath());
        assertEquals("task-bytes", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        assertEquals("/file/task.bin?uid=u1&from=2&version=4.2.4.5", server.takeRequest().getPath());

        assertNull(http.addDownloadFileTask("task", "", dest.getPath(), params()));
    }

    static class StreamRecorder implements SobotEventListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch end = new CountDownLatch(1);

        @Override
        public void sendSuccess() {
            events.add("success");
        }

        @Override
        public void sendFail() {
            events.add("fail");
        }

        @Override
        public void receiveMsg(ZhiChiMessageBase message, String msgId) {
            events.add(message.getId() + ":" + message.getContent() + ":" + message.getSendStatus() + " -> " + msgId);
        }

        @Override
        public void receiveMsgEnd(String msgId) {
            events.add("end " + msgId);
            end.countDown();
        }
    }

    @Test
    public void doStreamHandsOnEachMessage() throws Exception {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream").setBody(
                "data: {\"msgId\":\"m1\",\"content\":\"think\",\"sendStatus\":\"1\"}"
                        + "data:{\"msgId\":\"m2\",\"content\":\"more\",\"sendStatus\":\"1\"}\n\n"
                        + "data: {\"msgId\":\"m3\",\"content\":\"Hi\",\"sendStatus\":\"0\"}\n\n"
                        + "data: {\"msgId\":\"m3\",\"content\":\"\",\"sendStatus\":\"2\"}\n\n"));
        StreamRecorder recorder = new StreamRecorder();
        http.doStream(url("/chat/stream"), "{\"q\":\"hi\"}", recorder);
        assertTrue(recorder.end.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("success", "m1:think:1 -> aiagent", "m2:more:1 -> m2", "m3:Hi:0 -> m3",
                "m3:Hi:2 -> m3", "end m3"), recorder.events);
        RecordedRequest request = server.takeRequest();
        assertEquals("text/event-stream", request.getHeader("Accept"));
        assertEquals("{\"q\":\"hi\"}", request.getBody().readUtf8());

        server.enqueue(new MockResponse().setResponseCode(500));
        StreamRecorder failed = new StreamRecorder();
        http.doStream(url("/chat/stream"), "{}", failed);
        assertTrue(failed.end.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("fail", "end null"), failed.events);
    }
}
