package com.sobot.chat.api.apiUtils;

import com.google.gson.Gson;
import com.sobot.chat.api.model.ZhiChiMessageBase;

public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 解析一条消息
     *
     * @param data 消息的json
     * @return 消息，不是消息的json时返回null
     */
    public static ZhiChiMessageBase dataToZhiChiMessageBase(String data) {
        try {
            return gson.fromJson(data, ZhiChiMessageBase.class);
        } catch (Exception e) {
            return null;
        }
    }
}
