package com.ixvilia.dsjy.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;

import org.json.JSONException;

/**
 * description : 私照、聊天、视频的权限检查与购买
 */

public class AuthModel extends AmayaModel {

    /**
     * Created eagerly when the class loads. instance() always returns this one instance.
     */
    private static AuthModel authModelInstance = new AuthModel();

    private AuthModel() {
        super();
    }

    public static AuthModel instance() {
        return authModelInstance;
    }

    private static final String TAG = AuthModel.class.getSimpleName();

    /**
     * Result of a chat or video check or purchase. error gets the server code and msg, e.g. 402
     * "余额不足".
     */
    public interface AUTH_CALLBACK {
        void result(JSONObject data);

        void error(int code, String msg);
    }

    /**
     * 检查私照是否可看
     */
    public void checkPhotoselfAble(final int tag, long toUserViewId, final long photoViewId) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_PHOTOSELF_ABLE_V3.replace("{toUserViewId}", String.valueOf(toUserViewId)).replace("{photoId}", String.valueOf(photoViewId)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                // The caller's tag and photo id come back unchanged, so each screen picks its own
                // answer.
                JSONObject jsonObject = JSONUtil.parseObject(data);
                post(new AmayaEvent.AUTH_PHOTOSELF_ABLE(tag, photoViewId, jsonObject == null ? new JSONObject() : jsonObject));
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // The subscribers close their loading view on any AUTH_PHOTOSELF_ABLE, but act
                // only on their own tag (1 or 5). Tag 0 closes the view without building an unlock
                // or purchase prompt from a failed check.
                JSONObject data = new JSONObject();
                data.put("msg", errorMessage);
                post(new AmayaEvent.AUTH_PHOTOSELF_ABLE(0, photoViewId, data));
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * 购买私照
     */
    public void purchusPhotoself(long toUserViewId, long photoId, String sign) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_USER_PHOTOSELF_PURCHUS_V3, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject jsonObject = JSONUtil.parseObject(data);
                if (jsonObject != null) {
                    post(new AmayaEvent.AUTH_PHOTOSELF_PURCHUS_SUCCESS(jsonObject));
                } else {
                    post(new AmayaEvent.AUTH_PHOTOSELF_PURCHUS_ERROR());
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                MyLog.i(TAG, "purchusPhotoself error : " + errorMessage);
                post(new AmayaEvent.AUTH_PHOTOSELF_PURCHUS_ERROR());
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        request.addParam("toUserViewId", toUserViewId);
        request.addParam("photoId", photoId);
        request.addParam("sign", sign);
        submit(request);
    }

    /**
     * 检查是否可以聊天，data {able, balance, price, msg, timestamp}
     */
    public void checkChatAble(long toUserViewId, String sessionViewId, AUTH_CALLBACK callback) {
        submit(new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_CHAT_ABLE_V4.replace("{toUserViewId}", String.valueOf(toUserViewId)).replace("{sessionViewId}", sessionViewId), callbackListener(callback)));
    }

    /**
     * 购买聊天，data {able}
     */
    public void purchusChat(long toUserViewId, String sign, AUTH_CALLBACK callback) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_USER_CHAT_PURCHUS_V4, callbackListener(callback));
        request.addParam("toUserViewId", toUserViewId);
        request.addParam("sign", sign);
        submit(request);
    }

    /**
     * 检查视频是否可看，data {able, balance, price, msg, timestamp, url}
     */
    public void checkVideoAble(long toUserViewId, long videoViewId, AUTH_CALLBACK callback) {
        submit(new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_VIDEO_ABLE_V3.replace("{toUserViewId}", String.valueOf(toUserViewId)).replace("{videoViewId}", String.valueOf(videoViewId)), callbackListener(callback)));
    }

    /**
     * 购买视频，data {url}
     */
    public void purchusVideo(long toUserViewId, long videoViewId, String sign, AUTH_CALLBACK callback) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_USER_VIDEO_PURCHUS_V3, callbackListener(callback));
        request.addParam("toUserViewId", toUserViewId);
        request.addParam("videoViewId", videoViewId);
        request.addParam("sign", sign);
        submit(request);
    }

    /**
     * A data object that does not parse goes to error with code 924, like AmayaRequest's own parse
     * failures.
     */
    static IAmayaListener<String> callbackListener(final AUTH_CALLBACK callback) {
        return new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject jsonObject = JSONUtil.parseObject(data);
                if (jsonObject != null) {
                    callback.result(jsonObject);
                } else {
                    callback.error(924, "服务异常,请稍后重试");
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                callback.error(errorCode, errorMessage);
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        };
    }
}
