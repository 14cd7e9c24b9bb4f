/*
 * Builds and sends a multipart/form-data POST by hand over HttpURLConnection, then reads the
 * reply. formUploadFile first writes each text field as its own part, then streams each local file
 * as a binary part, then writes the closing boundary. Only after all of that does it read the
 * status code. The result is reported two ways: the return value is the body only on HTTP 200 and
 * null otherwise, and the optional listener receives onSuccess, onError with the HTTP code, or
 * onError with 925 when an exception is thrown.
 */
package com.ixvilia.dsjy.model;

import com.ixvilia.dsjy.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 表单上传，在调用线程同步执行
 */
public class HttpPostUploadUtil {

    private static final String TAG = HttpPostUploadUtil.class.getSimpleName();

    private static final String LINE_END = "\r\n";

    /**
     * @param urlStr   完整的上传地址
     * @param imageKey 文件的表单字段名
     * @param params   文本字段
     * @param files    文件，value 为本地路径
     * @param listener 结果回调，可为 null
     * @return 服务器返回的内容，失败时为 null
     */
    public static String formUploadFile(String urlStr, String imageKey, HashMap<String, String> params,
                                        HashMap<String, String> files, IUploadListener listener) {
        // The boundary is "----" followed by 32 hex characters from a random UUID with its dashes
        // removed. The same value goes in the Content-Type header and in every part separator.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            // Allows 10 seconds to connect and 60 seconds for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each part is written as: --boundary, its headers, a blank line, the content,
                    // then CRLF. The name header and the value are written as UTF-8 bytes.
                    // writeBytes keeps only the low byte of each char, which would corrupt
                    // non-ASCII text such as Chinese field names.
                    out.writeBytes("--" + boundary + LINE_END);
                    out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END)
                            .getBytes("UTF-8"));
                    out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    out.writeBytes(LINE_END);
                    // A null value is sent as an empty part, not skipped.
                    out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
                    out.writeBytes(LINE_END);
                }
            }
            if (files != null) {
                for (Map.Entry<String, String> entry : files.entrySet()) {
                    File file = new File(entry.getValue());
                    out.writeBytes("--" + boundary + LINE_END);
                    // Every file part uses imageKey as its field name. The keys of the files map
                    // are never sent; only the paths are used, for the file contents and the file
                    // names.
                    out.write(("Content-Disposition: form-data; name=\"" + imageKey + "\"; filename=\""
                            + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
                    out.writeBytes("Content-Type: application/octet-stream" + LINE_END);
                    out.writeBytes(LINE_END);
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.writeBytes(LINE_END);
                }
            }
            // The closing boundary ends with two dashes. It must come after the last part so the
            // server can tell where the body ends.
            out.writeBytes("--" + boundary + "--" + LINE_END);
            out.flush();
            out.close();

            // getResponseCode sends the request and waits for the reply. For codes of 400 and
            // above, the error stream is read instead of getInputStream. The error stream can be
            // null, in which case the response becomes an empty string.
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    result.write(buffer, 0, len);
                }
                in.close();
            }
            String response = result.toString("UTF-8");
            // Only exactly 200 counts as success. A 201 or 204 goes to onError with that code and
            // returns null.
            if (code == HttpURLConnection.HTTP_OK) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
                return response;
            }
            MyLog.w(TAG, "formUploadFile code : " + code + ", response : " + response);
            if (listener != null) {
                listener.onError(code, response);
            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
            if (listener != null) {
                // Any exception, such as a timeout, a bad URL or a missing file, is reported with
                // code 925 and a fixed message.
                listener.onError(925, "服务异常,请稍后重试");
            }
        } finally {
            if (conn != null) {
                // Runs on every path, including the early return after a 200.
                conn.disconnect();
            }
        }
        return null;
    }
}
