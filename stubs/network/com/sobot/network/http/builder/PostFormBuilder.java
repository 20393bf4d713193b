/*
 * Stand-in for the network library that HttpUtils imports (com.sobot.network.http), which can't be
 * had here: written from HttpUtils's calls, the work is done by OkHttp.
 */
package com.sobot.network.http.builder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 表单 POST：有文件时为 multipart/form-data，否则为 url 编码的表单
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(MultipartBody.Part.createFormData(name, filename, RequestBody.create(file, FILE_TYPE)));
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return builder.post(form.build()).build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            multipart.addFormDataPart(param.getKey(), param.getValue());
        }
        for (MultipartBody.Part file : files) {
            multipart.addPart(file);
        }
        return builder.post(multipart.build()).build();
    }
}
