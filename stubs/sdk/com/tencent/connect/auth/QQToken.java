package com.tencent.connect.auth;

/**
 * Stand-in for the QQ open SDK's QQToken. Only the open id is kept: no QQ call is ever made with
 * the access token.
 */
public class QQToken {

    private String openId;

    public QQToken(String appId) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
