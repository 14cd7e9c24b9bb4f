/*
 * Wraps fastjson parsing and serialization so that failures are logged instead of thrown. Typed
 * parsing returns an empty list or null on blank or invalid input, and the untyped parseObject and
 * parseArray return null on failure. toJSONString falls back to the serialized empty object. The
 * isEmpty overloads treat null the same as an empty container.
 */
package com.ixvilia.dsjy.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;

/** 
 * JSONUtil工具类
 *
 */
public class JSONUtil {
    private static final String TAG = JSONUtil.class.getSimpleName();

    /**
     * 使用空JSONObject对象，避免返回Null
     */
    public final static JSONObject EMPTY_JSONOBJECT = new JSONObject();

    /**
     * 解析返回一个对象的集合，失败时返回空集合
     */
    public static <T> List<T> parseList(String content, Class<T> clazz) {
        List<T> result;
        // Blank input skips fastjson entirely and yields an empty list.
        if (StringUtil.isBlank(content)) {
            result = Collections.emptyList();
        }
        else {
            result = null;
            try {
                result = JSON.parseArray(content, clazz);
            } catch (Exception e) {
                // The exception's message is passed as the log tag to MyLog.e.
                MyLog.e(e.getMessage(), e);
            }
            // A null from fastjson and a caught failure both become Collections.emptyList(), which
            // is immutable, so callers may iterate the result but must not add to it.
            if (result == null) {
                result = Collections.emptyList();
            }
        }
        return result;
    }

    /**
     * 解析对象，失败时返回null
     */
    public static <T> T parse(String content, Class<T> clazz) {
        // Unlike parseList, both blank and unparsable input give null here, so callers must
        // null-check the result.
        T result = null;
        if (StringUtil.isBlank(content)) {
            result = null;
        }
        else {
            result = null;
            try {
                result = JSON.parseObject(content, clazz);
            } catch (Exception e) {
                MyLog.e(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * There is no blank check here; the input goes straight to fastjson, and any exception yields
     * null.
     */
    public static JSONObject parseObject(String content) {
        JSONObject result = null;
        try {
            result = JSON.parseObject(content);
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
        return result;
    }

    public static JSONArray parseArray(String content) {
        JSONArray result = null;
        try {
            result = JSON.parseArray(content);
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 一个将Object转化为json字符串处理方法
     */
    public static String toJSONString(Object object) {
        String result;
        if (object == null) {
            // Null input becomes the serialization of the shared empty JSONObject instead of being
            // passed to fastjson.
            result = JSONUtil.EMPTY_JSONOBJECT.toJSONString();
        }
        else {
            result = null;
            try {
                result = JSON.toJSONString(object);
            } catch (Exception e) {
                MyLog.e(e.getMessage(), e);
            }
            if (result == null) {
                result = JSONUtil.EMPTY_JSONOBJECT.toJSONString();
            }
        }
        return result;
    }

    /**
     * JSONArray 判空
     */
    public static boolean isEmpty(JSONArray array) {
        // Null and zero-size arrays both count as empty.
        return (array == null || (array.size() <= 0));
    }

    /**
     * JSONObject 判空
     */
    public static boolean isEmpty(JSONObject jsonObject) {
        return (jsonObject == null || (jsonObject.size() <= 0));
    }

}
