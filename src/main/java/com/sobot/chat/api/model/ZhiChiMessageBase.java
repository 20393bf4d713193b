package com.sobot.chat.api.model;

import java.io.Serializable;

/**
 * 消息
 */
public class ZhiChiMessageBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String msgId;
    private String content;
    private String sendStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }
}
