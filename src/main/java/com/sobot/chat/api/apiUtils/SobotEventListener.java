package com.sobot.chat.api.apiUtils;

import com.sobot.chat.api.model.ZhiChiMessageBase;

/**
 * 流式消息回调
 */
public interface SobotEventListener {

    /**
     * 通道开启
     */
    void sendSuccess();

    /**
     * 通道链接失败
     */
    void sendFail();

    /**
     * 收到消息
     *
     * @param message 消息
     * @param msgId   消息id
     */
    void receiveMsg(ZhiChiMessageBase message, String msgId);

    /**
     * 通道关闭
     *
     * @param msgId 最后一条消息的id
     */
    void receiveMsgEnd(String msgId);
}
