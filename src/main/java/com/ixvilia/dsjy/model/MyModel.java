/*
 * Talks to the server for the user's own profile, blacklist, photos, device, location, version
 * check and wish list. Each public method builds one AmayaRequest<String> with an IAmayaListener
 * and hands it to submit. Requests that carry their arguments inside the URL pass true as the
 * first constructor argument, and those that attach them with addParam pass false. Replies come
 * back as raw JSON text, because parseData returns the body unchanged, or null where the reply is
 * ignored. onResponse then parses it with fastjson and either posts an AmayaEvent or calls a
 * caller-supplied callback. Most error handlers are empty, so a failed call usually produces no
 * event; only the Qiniu token requests report failure.
 */
package com.ixvilia.dsjy.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.beans.NWish;
import com.ixvilia.dsjy.model.beans.User;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.beans.Version;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * description : 我的界面服相关服务和Event
 */

public class MyModel extends AmayaModel {

    /**
     * Created when the class loads, so instance() always returns the same non-null object without
     * any locking.
     */
    private static MyModel myModelInstance = new MyModel();

    /**
     * Private, so the static field holds the only instance.
     */
    private MyModel() {
        super();
    }

    public static MyModel instance() {
        return myModelInstance;
    }

    /**
     * Log tag "MyModel" used by the MyLog calls in this class.
     */
    private static final String TAG = MyModel.class.getSimpleName();

    /**
     * 获取七牛的token
     */
    public void getQiNiuToken() {
        // Asks for one upload key/token pair; the URL has no placeholders and no parameters are
        // added.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_QINIU_TOKEN_KEY, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                // The reply is one JSON object; key and token are copied into a plain map so
                // GetQiNiuToken subscribers read them under the names "key" and "token".
                JSONObject jsonObject = JSON.parseObject(data);
                HashMap<String, String> map = new HashMap<>();
                String key = jsonObject.getString("key");
                String token = jsonObject.getString("token");
                map.put("key", key);
                map.put("token", token);
                post(new AmayaEvent.GetQiNiuToken(map));
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                // The batch variant posts the same error event, so one subscriber can handle
                // failures of both token calls.
                post(new AmayaEvent.GetQiNiuTokenError());
            }

            @Override
            public String parseData(String data) throws JSONException {
                // Returning the body unchanged is what lets onResponse receive the raw JSON text
                // to parse itself.
                return data;
            }
        });
        submit(request);
    }

    /**
     * 获取七牛的token
     */
    public void getMQiNiuToken(int count) {
        // The decimal count replaces {count} in the batch URL; for example count 3 puts "3" there
        // and asks for three tokens in one call.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_QINIU_TOKEN_KEY_BATCH.replace("{count}", String.valueOf(count)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {

                // The null check means an unparseable body posts nothing instead of throwing.
                JSONObject jsonObject = JSONUtil.parseObject(data);
                if (jsonObject != null) {
                    JSONArray tokenArray = jsonObject.getJSONArray("tokens");
                    // An absent or empty "tokens" array posts neither GetMQiNiuToken nor the error
                    // event, so a waiting subscriber hears nothing in that case.
                    if (tokenArray != null && tokenArray.size() > 0) {
                        post(new AmayaEvent.GetMQiNiuToken(tokenArray));
                    }
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                post(new AmayaEvent.GetQiNiuTokenError());
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * 获取黑名单
     */
    public void getBlackList(long toUserid) {
        // toUserid is inserted with String.format, so the blacklist URL constant must hold a
        // format specifier that accepts a long.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                String.format(AmayaUrls.URL_GET_BLACKLIST, toUserid), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject jsonObjectData = JSONUtil.parseObject(data);
                if (jsonObjectData != null) {
                    // The "blacklist" field is taken as a string and parsed again into a list of
                    // User objects.
                    List<User> blacklist = JSON.parseArray(jsonObjectData.getString("blacklist"), User.class);
                    HashMap<String, Object> resultMap = new HashMap<>(4);
                    // Subscribers find the list under the key "black", not "blacklist".
                    resultMap.put("black", blacklist);
                    post(new AmayaEvent.GetBlackList(resultMap));
                }
            }

            // Failures are dropped here, as in most methods below; callers get no event.
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }




    /**
     * 添加黑名单
     */
    public void AddBlack(final Long toUserid) {
        // Nothing is reported back: both callbacks are empty and parseData returns null, so the
        // caller never learns whether the block took effect.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_ADD_BLACKLIST, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        // longValue() unboxes the Long, so a null toUserid throws NullPointerException before the
        // request is submitted.
        request.addParam("toUserid", toUserid.longValue());
        submit(request);
    }

    /**
     * 取消黑名单
     */
    public void DeleteBlack(final Long toUserid) {
        // Same shape as AddBlack, aimed at the delete URL and with the same silent outcome.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_BLACK_DELETE, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        // Unboxed like in AddBlack, so a null id throws here.
        request.addParam("toUserid", toUserid.longValue());
        submit(request);
    }

    // 将图片url传给后端
    public void addPicture(final int type, final String url) {
        // Sends an already uploaded image URL with its type; the reply gives back the new id and a
        // blurred-image URL.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_ADD_PIC_V3, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject jsonObjectData = JSONUtil.parseObject(data);
                if (jsonObjectData != null) {
                    int id = jsonObjectData.getInteger("id");
                    String blurImgUrl = jsonObjectData.getString("blurImgurl");
                    // The event carries the url argument captured from the call, not a server
                    // value, alongside the server-assigned id and blurred URL.
                    post(new AmayaEvent.MY_PHOTO_ADD_SUCCESS(type, id, url, blurImgUrl));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        request.addParam("imageUrl", url);
        request.addParam("type", type);
        submit(request);
    }

    /**
     * Sends the photo id as parameter "id"; callbacks are empty, so success or failure is never
     * reported.
     */
    public void DeletePicture(final long id) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_DELETEPIC, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        request.addParam("id", id);
        submit(request);
    }

    /**
     * 发送举报
     */
    public void Repost(final int type, long fromUserid, long toUserid, long reportId, String content) {
        // All five arguments go out as request parameters under their own names.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_RESPORT, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                // The success event is raised from parseData, not onResponse, so it depends only
                // on parseData being invoked for the body; the empty onResponse plays no part.
                post(new AmayaEvent.ReportSuccess("success"));
                return null;
            }
        });
        request.addParam("type", type);
        request.addParam("fromUserid", fromUserid);
        request.addParam("toUserid", toUserid);
        request.addParam("reportId", reportId);
        request.addParam("content", content);
        submit(request);
    }

    /**
     * Implemented by callers of postDevice to receive the channelId and appKey strings from the
     * server reply.
     */
    public interface MY_DEVICE_CALLBACK {
        void success(String channelId, String appKey);
    }

    /**
     * post设备信息
     */
    public void postDevice(MY_DEVICE_CALLBACK callback) {
        // Reports this device's network type, device id, OS and app versions; the reply goes to
        // the callback instead of being posted as an event.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_DEVICE_V2, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "postDevice success:" + data);
                JSONObject result = JSON.parseObject(data);
                String channelId = result.getString("channelId");
                String appKey = result.getString("appKey");
                // A null callback is allowed: the request is still sent and the reply is only
                // logged.
                if (callback != null) {
                    callback.success(channelId, appKey);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        // The application context is taken from XApplication, so this call does not need an
        // Activity.
        Context context = XApplication.getContext();
        request.addParam("network", DeviceUtil.getCurrentNetType(context));
        request.addParam("deviceId", DeviceUtil.getDeviceUniqueId(context));
        // os is always sent as the constant 1.
        request.addParam("os", 1);
        request.addParam("osVersion", DeviceUtil.getVersionName(context));
        // The manufacturer name is upper-cased before sending.
        request.addParam("osName", DeviceUtil.getBuildValue("MANUFACTURER").toUpperCase());
        request.addParam("appVersion", DeviceUtil.getAppVersion(context));
        // Network type and device id are looked up a second time just for this log line.
        MyLog.i(TAG, "postDevice  network : " + DeviceUtil.getCurrentNetType(context) + ",deviceID : " + DeviceUtil.getDeviceUniqueId(context));
        submit(request);
    }

    public void postLocation() {
        // Sends the coordinates cached in XApplication.getLoc() together with the device id; the
        // reply is only logged, from parseData.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_LOCATION_V2, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                MyLog.i(TAG, "postLocation result : " + data);
                return data;
            }
        });
        Context context = XApplication.getContext();
        request.addParam("lon", XApplication.getLoc().getLon());
        request.addParam("lat", XApplication.getLoc().getLat());
        request.addParam("deviceId", DeviceUtil.getDeviceUniqueId(context));
        MyLog.i(TAG, "postLocation param : " + XApplication.getLoc().getLon() + " , " + XApplication.getLoc().getLat() + " , " + DeviceUtil.getDeviceUniqueId(context));
        submit(request);
    }

    /**
     * 推送开关
     */
    public void pushSwitch(int switchValue) {
        // Sends switchValue unchanged; no event reports whether the server accepted it.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_PUSH_SWITCH, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        request.addParam("switchValue", switchValue);
        submit(request);
    }


    /**
     * 版本检测
     */
    public void checkVersion(Context context) {
        // String.format fills the update-check URL with the app version first and the constant 1
        // second.
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(true, true, true, String.format(AmayaUrls.URL_GET_CHECKUPDATE, DeviceUtil.getAppVersion(context), 1), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                JSONObject jsonObjectData = JSONUtil.parseObject(data);
                // fastjson's getIntValue yields 0 for a missing key, so only an explicit update of
                // 1 takes the upgrade branch; e.g. {"update":0,"msg":["note"]} posts
                // MY_SETTING_VERSION(false, ...) with empty size, link and version and the
                // one-line message list.
                int update = jsonObjectData.getIntValue("update");
                if (update == 1) {
                    String size = jsonObjectData.getString("size");
                    String link = jsonObjectData.getString("link");
                    String version = jsonObjectData.getString("version");
                    // "msg" is a JSON array of strings that becomes the Version's message list.
                    List<String> msgList = JSONUtil.parseList(jsonObjectData.getString("msg"), String.class);
                    Version mVersion = new Version();
                    mVersion.setSize(size);
                    mVersion.setLink(link);
                    mVersion.setVersion(version);
                    mVersion.setMsgList(msgList);
                    post(new AmayaEvent.MY_SETTING_VERSION(true, mVersion));
                } else {
                    List<String> msgList = JSONUtil.parseList(jsonObjectData.getString("msg"), String.class);
                    Version mVersion = new Version();
                    // In this branch every text field is set to an empty string, so the Version
                    // carries only the message list.
                    mVersion.setSize("");
                    mVersion.setLink("");
                    mVersion.setVersion("");
                    mVersion.setMsgList(msgList);
                    post(new AmayaEvent.MY_SETTING_VERSION(false, mVersion));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(amayaRequest);
    }

    /**
     * 获取最后一次会话记录，type 1 为官方
     */
    public void getOfficeSession() {
        // Type 2 is looked up before type 1; neither result is used or returned by this method.
        DatabaseUtils.instance().getLatestSessionByType(2);
        DatabaseUtils.instance().getLatestSessionByType(1);
    }


    /**
     * Updates one profile field, using key as the parameter name; modify sends several fields to
     * the same URL in one request.
     */
    public void modifyDetail(String key, String value) {
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_USER_MODIFY, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                // The reply is only logged; no event tells the caller the change went through.
                MyLog.i(TAG, "modifyDetail result : " + data);
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        amayaRequest.addParam(key, value);
        submit(amayaRequest);
    }

    public void modify(Map<String, String> params) {
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_USER_MODIFY, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                // Logged under the same "modifyDetail result" text as the single-field call, so
                // the two can't be told apart in the log.
                MyLog.i(TAG, "modifyDetail result : " + data);
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        // Each map entry becomes one request parameter; an empty map submits a request with no
        // parameters at all.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            amayaRequest.addParam(entry.getKey(), entry.getValue());
        }
        MyLog.i(TAG, "modify params : " + params.toString());
        submit(amayaRequest);
    }

    /**
     * 多兴趣用","隔开
     *
     * @param type     0：运动，1：图书，2：电影，3：音乐
     * @param interest 多兴趣用,隔开
     */
    public void modifyInterest(String type, final String interest) {
        // type goes out as "type" and the comma-joined list as "value"; e.g. type "2" and interest
        // "a,b" send type=2 and value=a,b, the movie category in the documented mapping.
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(false, true, true, AmayaUrls.URL_POST_INTEREST_V2, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {

            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        amayaRequest.addParam("type", type);
        amayaRequest.addParam("value", interest);
        submit(amayaRequest);
    }


    /**
     * 获取用户所有信息
     */
    public void getUserAllInfo(String userViewId) {
        // {viewId} is replaced by the given string as it stands, with no URL encoding.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_DETAIL_V3.replace("{viewId}", userViewId), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "getUserAllInfo : " + data);
                // A missing "user", "interest" or "albumImages" object causes a
                // NullPointerException. The catch logs it, and no event is posted.
                try {
                    JSONObject jsonObjectData = JSON.parseObject(data);
                    JSONObject userJO = jsonObjectData.getJSONObject("user");
                    // Every field is copied with getString, so numbers arrive as their text, e.g.
                    // age 25 becomes "25", and a missing field becomes a null entry.
                    Map<String, Object> userMap = new HashMap<>(20);
                    userMap.put("viewId", userJO.getString("viewId"));
                    userMap.put("username", userJO.getString("nickname"));
                    userMap.put("avatar", userJO.getString("avatar")); //真实的头像地址
                    userMap.put("gender", userJO.getString("gender")); //性别
                    userMap.put("age", userJO.getString("age"));
                    userMap.put("constellation", userJO.getString("constellation"));
                    userMap.put("sign", userJO.getString("sign"));
                    //VIP等级 0 非vip，1vip
                    userMap.put("vipLevel", userJO.getString("vipLevel"));
                    //收益图片
                    userMap.put("vipUrl", userJO.getString("vipUrl"));
                    //等级
                    userMap.put("level", userJO.getString("level"));
                    // 0 没有上传头像，1上传头像无审核，2 头像审核通过，3 图片审核未通过
                    userMap.put("avatarStatus", userJO.getString("avatarStatus"));

                    userMap.put("videoStatus", userJO.getString("videoStatus"));
                    userMap.put("balanceMsg", userJO.getString("balanceMsg"));
                    userMap.put("withdrawMsg", userJO.getString("withdrawMsg"));
                    userMap.put("withdraw", userJO.getString("withdraw"));
                    userMap.put("withdrawTips", userJO.getString("withdrawTips"));
                    //感情生活 0 单身，1 约会，2 已婚,3保密
                    userMap.put("affectionStatus", userJO.getString("affectionStatus"));
                    userMap.put("residence", userJO.getString("residence"));
                    //职业 s 1 -10
                    userMap.put("job", userJO.getString("job"));
                    //收入
                    userMap.put("income", userJO.getString("income"));
                    userMap.put("height", userJO.getString("height"));
                    userMap.put("weight", userJO.getString("weight"));
                    userMap.put("birthday", userJO.getString("birthday"));
                    // An empty or missing academic value is stored as the String "0", which
                    // readers treat as "not chosen".
                    userMap.put("academic", StringUtil.isEmpty(userJO.getString("academic")) ? "0" : userJO.getString("academic"));
                    //理财观  value 0 保守，1 进取，2 稳健
                    userMap.put("property", userJO.getString("property"));
                    // The four interest lists are flattened into the same map as the profile
                    // fields.
                    JSONObject interestJO = jsonObjectData.getJSONObject("interest");
                    userMap.put("sports", interestJO.getString("sports"));
                    userMap.put("books", interestJO.getString("books"));
                    userMap.put("movies", interestJO.getString("movies"));
                    userMap.put("musics", interestJO.getString("musics"));
                    JSONArray photoArray = jsonObjectData.getJSONArray("albumImages");
                    // The initial capacity comes from the size of the top-level object, not the
                    // photo count; it only affects allocation.
                    List<Map<String, String>> photoList = new ArrayList<>(jsonObjectData.size());
                    // Each album entry becomes a map of photoId, type and url strings, kept in
                    // server order.
                    for (int i = 0; i < photoArray.size(); i++) {
                        Map<String, String> photoMap = new HashMap<>(4);
                        JSONObject jo = photoArray.getJSONObject(i);
                        photoMap.put("photoId", jo.getString("photoId"));
                        photoMap.put("type", jo.getString("type"));
                        photoMap.put("url", jo.getString("url"));
                        photoList.add(photoMap);
                    }
                    // Subscribers get two keys: "user" for the flat profile map and "photoList"
                    // for the album.
                    Map<String, Object> resultMap = new HashMap<>(4);
                    resultMap.put("user", userMap);
                    resultMap.put("photoList", photoList);
                    post(new AmayaEvent.MY_USER_ALL_INFO(resultMap));
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }

        });
        submit(request);
    }

    /**
     * Event variant: posts MY_USER_BRIEF only when a UserBrief was parsed; the overload below
     * hands the result to a callback instead.
     */
    public void getUserBrief(long userViewId) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_SHORT.replace("{viewId}", String.valueOf(userViewId)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "userBrief : " + data);
                // Any exception while parsing is caught and logged, so a malformed reply posts
                // nothing.
                try {
                    UserBrief userBrief = JSONUtil.parse(JSONUtil.parseObject(data).getString("user"), UserBrief.class);
                    if (userBrief != null) {
                        post(new AmayaEvent.MY_USER_BRIEF(userBrief));
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * Receives the parsed UserBrief from the callback variant of getUserBrief.
     */
    public interface MY_USERBRIEF_CALLBACK {
        void success(UserBrief userBrief);
    }

    /**
     * 获取简短的userinfo，通过回调返回
     */
    public void getUserBrief(long userViewId, MY_USERBRIEF_CALLBACK callback) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_SHORT.replace("{viewId}", String.valueOf(userViewId)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "userBrief : " + data);
                try {
                    // Unlike the event variant, the callback runs even when userBrief is null, so
                    // implementations must handle null.
                    UserBrief userBrief = JSONUtil.parse(JSONUtil.parseObject(data).getString("user"), UserBrief.class);
                    if (callback != null) {
                        callback.success(userBrief);
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * 获取用户信息
     */
    public void getUser(long userViewId) {
        // Uses the V2 detail URL and posts a typed User, whereas getUserAllInfo uses the V3 URL
        // and posts flattened maps.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_DETAIL_V2.replace("{viewId}", String.valueOf(userViewId)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "getUser : " + data);
                try {
                    // A malformed response posts nothing; the exception is logged.
                    User user = JSONUtil.parse(JSON.parseObject(data).getString("user"), User.class);
                    if (user != null) {
                        post(new AmayaEvent.MY_USER(user));
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * The whole reply object is converted to a raw Map and posted straight through
     * EventBus.getDefault() instead of the inherited post.
     */
    public void userDetailProgress() {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_USER_DETAIL_PROGRESS, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    EventBus.getDefault().post(new AmayaEvent.MY_DETAIL_PROGRESS(JSON.parseObject(data, Map.class)));
                } catch (Exception e) {
                    // Parse failures only go to printStackTrace; nothing is posted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * Sends the invite type and the target's view id as "toViewId"; callbacks are empty, so
     * nothing is reported back.
     */
    public void invide(long userViewId, int type) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_INVIDE_V2, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return null;
            }
        });
        request.addParam("type", type);
        request.addParam("toViewId", userViewId);
        submit(request);
    }

    /**
     * 我的心愿清单
     *
     * @param wishId   上次加载时最后一个 wishId
     */
    public void getMyWish(long toUserId, long wishId) {
        // Both ids are put into the V3 wish URL as decimal strings.
        String api = AmayaUrls.URL_GET_WISH_PROFILE_V3.replace("{userViewId}", String.valueOf(toUserId)).replace("{wishId}", String.valueOf(wishId));
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(true, true, true, api, new IAmayaListener<String>() {
            @Override
            public void onResponse(String dataStr) {
                try {
                    List<NWish> wishes = JSONUtil.parseList(JSONUtil.parseObject(dataStr).getString("wishes"), NWish.class);
                    // Only a null list posts nothing; an empty array still posts an empty
                    // MY_WISH_LIST.
                    if (wishes != null) {
                        post(new AmayaEvent.MY_WISH_LIST(wishes));
                    }
                } catch (Exception e) {
                    // The exception message is passed as the log tag.
                    MyLog.e(e.getMessage(), e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(amayaRequest);
    }

    /**
     * 获取活跃时间
     */
    public void getActiveTime(long userId) {
        // userId fills the {toUserViewId} placeholder as a decimal string.
        String api = AmayaUrls.URL_GET_MY_ACTIVE_TIME.replace("{toUserViewId}", String.valueOf(userId));
        AmayaRequest<String> amayaRequest = new AmayaRequest<>(true, true, true, api, new IAmayaListener<String>() {
            @Override
            public void onResponse(String dataStr) {
                try {
                    JSONObject jsonData = JSONUtil.parseObject(dataStr);
                    if (jsonData != null) {
                        // Only the "aliveTime" string is forwarded; other fields in the reply are
                        // dropped.
                        post(new AmayaEvent.MY_ACTIVE_TIME_SUCCESS(jsonData.getString("aliveTime")));
                    }
                } catch (Exception e) {
                    MyLog.e(e.getMessage(), e);
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(amayaRequest);
    }


    /**
     * 提交反馈
     */
    public void FeelBack(String label,String msg, String imageUrl) {
        // Sends label, message and image URL as three parameters; parseData returns the body, but
        // the empty onResponse discards it.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_FEELBACK, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        request.addParam("label", label);
        request.addParam("msg", msg);
        request.addParam("imageUrl", imageUrl );
        submit(request);
    }



}
