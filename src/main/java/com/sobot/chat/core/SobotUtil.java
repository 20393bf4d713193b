package com.sobot.chat.core;

/**
 * 签名的本地方法，本地库不在这个项目里
 */
public class SobotUtil {

    static {
        try {
            System.loadLibrary("sobotutil");
        } catch (UnsatisfiedLinkError e) {
            // 没有本地库时 getKey 抛出 UnsatisfiedLinkError，由调用者处理
        }
    }

    /**
     * 生成签名sign
     */
    public static native String getKey(String appId, String from, String createTime, String partnerId, String version);
}
