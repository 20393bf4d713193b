/*
 * Builds and sends HTTP requests through the SobotOkHttpUtils wrapper and through an OkHttp
 * server-sent-event stream, stamping every request with the same identity and signature headers.
 * Each public method repeats one preparation sequence. It reads the saved language, the app key
 * and the last stored Information from SharedPreferencesUtil, fills a missing app id or partner id
 * with a random UUID, URL-encodes the partner id, then computes a sign from those values and a
 * millisecond timestamp. The request is then built with from and version as both parameters and
 * headers and given method-specific timeouts. It is either run asynchronously with results
 * forwarded to ResponseCallBack, FileCallBack or SobotEventListener, returned unexecuted, or
 * handed to the upload and download task queues. The class keeps no per-request state in fields.
 */
package com.sobot.chat.core;

import android.text.TextUtils;

import com.sobot.chat.api.apiUtils.GsonUtil;
import com.sobot.chat.api.apiUtils.SobotApp;
import com.sobot.chat.api.apiUtils.SobotEventListener;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.api.model.ZhiChiMessageBase;
import com.sobot.chat.utils.LogUtils;
import com.sobot.chat.utils.SharedPreferencesUtil;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.builder.PostFormBuilder;
import com.sobot.network.http.callback.StringCallback;
import com.sobot.network.http.download.SobotDownload;
import com.sobot.network.http.download.SobotDownloadTask;
import com.sobot.network.http.request.RequestCall;
import com.sobot.network.http.upload.SobotUpload;
import com.sobot.network.http.upload.SobotUploadTask;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

import org.json.JSONObject;

/**
 * Every per-call value is recomputed inside each method, so one shared instance can serve all
 * callers without carrying data between requests.
 */
public class HttpUtils {
    /**
     * Lazily created shared instance; the private constructor below keeps other classes from
     * creating more.
     */
    private static HttpUtils client = null;

    private HttpUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HttpUtils getInstance() {
        if (client == null) {
            client = new HttpUtils();
        }
        return client;
    }

    /**
     * 请求接口
     *
     * @param tag      请求标志
     * @param url      请求URL
     * @param params   请求参数
     * @param callback 请求回调
     */
    public void doPost(Object tag, String url, Map<String, Object> params, final ResponseCallBack callback) {
        // Delegates with 10 seconds, which is also the smallest timeout the other overload will
        // accept.
        doPost(tag, 10, url, params, callback);
    }

    /**
     * 请求接口
     *
     * @param tag      请求标志
     * @param timeout  超时时间
     * @param url      请求URL
     * @param params   请求参数
     * @param callback 请求回调
     */
    public void doPost(Object tag, final int timeout, String url, Map<String, Object> params, final ResponseCallBack callback) {
        // Millisecond timestamp as a string; it is sent as the createTime header and is also
        // folded into the sign, so both must come from this one value.
        String createTime = System.currentTimeMillis() + "";
        // The version and from values are fixed literals; each is sent both as a form parameter
        // and as a header.
        String version = "4.2.4.5";
        String from = "2";
        String appId = "";
        String partnerId = "";
        Information lastInfo = null;
        // Saved interface language, defaulting to zh when none is stored; the same value fills
        // both the locale and language headers.
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        // Any exception in this lookup is swallowed, leaving whatever values were already set, so
        // the request is still sent.
        try {
            if (SobotApp.getApplicationContext() != null) {
                appId = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                // The last stored Information supplies the partner id here and, in the sign step,
                // the optional secret key.
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }

            // A missing app key or partner id is replaced with a fresh random UUID, so unless an
            // earlier step threw, these headers are not empty but change from call to call.
            if (TextUtils.isEmpty(appId)) {
                appId = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            // The partner id is encoded before signing, so the sign covers the encoded form that
            // goes into the header; a UUID holds only hex digits and hyphens and passes through
            // unchanged.
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }

        String signKey = "";
        // When the stored Information has a non-empty secret key, the sign comes from getKey
        // below; otherwise SobotUtil.getKey computes it. If an UnsatisfiedLinkError is thrown, the
        // request still goes out with the sign at its initial empty value.
        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), appId, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(appId, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }
        // Last path segment of the URL, used only to label the response log; for a/b/init it is
        // init, and a URL with no slash yields the whole string because lastIndexOf returns -1.
        final String apiName = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.i("请求URL: --> " + url);
        // Caller params and the base from/version fields are posted together as form fields. Each
        // of the read, write and connect timeouts is the larger of the requested seconds and 10,
        // in milliseconds: timeout 5 gives 10000 ms, timeout 30 gives 30000 ms.
        LogUtils.i("请求参数: --> " + params);
        // 为post加入必须请求的基本参数
        SobotOkHttpUtils.post()
                .tag(tag)
                .url(url)
                .params(params)
                .addParams("from", from)
                .addParams("version", version)
                .addHeader("from", from)
                .addHeader("version", version)
                .addHeader("appId", appId)
                .addHeader("partnerId", partnerId)
                .addHeader("createTime", createTime)
                .addHeader("sign", signKey)
                .addHeader("locale", language)
                .addHeader("language", language)
                .build()
                .readTimeOut((timeout > 10 ? timeout : 10) * 1000)
                .writeTimeOut((timeout > 10 ? timeout : 10) * 1000)
                .connTimeOut((timeout > 10 ? timeout : 10) * 1000)
                .execute(new StringCallback() {
                    // Transport failures are logged and reported with the call's text as the
                    // message and -1 as the code; no HTTP status is passed on.
                    @Override
                    public void onError(Call call, Exception e) {

                        LogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);

                    }

                    @Override
                    public void onResponse(String response) {
                        // The raw body string is logged under the API name and handed to the
                        // caller unparsed.
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        LogUtils.i(apiName + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }


    /**
     * 请求接口
     *
     * @param url      请求URL
     * @param params   请求参数
     * @param listener 请求回调
     */
    public void doStream(String url, String params, final SobotEventListener listener) {
        // Prepares the same timestamp, identity values and sign as doPost, with the same fallbacks
        // for a missing app key, partner id or secret key.
        String createTime = "" + System.currentTimeMillis();
        String signKey = "";
        String version = "4.2.4.5";
        String from = "2";
        String appId = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        try {
            if (SobotApp.getApplicationContext() != null) {
                appId = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }

            if (TextUtils.isEmpty(appId)) {
                appId = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }

        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), appId, from, createTime, partnerId, version);
            } else {
                // The sign must exist before the request headers are built, because the Request
                // below is immutable once built.
                signKey = SobotUtil.getKey(appId, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }

        // 创建OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) // 连接超时
                .readTimeout(60, TimeUnit.MINUTES) // 读取超时
                .build();

        // The client above connects within 10 s but allows 60 minutes between reads, so a slow
        // answer stream stays open. The caller's params string is sent verbatim as the JSON body.
        MediaType textType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(textType, params);
        // 创建请求
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Accept", "text/event-stream")
                .addHeader("from", from)
                .addHeader("version", version)
                .addHeader("appId", appId)
                .addHeader("partnerId", partnerId)
                .addHeader("createTime", createTime)
                .addHeader("sign", signKey)
                .addHeader("locale", language)
                .addHeader("language", language)
                .post(body);

        // The Accept header asks for text/event-stream; the identity and sign headers match those
        // of the form requests.
        Request request = builder.build();
        LogUtils.d(url + ",======header====" + request.headers().toString() + ",===" + params);
        // 创建一个连接并异步执行
        RealEventSource eventSource = new RealEventSource(request, new EventSourceListener() {

            // Per-stream state shared by the callbacks: the most recent message whose status was
            // not 2, and its id. These are used to emit a completion copy and the end signal.
            private ZhiChiMessageBase lastMessage;
            private String lastMsgId;


            @Override
            public void onOpen(EventSource eventSource, Response response) {
                // Opening the stream is reported as a successful send before any message arrives.
                super.onOpen(eventSource, response);
                LogUtils.d(",======大模型通道开启");
                listener.sendSuccess();
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                // One event's data may hold several chunks, each introduced by data:. It is split
                // on that marker and every non-blank, trimmed piece is parsed on its own; pieces
                // that do not parse to a message are skipped.
                super.onEvent(eventSource, id, type, data);
                LogUtils.i("原始数据：\n" + data);
                if (!TextUtils.isEmpty(data)) {
                    // thinkCount is local, so it restarts at zero for every event and counts only
                    // status-1 messages within this event.
                    int thinkCount = 0;
                    String[] streams = data.split("data:");
                    for (String stream : streams) {
                        stream = stream.trim();
                        if (!TextUtils.isEmpty(stream)) {
                            ZhiChiMessageBase message = GsonUtil.dataToZhiChiMessageBase(stream);
                            if (message != null) {
                                String msgId = message.getMsgId();
                                // The message id is copied into id so listeners can match later
                                // updates of the same message.
                                message.setId(msgId);


                                // Missing content, or the literal text null, becomes an empty
                                // string before delivery.
                                if (message.getContent() == null || message.getContent().equals("null")) {
                                    message.setContent("");
                                }
                                // A status-2 message is not forwarded itself. Instead the previous
                                // non-2 message is re-sent with its status set to 2, under its own
                                // id; if no such message exists yet, nothing is sent.
                                if ("2".equals(message.getSendStatus())) {

                                    if (lastMessage != null) {
                                        // 设置完成状态
                                        lastMessage.setSendStatus("2");
                                        listener.receiveMsg(lastMessage, lastMsgId);
                                    }

                                } else {
                                    // Every other status becomes the new last message before
                                    // delivery, so lastMsgId and msgId are equal below.
                                    lastMsgId = msgId;
                                    lastMessage = message;

                                    if("1".equals( message.getSendStatus())){
                                        thinkCount++;
                                    }
                                    // While exactly one status-1 message has been counted in this
                                    // event, deliveries use aiagent as the id argument. Example: a
                                    // status-1 message, then a message with another non-2 status,
                                    // then a second status-1 message are delivered with aiagent,
                                    // aiagent, then the message id. Messages before the first
                                    // status-1 one also use their message id.
                                    if(thinkCount == 1){
                                        listener.receiveMsg(message, "aiagent");
                                    }else{
                                        listener.receiveMsg(message, lastMsgId);
                                    }

                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onClosed(EventSource eventSource) {
                super.onClosed(eventSource);
                LogUtils.d(",======大模型通道关闭");
                // A normal close sends the end signal with the last tracked id, which is null if
                // no non-2 message arrived.
                listener.receiveMsgEnd(lastMsgId);

            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                super.onFailure(eventSource, t, response);
                LogUtils.d(",======大模型通道链接失败");
                // A failed or dropped connection reports a send failure and then still sends the
                // end signal, so listeners see the stream end on both the close and the failure
                // path.
                listener.sendFail();
                listener.receiveMsgEnd(lastMsgId);

            }
        });

        // connect starts the call asynchronously; this method returns at once and every result
        // arrives through the listener callbacks above.
        eventSource.connect(okHttpClient);

    }


    /**
     * Sends a GET with the same identity and sign headers. Caller params plus from and version
     * become query parameters, and all three timeouts are fixed at 10 s whatever the caller needs.
     */
    public void doGet(Object tag, String url, Map<String, Object> params, final ResponseCallBack callback) {
        String version = "4.2.4.5";
        String from = "2";
        String app_id = "";
        String createTime = System.currentTimeMillis() + "";
        String signKey = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        // Same lookup and fallbacks as doPost: stored app key and partner id, random UUIDs when
        // either is missing, partner id URL-encoded.
        try {
            if (SobotApp.getApplicationContext() != null) {
                app_id = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }
            if (TextUtils.isEmpty(app_id)) {
                app_id = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }

        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), app_id, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(app_id, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {

        }
        final String apiName = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.i("请求URL: --> " + url);
        LogUtils.i("请求参数: --> " + params);
        // This log line prints every header value, including the sign.
        LogUtils.i("请求头: --> from=" + from + ",version=" + version + ",appId=" + app_id + ",createTime=" + createTime + ",sign=" + signKey + ",locale=" + language);
        SobotOkHttpUtils.get()
                .tag(tag)
                .url(url)
                .params(params)
                .addParams("from", from)
                .addParams("version", version)
                .addHeader("from", from)
                .addHeader("version", version)
                .addHeader("appId", app_id)
                .addHeader("partnerId", partnerId)
                .addHeader("createTime", createTime)
                .addHeader("sign", signKey)
                .addHeader("locale", language)
                .addHeader("language", language)
                .build().readTimeOut(10 * 1000)
                .writeTimeOut(10 * 1000)
                .connTimeOut(10 * 1000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // The error log is prefixed with the API name derived above; the callback
                        // receives the call text and -1, as in doPost.
                        LogUtils.i(apiName + "============" + call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        LogUtils.i(apiName + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Posts params as one JSON body instead of form fields, with fixed 30 s timeouts and the same
     * identity and sign headers.
     */
    public void doPostByJson(Object tag, String url, Map<String, Object> params, final ResponseCallBack callback) {
        String version = "4.2.4.5";
        String appId = "";
        String from = "2";
        String createTime = System.currentTimeMillis() + "";
        String signKey = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        try {
            if (SobotApp.getApplicationContext() != null) {
                appId = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }
            if (TextUtils.isEmpty(appId)) {
                appId = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }
        // The sign is computed from the same values as the other methods; the JSON body is not
        // part of it.
        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), appId, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(appId, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }
        final String apiName = url.substring(url.lastIndexOf("/") + 1);
        LogUtils.i("请求URL: --> " + url);
        LogUtils.i(url + " 请求参数: --> " + params);

        // from and version are written into the caller's own map, so that map is changed after the
        // call; they are added after the parameter log above, so that log omits them. With null
        // params nothing is added and map2Json yields an empty body.
        if (params != null) {
            params.put("from", from);
            params.put("version", version);
        }

        SobotOkHttpUtils.postString()
                .tag(tag)
                .url(url)
                .addHeader("from", from)
                .addHeader("version", version)
                .addHeader("appId", appId)
                .addHeader("partnerId", partnerId)
                .addHeader("createTime", createTime)
                .addHeader("sign", signKey)
                .addHeader("locale", language)
                .addHeader("language", language)
                .mediaType(MediaType.parse("application/json"))
                .content(map2Json(params))
                .build()
                .readTimeOut(30000)
                .writeTimeOut(30000)
                .connTimeOut(30000)
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(String response) {
                        // The response string is passed on unparsed after logging under the API
                        // name.
                        handleResult(response);
                    }

                    public void handleResult(String response) {
                        LogUtils.i(apiName + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });

    }

    /**
     * 下载文件
     *
     * @param url        下载文件的url
     * @param destFile   下载路径
     * @param requestMap 请求参数
     * @param callBack   请求回调
     */
    public void download(String url, final File destFile, Map<String, String> requestMap,
                         final FileCallBack callBack) {
        // An empty URL only logs and returns. Neither callback method is invoked, so the caller
        // receives no error.
        if (TextUtils.isEmpty(url)) {
            LogUtils.i("下载地址不能为空");
            return;
        } else {
            LogUtils.i("下载地址：" + url);
        }
        String version = "4.2.4.5";
        String from = "2";
        String app_id = "";
        String createTime = System.currentTimeMillis() + "";
        String signKey = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        // Same identity lookup and fallbacks as doPost, performed only after the URL check.
        try {
            if (SobotApp.getApplicationContext() != null) {
                app_id = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }
            if (TextUtils.isEmpty(app_id)) {
                app_id = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }
        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), app_id, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(app_id, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }
        // The GET carries only from and version as parameters, uses 30 s timeouts and writes the
        // body to destFile's absolute path.
        SobotOkHttpUtils.get()
                .url(url)
                .addParams("from", from)
                .addParams("version", version)
                .addHeader("from", from)
                .addHeader("version", version)
                .addHeader("appId", app_id)
                .addHeader("partnerId", partnerId)
                .addHeader("createTime", createTime)
                .addHeader("sign", signKey)
                .addHeader("locale", language)
                .addHeader("language", language)
                .build()
                .connTimeOut(30000).readTimeOut(30000).writeTimeOut(30000)
                .execute(new com.sobot.network.http.callback.FileCallBack(
                        destFile.getAbsolutePath()) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Failures reach the caller with the call text and -1, matching the
                        // string-based methods.
                        callBack.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(File response) {
                        handleFile(response);
                    }

                    public void handleFile(File file) {
                        callBack.onResponse(file);
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // Progress from 0 to 1 is scaled to a whole percentage by truncation, so
                        // 0.456 becomes 45 and only a full 1.0 gives 100.
                        callBack.inProgress((int) (100 * progress));
                    }
                });
    }

    /**
     * 上传文件
     *
     * @param tag      请求标志
     * @param url      请求URL
     * @param params   请求参数
     * @param fileUrl  上传文件的路径
     * @param callBack 回调
     */
    public void uploadFile(Object tag, String url, Map<String, Object> params, String fileUrl,
                           final ResponseCallBack callBack) {
        // The file part is added before anything else, and only when the path names an existing
        // regular file; otherwise the form is sent without a file part.
        PostFormBuilder postFormBuilder = SobotOkHttpUtils.post();
        if (!TextUtils.isEmpty(fileUrl)) {
            File file = new File(fileUrl);
            if (file.exists() && file.isFile()) {
                postFormBuilder.addFile("file", file.getName(), file);
            }
        }

        String version = "4.2.4.5";
        String from = "2";
        String app_id = "";
        String createTime = System.currentTimeMillis() + "";
        String signKey = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        try {
            if (SobotApp.getApplicationContext() != null) {
                app_id = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }
            if (TextUtils.isEmpty(app_id)) {
                app_id = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }
        // Sign selection is the same as in doPost: this class's MD5 when a secret key is stored,
        // otherwise SobotUtil.getKey.
        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), app_id, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(app_id, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }
        // All three timeouts are 60 s. The tag set here is the object cancelTag must receive to
        // cancel this upload.
        postFormBuilder.url(url).params(params).tag(tag).addParams("from", from)
                .addParams("version", version).addHeader("from", from)
                .addHeader("version", version).addHeader("appId", app_id).addHeader("partnerId", partnerId).addHeader("createTime", createTime)
                .addHeader("sign", signKey).addHeader("locale", language)
                .addHeader("language", language)
                .build().
                connTimeOut(60000).readTimeOut(60000).writeTimeOut(60000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                callBack.onError(e, call.toString(), -1);
            }

            @Override
            public void onResponse(String response) {
                handleResult(response);
            }

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);
                // Upload progress is forwarded as a truncated percentage; this is the only place
                // in the class that calls onProgress.
                callBack.onProgress((int) (100 * progress));
            }

            public void handleResult(String response) {
                // The server reply is passed on as the raw string, with no logging on this path.
                callBack.onResponse(response);
            }
        });
    }

    /**
     * 添加上传文件的任务
     *
     * @param tag        请求标志
     * @param url        请求URL
     * @param params     请求参数
     * @param fileUrl    上传文件的路径
     * @param fileParams 图片快照的路径
     */
    public SobotUploadTask addUploadFileTask(String tag, String url, Map<String, Object> params, String fileUrl, String fileParams) {
        LogUtils.i("上传文件 请求URL: --> " + url);
        LogUtils.i("上传文件 请求参数: --> " + params);
        LogUtils.i("上传文件 文件地址: --> " + fileUrl);
        LogUtils.i("上传文件 图片快照: --> " + fileParams);

        // Unlike uploadFile, each file part is added whenever its path is non-empty, with no
        // existence check; the main file goes under the file field and the snapshot under
        // imageFile.
        PostFormBuilder postFormBuilder = SobotOkHttpUtils.post();
        if (!TextUtils.isEmpty(fileUrl)) {
            File file = new File(fileUrl);
            postFormBuilder.addFile("file", file.getName(), file);
        }
        if (!TextUtils.isEmpty(fileParams)) {
            File file = new File(fileParams);
            postFormBuilder.addFile("imageFile", file.getName(), file);
        }
        String version = "4.2.4.5";
        String from = "2";
        String app_id = "";
        String createTime = System.currentTimeMillis() + "";
        String signKey = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        // Same identity lookup and fallbacks as the other methods; the sign uses the stored secret
        // key when there is one.
        try {
            if (SobotApp.getApplicationContext() != null) {
                app_id = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }
            if (TextUtils.isEmpty(app_id)) {
                app_id = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }
        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), app_id, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(app_id, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }

        // The request is configured with 60 s timeouts but not executed here; it is handed to
        // SobotUpload below.
        RequestCall call = postFormBuilder.url(url).params(params).addParams("from", from)
                .addParams("version", version).addHeader("from", from)
                .addHeader("version", version).addHeader("appId", app_id).addHeader("partnerId", partnerId).addHeader("createTime", createTime)
                .addHeader("sign", signKey).addHeader("locale", language)
                .addHeader("language", language)
                .build().connTimeOut(60000).readTimeOut(60000).writeTimeOut(60000);
        // The priority is a random value from 0 to 99, so it differs per task and does not depend
        // on any caller input.
        Random random = new Random();
        // The same tag is passed both as the task key and as tmpTag, and filePath records the main
        // file path; the returned task is whatever start() yields.
        return SobotUpload.request(tag, call)
                .priority(random.nextInt(100))
                .tmpTag(tag)
                .filePath(fileUrl)
                .start();
    }

    /**
     * 添加下载文件的任务
     *
     * @param tag    请求标志
     * @param url    请求URL
     * @param path   文件路径，绝对路径
     * @param params 请求参数
     */
    public SobotDownloadTask addDownloadFileTask(String tag, String url, String path, Map<String, Object> params) {
        // Returns null without queueing anything when the tag or the URL is empty.
        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(url)) {
            // The request comes from obtainGetRequest, so it carries the same signed headers. Its
            // priority is a random value from 0 to 99, and path is passed as the file name.
            RequestCall getRequest = obtainGetRequest(url, params);
            Random random = new Random();
            return SobotDownload.request(tag, getRequest)
                    .priority(random.nextInt(100))
                    .fileName(path)
                    .save();
        }
        return null;
    }

    /**
     * get任务
     *
     * @param url    请求URL
     * @param params 请求参数
     */
    public RequestCall obtainGetRequest(String url, Map<String, Object> params) {
        // Prepares the same timestamp, identity values and sign as the other methods, at the
        // moment the call is built rather than when it runs.
        String version = "4.2.4.5";
        String from = "2";
        String app_id = "";
        String createTime = System.currentTimeMillis() + "";
        String signKey = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        try {
            if (SobotApp.getApplicationContext() != null) {
                app_id = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }
            if (TextUtils.isEmpty(app_id)) {
                app_id = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }
        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), app_id, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(app_id, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }
        // Returns the configured call without executing it, so the caller or a queue decides when
        // it runs; the timeouts are 30 s.
        return SobotOkHttpUtils.get()
                .url(url)
                .params(params)
                .addParams("from", from)
                .addParams("version", version)
                .addHeader("from", from)
                .addHeader("version", version)
                .addHeader("appId", app_id)
                .addHeader("partnerId", partnerId)
                .addHeader("createTime", createTime)
                .addHeader("sign", signKey)
                .addHeader("locale", language)
                .addHeader("language", language)
                .build()
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000);
    }

    /**
     * 同步请求接口
     *
     * @param tag
     * @param url
     * @param params
     * @return
     * @throws IOException
     */
    public Response doPostSync(Object tag, String url, Map<String, Object> params) throws IOException {
        LogUtils.i("请求URL: --> " + url);
        LogUtils.i("请求参数: --> " + params);
        String version = "4.2.4.5";
        String from = "2";
        String app_id = "";
        String createTime = System.currentTimeMillis() + "";
        String signKey = "";
        String partnerId = "";
        Information lastInfo = null;
        String language = SharedPreferencesUtil.getStringData(SobotApp.getApplicationContext(), "SOBOT_INIT_LANGUAGE", "zh");

        // Same identity lookup and fallbacks as doPost, run on the calling thread before the
        // blocking call.
        try {
            if (SobotApp.getApplicationContext() != null) {
                app_id = SharedPreferencesUtil.getAppKey(SobotApp.getApplicationContext(), "");
                lastInfo = (Information) SharedPreferencesUtil.getObject(SobotApp.getApplicationContext(), "sobot_last_current_info");
                if (lastInfo != null) {
                    partnerId = lastInfo.getPartnerid();
                }
            }
            if (TextUtils.isEmpty(app_id)) {
                app_id = UUID.randomUUID().toString();
            }
            if (TextUtils.isEmpty(partnerId)) {
                partnerId = UUID.randomUUID().toString();
            }
            partnerId = URLEncoder.encode(partnerId, "UTF-8");
        } catch (Exception e) {
        }
        try {
            if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getSecretKey())) {
                signKey = getKey(lastInfo.getSecretKey(), app_id, from, createTime, partnerId, version);
            } else {
                signKey = SobotUtil.getKey(app_id, from, createTime, partnerId, version);
            }
        } catch (UnsatisfiedLinkError e) {
        }
        // 为post加入必须请求的基本参数
        RequestCall requestCall = SobotOkHttpUtils.post()
                .tag(tag)
                .url(url)
                .params(params)
                .addParams("from", from)
                .addParams("version", version)
                .addHeader("from", from)
                .addHeader("version", version)
                .addHeader("appId", app_id)
                .addHeader("partnerId", partnerId)
                .addHeader("createTime", createTime)
                .addHeader("sign", signKey)
                .addHeader("locale", language)
                .addHeader("language", language)
                .build()
                .readTimeOut(10000)
                .writeTimeOut(10000)
                .connTimeOut(10000);
        // Executes on the calling thread and returns the OkHttp Response, or throws IOException.
        // The caller owns the response and, per OkHttp, must close it to release the connection.
        return requestCall.execute();
    }

    /**
     * Returns the lowercase hex MD5 of str's bytes in the platform default charset: 32 characters
     * on success.
     */
    public static String encode(String str) {
        StringBuilder hex = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes());
            for (byte b : digest) {
                // b & 255 turns the signed byte into 0 to 255 before hex conversion. For example,
                // byte -1 becomes 255, giving ff, and byte 10 gives a, which the check below pads
                // to 0a so every byte yields two characters.
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() < 2) {
                    hex.append(0);
                }
                hex.append(hexString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }

    /**
     * 取消请求
     *
     * @param tag 请求标志
     */
    public void cancelTag(Object tag) {
        // Cancels requests that were given this same tag object through tag(...) in the methods
        // above.
        SobotOkHttpUtils.getInstance().cancelTag(tag);
    }

    /**
     * 回调接口
     */
    public interface ResponseCallBack {

        /**
         * 进度
         *
         * @param progress 进度
         */
        void onProgress(int progress);

        /**
         * 请求失败
         *
         * @param e    异常信息
         * @param msg  信息
         * @param code 错误码
         */
        void onError(Exception e, String msg, int code);

        /**
         * 请求成功
         *
         * @param response 返回信息
         */
        void onResponse(String response);
    }

    /**
     * 文件回调
     */
    public interface FileCallBack {

        /**
         * 请求失败
         *
         * @param e    异常信息
         * @param msg  信息
         * @param code 错误码
         */
        void onError(Exception e, String msg, int code);

        /**
         * 请求成功
         *
         * @param response 返回信息
         */
        void onResponse(File response);

        /**
         * 进度
         *
         * @param progress 进度
         */
        void inProgress(int progress);
    }


    // 生成签名sign
    private String getKey(String secretKey, String appId, String from, String createTime,
                          String partnerid, String versionName) {
        // Concatenates app id, partner id, timestamp and secret key in that order with no
        // separators, then hashes the result with md5Encode. For example, app id A, partner P,
        // time 1000 and key K hash the string AP1000K; changing the order changes every sign
        // value.
        return md5Encode(appId + partnerid + createTime + secretKey );
    }

    /**
     * 方法名：md5Encode
     * 功能描述： 对字符串进行md5加密
     *
     * @param str 需要加密的字符串
     * @return 加密后的字符串
     */
    private String md5Encode(String str) {
        // Same algorithm as the static encode: lowercase two-digit hex per digest byte, with
        // partial or empty output if hashing throws.
        StringBuilder hex = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes());
            for (byte b : digest) {
                // Masking with 255 keeps negative bytes from expanding to eight hex digits, which
                // toHexString would give for a sign-extended int.
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() < 2) {
                    hex.append(0);
                }
                hex.append(hexString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }

    public static String map2Json(Map<String, Object> params) {
        // A null or empty map yields an empty string rather than {}. Otherwise JSONObject
        // serializes the entries, so a map holding a=1 gives {"a":1}.
        if (params != null && params.size() > 0) {
            JSONObject json = new JSONObject(params);
            return json.toString();
        }
        return "";
    }

}
