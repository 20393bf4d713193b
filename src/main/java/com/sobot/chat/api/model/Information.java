package com.sobot.chat.api.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class Information implements Serializable {
    private static final long serialVersionUID = 1L;

    private String partnerid;
    private String secretKey;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
