/*
 * A Volley error that also carries the server's numeric code beside its message.
 */
package com.ixvilia.dsjy.model;

import com.android.volley.VolleyError;

/**
 * 服务器返回的错误，带服务器的 code 与 msg
 */
public class AmayaError extends VolleyError {

    public int code;

    public AmayaError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
