/*
 * Sends the login-related requests: requesting an SMS code, logging in with phone and code, and
 * third-party login. Each method builds an AmayaRequest, adds its form parameters and passes it to
 * submit. The two login calls share a listener from loginListener, which turns the raw reply into
 * one of three events. parseData returns the reply string unchanged, so the JSON is decoded only
 * in onResponse.
 */
package com.ixvilia.dsjy.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;

import org.json.JSONException;

/**
 * description : 登录相关服务和Event
 */

public class LoginModel extends AmayaModel {

    /**
     * Created eagerly when the class loads. instance() always returns this one instance.
     */
    private static LoginModel loginModelInstance = new LoginModel();

    private LoginModel() {
        super();
    }

    public static LoginModel instance() {
        return loginModelInstance;
    }

    private static final String TAG = LoginModel.class.getSimpleName();

    /**
     * 获取短信验证码
     */
    public void getSecurityCode(String phone) {
        // The caller toasts at once, so the response is ignored.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_SMS_CODE, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // Errors are only logged, and no event is posted for them.
                MyLog.i(TAG, "getSecurityCode error : " + errorMessage);
            }

            @Override
            public String parseData(String data) throws JSONException {
                // onResponse ignores its data, so parseData returns null without parsing anything.
                return null;
            }
        });
        request.addParam("phone", phone);
        submit(request);
    }

    /**
     * 手机号登录
     */
    public void phoneLogin(String phone, String code) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_SMS_LOGIN, loginListener());
        request.addParam("phone", phone);
        request.addParam("code", code);
        submit(request);
    }

    /**
     * 第三方登录
     *
     * @param type 2 微信，3 QQ
     */
    public void thridLogin(String info, String openId, int type) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                "/third/login", loginListener());
        request.addParam("type", type);
        request.addParam("openId", openId);
        request.addParam("info", info);
        submit(request);
    }

    /**
     * Every outcome posts exactly one of LOGIN_SUCCESS, LOGIN_SUCCESS_USER_SETTING or LoginError,
     * because only these close the caller's loading view. "setting" true means the profile is
     * already filled in.
     */
    private IAmayaListener<String> loginListener() {
        // Each call creates a new listener; the listener holds no state.
        return new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "login : " + data);
                // The reply is parsed twice: once as a generic object to read the setting flag,
                // and once into UserBrief for the event. If either parse gives null, the fallback
                // LoginError message is posted.
                JSONObject jsonObject = JSONUtil.parseObject(data);
                UserBrief userBrief = JSONUtil.parse(data, UserBrief.class);
                if (jsonObject == null || userBrief == null) {
                    post(new AmayaEvent.LoginError("服务异常,请稍后重试"));
                } else if (jsonObject.getBooleanValue("setting")) {
                    post(new AmayaEvent.LOGIN_SUCCESS(userBrief));
                } else {
                    post(new AmayaEvent.LOGIN_SUCCESS_USER_SETTING(userBrief));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // The server or network message is passed through unchanged.
                post(new AmayaEvent.LoginError(errorMessage));
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        };
    }
}
