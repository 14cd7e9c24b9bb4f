/*
 * Third-party login settings: app identifiers, a secret and the requested authorization scopes,
 * shared as interface constants.
 */
package com.ixvilia.dsjy.model.beans;

/**
 * 第三方登录配置
 */
public interface Constants {

    String QQ_APPID = "YOUR_QQ_APP_ID";
    String WX_KEY = "YOUR_WX_APP_ID";
    String SECRET_WX = "YOUR_WX_SECRET";
    String SCOPE_WX = "snsapi_userinfo";
    String SCOPE_QQ = "all";

}
