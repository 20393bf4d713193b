package com.sobot.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 工具类
 */
public class SharedPreferencesUtil {
    private static final String CONFIG = "sobot_config";
    private static final String APP_KEY = "sobot_appkey";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveAppKey(Context context, String appKey) {
        saveStringData(context, APP_KEY, appKey);
    }

    public static String getAppKey(Context context, String defValue) {
        return getStringData(context, APP_KEY, defValue);
    }

    /**
     * 保存可序列化的对象
     *
     * @param context 上下文
     * @param key     键
     * @param object  对象，须实现 Serializable
     */
    public static void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            saveStringData(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取保存的对象
     *
     * @return 对象，没有或读取失败时返回null
     */
    public static Object getObject(Context context, String key) {
        String data = getStringData(context, key, null);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
