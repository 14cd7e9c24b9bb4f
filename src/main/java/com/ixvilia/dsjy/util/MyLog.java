/*
 * Gates Android logging by level behind a build-time debug flag and swallows any exception thrown
 * while logging.
 */
package com.ixvilia.dsjy.util;

import android.util.Log;

import com.ixvilia.dsjy.BuildConfig;

/** 
 * 自定义日志管理类
 *
 */
public final class MyLog {
    // 是否允许输出各等级日志
    private static final boolean DEBUG = true, INFO = true, WARN = true, ERROR = true;

    /**
     * 用于调试阶段可以输出日志
     */
    private static final boolean ON = BuildConfig.FLAG_DEBUG;

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private MyLog() {

    }

    /**
     * Every level flag is true, so whether anything prints depends only on ON, taken from
     * BuildConfig.FLAG_DEBUG.
     */
    public static void d(String tag, String msg) {
        if (ON && DEBUG) {
            try {
                Log.d(tag, msg);
            } catch (Exception e) {}
        }
    }

    public static void i(String tag, String msg) {
        if (ON && INFO) {
            try {
                Log.i(tag, msg);
            } catch (Exception e) {}
        }
    }

    public static void w(String tag, String msg) {
        if (ON && WARN) {
            try {
                Log.w(tag, msg);
            } catch (Exception e) {}
        }
    }

    /**
     * The exception's own message is used as the log text; if e is null, getMessage throws, the
     * catch absorbs it, and nothing is logged.
     */
    public static void e(String tag, Exception e) {
        if (ON && ERROR) {
            try {
                Log.e(tag, e.getMessage(), e);
            } catch (Exception ex) {}
        }
    }
}
