/*
 * Wraps one private SharedPreferences file, named by FILE_NAME, with typed get and put calls.
 * Every write opens an editor and commits synchronously, so the value is on disk when the call
 * returns. Getters return the supplied default when the key is absent.
 */
package com.ixvilia.dsjy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息的本地存储，文件名与设置页的推送开关相同（"userInfo.xml"）
 */
public class SharedPrefrenceUtil {

    private static final String FILE_NAME = "userInfo.xml";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit blocks the calling thread until the write finishes; its success result is
        // ignored.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        // Reading a key stored under a different type makes SharedPreferences throw
        // ClassCastException instead of returning the default.
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 退出登录时清空全部
     */
    public static void clearPreferences(Context context) {
        // Removes every key in the file, including anything else stored there besides login data.
        getPreferences(context).edit().clear().commit();
    }
}
