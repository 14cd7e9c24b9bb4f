package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Qiniu SDK's UploadManager: the form upload of a byte array. On a background
 * thread it POSTs multipart/form-data (key, token, file) to "http://" + the zone's upload host
 * + "/", reports progress while writing, and calls the completion handler on the main thread with
 * the server's JSON answer. Unlike the SDK it has no backup host, no retry and no token check.
 */
public final class UploadManager {

    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        final UploadOptions opt = options != null ? options : new UploadOptions(null, null, false, null, null);
        if (data == null) {
            complete(completionHandler, key, new ResponseInfo(-4, "no input data"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(data, key, token, completionHandler, opt);
            }
        }).start();
    }

    private void upload(byte[] data, final String key, String token, UpCompletionHandler completionHandler,
                        final UploadOptions opt) {
        String boundary = "----QiniuBoundary" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        if (key != null) {
            field(head, boundary, "key", key);
        }
        field(head, boundary, "token", token);
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"?\"\r\n")
                .append("Content-Type: ").append(opt.mimeType).append("\r\n\r\n");
        byte[] before = bytes(head.toString());
        byte[] after = bytes("\r\n--" + boundary + "--\r\n");
        long total = before.length + data.length + after.length;

        ResponseInfo info;
        JSONObject response = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + config.zone.upHost + "/").openConnection();
            conn.setConnectTimeout(config.connectTimeout * 1000);
            conn.setReadTimeout(config.responseTimeout * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = conn.getOutputStream();
            out.write(before);
            long written = before.length;
            for (int off = 0; off < data.length; off += 16 * 1024) {
                if (opt.cancellationSignal != null && opt.cancellationSignal.isCancelled()) {
                    complete(completionHandler, key, new ResponseInfo(-2, "cancelled by user"), null);
                    return;
                }
                int len = Math.min(16 * 1024, data.length - off);
                out.write(data, off, len);
                written += len;
                // 同 SDK：发送中最多报 0.95，成功后才报 1.0
                progress(opt, key, Math.min(0.95, (double) written / total));
            }
            out.write(after);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            String type = conn.getContentType();
            if (type != null && type.startsWith("application/json")) {
                response = new JSONObject(body.isEmpty() ? "{}" : body);
            }
            String error = null;
            if (status != 200) {
                error = response != null ? response.optString("error", body) : body;
            }
            info = new ResponseInfo(status, error);
        } catch (IOException | JSONException e) {
            // Every I/O or JSON failure, timeouts and unknown hosts included, becomes -1 here. The
            // Qiniu SDK gives timeouts, unknown hosts and refused connections their own negative
            // codes.
            info = new ResponseInfo(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (info.isOK()) {
            progress(opt, key, 1.0);
        }
        complete(completionHandler, key, info, response);
    }

    private static void field(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return new String(buf.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static void progress(final UploadOptions opt, final String key, final double percent) {
        if (opt.progressHandler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    opt.progressHandler.progress(key, percent);
                }
            });
        }
    }

    private static void complete(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                                 final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }
}
