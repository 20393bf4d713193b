package com.sobot.chat.api.apiUtils;

import android.content.Context;

/**
 * 保存应用的Context
 */
public class SobotApp {
    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 由应用传入Context
     *
     * @param context 应用的Context
     */
    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
