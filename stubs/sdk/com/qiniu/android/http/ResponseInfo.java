package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu SDK's ResponseInfo: the HTTP status of an upload (or a negative code:
 * -1 network error, -2 cancelled, -4 invalid argument) and its error text.
 */
public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
