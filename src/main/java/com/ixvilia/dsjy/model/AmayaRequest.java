/*
 * Volley request that sends form parameters and a login cookie, unwraps the server's code/msg/data
 * envelope, and hands the result to an IAmayaListener. parseNetworkResponse runs on a Volley
 * worker thread. A code of 200 has its data field converted by listener.parseData, and any other
 * outcome becomes an AmayaError. Volley then calls either deliverResponse with the parsed value or
 * the error listener built in the private constructor, and both forward to the same listener on
 * the main thread. Parameters added with addParam are sent as the form body of a POST.
 */
package com.ixvilia.dsjy.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AmayaRequest<T> extends Request<T> {

    /**
     * Envelope code for success. Any other value goes to the error path, including a missing code,
     * which getIntValue reads as 0.
     */
    public static final int CODE_SUCCESS = 200;

    /**
     * Used when the body cannot be read as a JSON object.
     */
    public static final int CODE_ERROR = 500;

    private final IAmayaListener<T> listener;

    /**
     * Read each time getHeaders runs, so setAddCookie affects requests that have not been sent
     * yet.
     */
    private boolean addCookie = true;

    private HashMap<String, String> mParams = new HashMap<String, String>();

    private AmayaRequest(int method, String url, boolean addCookie, final IAmayaListener<T> listener) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors raised in parseNetworkResponse arrive as AmayaError with the server's
                // code and message. Timeouts and other network failures fall back to code 925 with
                // a generic message.
                if (null != listener) {
                    if(volleyError instanceof AmayaError){
                        listener.onErrorResponse(((AmayaError) volleyError).code,volleyError.getMessage());
                    }else {
                        listener.onErrorResponse(925, "服务异常,请稍后重试");
                    }
                }
            }
        });

        this.listener = listener;
        this.addCookie = addCookie;
    }

    /**
     * Defaults to POST, with the host prefixed and the cookie added.
     */
    public AmayaRequest(String url,  IAmayaListener<T> listener) {
        this(false, true, true, url, listener);
    }

    public AmayaRequest(boolean getMethod, String url, IAmayaListener<T> listener) {
        this(getMethod, true, true, url, listener);
    }

    public AmayaRequest(boolean getMethod, boolean addBaseUrl, String url, IAmayaListener<T> listener) {
        this(getMethod, addBaseUrl, true, url, listener);
    }

    public AmayaRequest(boolean getMethod, boolean addBaseUrl, boolean addCookie, String url, IAmayaListener<T> listener) {

        // When addBaseUrl is true the host is prefixed, so url should then be a path starting with
        // '/'; for example, "/uptoken" becomes the full token address.
        this(getMethod ? Method.GET : Method.POST, initUrl(getMethod, addBaseUrl, url), addCookie, listener);
    }

    private static String initUrl(boolean getMethod, boolean addBaseUrl, String url) {
        return addBaseUrl ? String.format("%1$s%2$s", "https://api.app.example", url) : url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        super.getHeaders();
        // A fresh map is built on each call; without the cookie the request carries no extra
        // headers.
        Map<String, String> headers = new HashMap<String, String>(4);
        if (addCookie) {
            // Values are read from preferences at send time, so a newly stored token applies to
            // the next request. Missing values give an empty token and a viewId of 0.
            headers.put("Cookie",
                    "token="
                            + SharedPrefrenceUtil.getString(XApplication.getContext(), "token", "")
                            + ";"
                            + "viewId="
                            + SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0L)
                            + ";"
                            + "os=1"
                            + ";"
                            + "appName=2"
                            + ";"
                            + "versionCode="
                            + DeviceUtil.getAppVersionCode(XApplication.getContext()));
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {

        // Cancelled requests and requests without a listener are not parsed.
        if (isCanceled() || null == listener) {
            return null;
        }
        String parsed;
        try {
            parsed = new String(networkResponse.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(networkResponse.data);
        }

        Response<T> response;
        try {
            if (!TextUtils.isEmpty(parsed)) {
                // For example, {"code":200,"data":{"id":1}} passes the text {"id":1} to parseData.
                // {"code":403} with no msg gives AmayaError(403, "请求失败,请重试...").
                JSONObject result = JSONUtil.parseObject(parsed);
                if (null == result) {
                    response = Response.error(new AmayaError(CODE_ERROR, "服务异常,请稍后重试"));
                } else {
                    int code = result.getIntValue("code");
                    if (CODE_SUCCESS == code) {
                        String data = result.getString("data");
                        // The reply's cache headers are attached so Volley can store the parsed
                        // entry.
                        response = Response.success(listener.parseData(data), HttpHeaderParser.parseCacheHeaders(networkResponse));

                    } else {
                        String msg = result.getString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = "请求失败,请重试...";
                        }
                        response = Response.error(new AmayaError(code, msg));
                    }

                }

            } else {
                // An empty body and any exception, including one thrown by parseData, both map to
                // code 924.
                response = Response.error(new AmayaError(924, "服务异常,请稍后重试"));
            }

        } catch (Exception e) {
            response = Response.error(new AmayaError(924, "服务异常,请稍后重试"));
        }

        return response;
    }

    /**
     * Empty keys are ignored, and a repeated key replaces the earlier value.
     */
    public void addParam(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value == null ? "" : value);
        }
    }

    public void addParam(String key, String[] value) {
        if (!TextUtils.isEmpty(key)) {
            // The elements are joined with ",", and a null array is stored as "".
            mParams.put(key, value == null ? "" : TextUtils.join(",", value));
        }
    }

    /**
     * Numbers are stored with String.valueOf; for example, 2.5f becomes "2.5" and a long keeps all
     * its digits.
     */
    public void addParam(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public void addParam(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public void addParam(String key, double value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public void addParam(String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, String.valueOf(value));
        }
    }

    public boolean isAddCookie() {
        return addCookie;
    }

    public void setAddCookie(boolean addCookie) {
        this.addCookie = addCookie;
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs after a successful parse; the value is whatever parseData returned.
        if (null != listener) {
            listener.onResponse(response);
        }
    }
}
