/*
 * Builds request signatures as lowercase hex MD5 digests of concatenated text. Hashing failures
 * are logged and return an empty string.
 */
package com.ixvilia.dsjy.util;

import java.security.MessageDigest;

/**
 * 付费请求的签名
 */
public class EncryptUtils {

    /**
     * 签名 = MD5(id + 接口路径 + timestamp)，32位小写十六进制
     *
     * @param id        购买对象的id
     * @param apiPath   购买接口的路径，如 "/v3/balance/photo"
     * @param timestamp 权限接口返回的timestamp
     */
    public static String sign(long id, String apiPath, String timestamp) {
        // The long id is concatenated as decimal text, e.g. id 12, "/v3/balance/photo" and "1700"
        // hash the text "12/v3/balance/photo1700".
        return md5(id + apiPath + timestamp);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte is
                // exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            MyLog.e("EncryptUtils", e);
            return "";
        }
    }
}
