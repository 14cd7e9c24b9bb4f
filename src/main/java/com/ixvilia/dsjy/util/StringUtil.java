/*
 * Null-safe string checks; the blank checks differ from the empty checks by trimming first.
 */
package com.ixvilia.dsjy.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * null或长度为0
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * null、长度为0或只有空白字符
     */
    public static boolean isBlank(String s) {
        // trim drops only characters up to U+0020, so "  \t" is blank while a string holding a
        // full-width space is not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
