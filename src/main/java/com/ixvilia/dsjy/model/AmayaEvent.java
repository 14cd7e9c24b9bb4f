/*
 * Plain holder classes, one per event, that the model code builds and posts so subscribers can
 * react to a result by its class alone. AuthModel, for example, posts AUTH_PHOTOSELF_ABLE and the
 * photo purchase success and error events from its request listeners. Most classes keep public
 * fields that the constructor sets once. NEARYBY_SUCCESS instead keeps its fields private behind
 * getters, and several classes carry no data, so the event type itself is the signal.
 * MESSAGE_SEND_RESULT is the exception to per-instance state, because its constructor writes
 * static fields.
 */
package com.ixvilia.dsjy.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.model.beans.NWish;
import com.ixvilia.dsjy.model.beans.Question;
import com.ixvilia.dsjy.model.beans.User;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.beans.Version;
import com.ixvilia.dsjy.model.db.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EventBus 事件集合，订阅者以 onEventMainThread(AmayaEvent.X) 接收
 */
public class AmayaEvent {

    /**
     * 七牛token获取成功，tag 区分请求方
     */
    public static class COMMON_QINIU_TOKEN_SUCCESS {
        /**
         * The tag is stored as given and is the only way a subscriber can tell its own token apart
         * from one asked for by another screen.
         */
        public int tag;
        public String key;
        public String token;

        public COMMON_QINIU_TOKEN_SUCCESS(int tag, String key, String token) {
            this.tag = tag;
            this.key = key;
            this.token = token;
        }
    }

    /**
     * The failure counterpart of COMMON_QINIU_TOKEN_SUCCESS, which carries only the requester's
     * tag and no reason.
     */
    public static class COMMON_QINIU_TOKEN_ERROR {
        public int tag;

        public COMMON_QINIU_TOKEN_ERROR(int tag) {
            this.tag = tag;
        }
    }

    /**
     * 分享信息
     */
    public static class COMMON_SHARE_SUCCESS {
        public JSONObject data;

        public COMMON_SHARE_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }

    /**
     * 弹窗信息
     */
    public static class COMMON_POPUP_SUCCESS {
        public JSONObject data;

        public COMMON_POPUP_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }

    /**
     * 附近的人，type 0 替换，1 加在前面，2 加在后面
     */
    public static class NEARYBY_SUCCESS {
        private List<User> data;
        /**
         * Only the values 0, 1 and 2 are described, and the constructor stores any int without
         * checking it.
         */
        private int type;

        public NEARYBY_SUCCESS(List<User> data, int type) {
            this.data = data;
            this.type = type;
        }

        public List<User> getData() {
            return data;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * map 中为 "key" 与 "token"
     */
    public static class GetQiNiuToken {
        /**
         * The map is kept by reference, so a subscriber that changes it changes it for every other
         * subscriber of the same event.
         */
        public HashMap<String, String> map;

        public GetQiNiuToken(HashMap<String, String> map) {
            this.map = map;
        }
    }

    /**
     * It has no fields, so posting it says only that getting a single token failed.
     */
    public static class GetQiNiuTokenError {
        public GetQiNiuTokenError() {
        }
    }

    /**
     * 批量token，每项为 {key, token}
     */
    public static class GetMQiNiuToken {
        /**
         * This is a fastjson array, so each entry is read as a JSONObject before its key and token
         * can be taken.
         */
        public JSONArray tokens;

        public GetMQiNiuToken(JSONArray tokens) {
            this.tokens = tokens;
        }
    }

    /**
     * 黑名单，列表在 key "black" 下
     */
    public static class GetBlackList {
        /**
         * The values are typed Object, so a subscriber must cast the "black" entry to the list
         * type it expects.
         */
        public HashMap<String, Object> map;

        public GetBlackList(HashMap<String, Object> map) {
            this.map = map;
        }
    }

    /**
     * Reports one added photo with its id and two image addresses, and type is passed through
     * without a check.
     */
    public static class MY_PHOTO_ADD_SUCCESS {
        public int type;
        public int id;
        public String url;
        public String blurImgurl;

        public MY_PHOTO_ADD_SUCCESS(int type, int id, String url, String blurImgurl) {
            this.type = type;
            this.id = id;
            this.url = url;
            this.blurImgurl = blurImgurl;
        }
    }

    public static class ReportSuccess {
        public String msg;

        public ReportSuccess(String msg) {
            this.msg = msg;
        }
    }

    /**
     * updata 为 true 时有新版本
     */
    public static class MY_SETTING_VERSION {
        /**
         * The constructor does not tie the two fields together, so version may be set or null
         * whatever updata says.
         */
        public boolean updata;
        public Version version;

        public MY_SETTING_VERSION(boolean updata, Version version) {
            this.updata = updata;
            this.version = version;
        }
    }

    /**
     * data 中 "user" 为用户字段，"photoList" 为相册
     */
    public static class MY_USER_ALL_INFO {
        /**
         * Values are typed Object, so the "user" and "photoList" entries must be cast by the
         * subscriber.
         */
        public Map<String, Object> data;

        public MY_USER_ALL_INFO(Map<String, Object> data) {
            this.data = data;
        }
    }

    public static class MY_USER_BRIEF {
        public UserBrief userBrief;

        public MY_USER_BRIEF(UserBrief userBrief) {
            this.userBrief = userBrief;
        }
    }

    public static class MY_USER {
        public User user;

        public MY_USER(User user) {
            this.user = user;
        }
    }

    /**
     * 资料完善进度
     */
    public static class MY_DETAIL_PROGRESS {
        /**
         * Both keys and values are strings, so any numeric progress has to be parsed by the
         * subscriber.
         */
        public Map<String, String> data;

        public MY_DETAIL_PROGRESS(Map<String, String> data) {
            this.data = data;
        }
    }

    public static class MY_WISH_LIST {
        public List<NWish> wishes;

        public MY_WISH_LIST(List<NWish> wishes) {
            this.wishes = wishes;
        }
    }

    /**
     * The time is kept as text exactly as received and is not a number or timestamp.
     */
    public static class MY_ACTIVE_TIME_SUCCESS {
        public String time;

        public MY_ACTIVE_TIME_SUCCESS(String time) {
            this.time = time;
        }
    }

    /**
     * 单聊会话变化，session 可能为 null
     */
    public static class SSESSION_CHANGED {
        public Session session;

        public SSESSION_CHANGED(Session session) {
            this.session = session;
        }
    }

    /**
     * The S prefix matches SCHAT_RECEIVED, which is the single-chat case, and the M classes below
     * are the group-chat counterparts.
     */
    public static class SSESSION_CREATED {
        public Session session;

        public SSESSION_CREATED(Session session) {
            this.session = session;
        }
    }

    public static class MSESSION_CREATED {
        public Session session;

        public MSESSION_CREATED(Session session) {
            this.session = session;
        }
    }

    public static class MSESSION_CHANGED {
        public Session session;

        public MSESSION_CHANGED(Session session) {
            this.session = session;
        }
    }

    /**
     * 收到单聊消息
     */
    public static class SCHAT_RECEIVED {
        /**
         * ChatMsg is used raw here, so the type of _extend is unknown to a subscriber and must be
         * cast.
         */
        public ChatMsg chatMsg;

        public SCHAT_RECEIVED(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }
    }

    /**
     * 收到群聊消息
     */
    public static class MCHAT_RECEIVED {
        public ChatMsg chatMsg;

        public MCHAT_RECEIVED(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }
    }

    /**
     * 消息发送结果，订阅者读取静态字段
     */
    public static class MESSAGE_SEND_RESULT {
        /**
         * These fields are static, so every instance and every subscriber reads the values of the
         * most recently built event, not the one that was posted to them.
         */
        public static boolean result;
        public static String chatId;

        /**
         * Each construction overwrites the shared result and chatId before the new event is even
         * posted.
         */
        public MESSAGE_SEND_RESULT(boolean result, String chatId) {
            MESSAGE_SEND_RESULT.result = result;
            MESSAGE_SEND_RESULT.chatId = chatId;
        }
    }

    public static class RefreshList {
        public boolean refresh;

        public RefreshList(boolean refresh) {
            this.refresh = refresh;
        }
    }

    /**
     * 七牛上传进度
     */
    public static class QiNiuUploading {
        /**
         * The value is stored as given, and the constructor sets no range on it.
         */
        public double percent;
        public String content;

        public QiNiuUploading(double percent, String content) {
            this.percent = percent;
            this.content = content;
        }
    }

    /**
     * 聊天HTML消息中的链接被点击，url 中 code 为下列值之一
     */
    public static class CHAT_HTML_MESSAGE_CLICK {
        /**
         * Codes 1 to 6 each name one destination, and a subscriber compares the code it reads from
         * url against these constants.
         */
        public static final int CHAT_HTML_MESSAGE_CODE_TO_MYCENTER = 1;
        public static final int CHAT_HTML_MESSAGE_CODE_TO_PERSION_INFO = 2;
        public static final int CHAT_HTML_MESSAGE_CODE_TO_CHARGE_CORN = 3;
        public static final int CHAT_HTML_MESSAGE_CODE_TO_CHARGE_DASHU = 4;
        public static final int CHAT_HTML_MESSAGE_CODE_TO_MY_WISHES = 5;
        public static final int CHAT_HTML_MESSAGE_CODE_TO_WEBVIEW = 6;

        /**
         * This is the clicked link exactly as received, and the subscriber extracts the code from
         * it.
         */
        public String url;

        public CHAT_HTML_MESSAGE_CLICK(String url) {
            this.url = url;
        }
    }

    /**
     * 切换到个人中心
     */
    public static class MAIN_MY_ACTIVE {
        /**
         * It carries no data, and posting it alone asks for the switch.
         */
        public MAIN_MY_ACTIVE() {
        }
    }

    public static class ClosePic {
        public String msg;

        public ClosePic(String msg) {
            this.msg = msg;
        }
    }

    /**
     * 登录成功，资料已完善
     */
    public static class LOGIN_SUCCESS {
        public UserBrief userBrief;

        public LOGIN_SUCCESS(UserBrief userBrief) {
            this.userBrief = userBrief;
        }
    }

    /**
     * 登录成功，需要完善资料
     */
    public static class LOGIN_SUCCESS_USER_SETTING {
        /**
         * It carries the same payload as LOGIN_SUCCESS, so only the event class tells a subscriber
         * which path to take after login.
         */
        public UserBrief userBrief;

        public LOGIN_SUCCESS_USER_SETTING(UserBrief userBrief) {
            this.userBrief = userBrief;
        }
    }

    public static class LoginError {
        public String msg;

        public LoginError(String msg) {
            this.msg = msg;
        }
    }

    /**
     * 自定义问题添加成功，问题在 key "question1" 下
     */
    public static class AddQuestion {
        /**
         * The question is looked up by the fixed key "question1", so a map without it gives the
         * subscriber null.
         */
        public Map<String, Question> map;

        public AddQuestion(Map<String, Question> map) {
            this.map = map;
        }
    }

    /**
     * It has no fields, so its arrival is the whole signal.
     */
    public static class SetAnswer {
        public SetAnswer() {
        }
    }

    /**
     * 私密照片的购买按钮被点击，tag 区分页面
     */
    public static class AUTH_PHOTOSELF_BUTTON_CLICK {
        public int tag;
        public long photoViewId;

        public AUTH_PHOTOSELF_BUTTON_CLICK(int tag, long photoViewId) {
            this.tag = tag;
            this.photoViewId = photoViewId;
        }
    }

    /**
     * 私密照片查看权限，tag 与 photoViewId 为请求时传入的值
     */
    public static class AUTH_PHOTOSELF_ABLE {
        /**
         * AuthModel.checkPhotoselfAble sets this to the caller's tag on success, and to 0 on
         * failure, when data holds only "msg".
         */
        public int tag;
        public long photoViewId;
        public JSONObject data;

        /**
         * AuthModel never passes null for data, because an unparsable reply becomes an empty
         * JSONObject.
         */
        public AUTH_PHOTOSELF_ABLE(int tag, long photoViewId, JSONObject data) {
            this.tag = tag;
            this.photoViewId = photoViewId;
            this.data = data;
        }
    }

    /**
     * 私密照片购买成功，data 为 {photoId, url}
     */
    public static class AUTH_PHOTOSELF_PURCHUS_SUCCESS {
        /**
         * AuthModel posts this only when the purchase reply parses to an object, and data is never
         * null here.
         */
        public JSONObject data;

        public AUTH_PHOTOSELF_PURCHUS_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }

    /**
     * AuthModel posts this both for a failed request and for a reply that does not parse, and it
     * carries no reason.
     */
    public static class AUTH_PHOTOSELF_PURCHUS_ERROR {
        public AUTH_PHOTOSELF_PURCHUS_ERROR() {
        }
    }

    /**
     * 相机自拍完成，path 为本地图片
     */
    public static class MY_PHOTO_SELF_SUCCESS {
        public String path;

        public MY_PHOTO_SELF_SUCCESS(String path) {
            this.path = path;
        }
    }

    /**
     * It has no fields, and its arrival is the signal.
     */
    public static class VIDEO_POST_INFO_SUCCESS {
        public VIDEO_POST_INFO_SUCCESS() {
        }
    }

    /**
     * 提现成功，data 为 {balanceMsg, withdrawMsg, msg}
     */
    public static class PAY_WITHDRAW_SUCCESS {
        public JSONObject data;

        public PAY_WITHDRAW_SUCCESS(JSONObject data) {
            this.data = data;
        }
    }

    public static class PAY_WITHDRAW_ERROR {
        public String msg;

        public PAY_WITHDRAW_ERROR(String msg) {
            this.msg = msg;
        }
    }

    /**
     * 充值棒子成功，corn 为充值数量（整数）
     */
    public static class PAY_CHARGE_CORN_SUCCESS {
        /**
         * It is kept as a String even though it holds a whole number, so subscribers must parse it
         * before doing arithmetic.
         */
        public String corn;

        public PAY_CHARGE_CORN_SUCCESS(String corn) {
            this.corn = corn;
        }
    }

    /**
     * 安装包下载完成，path 为本地文件
     */
    public static class MY_SETTING_DOWNLOAD_APK_SUCCESS {
        public String path;

        public MY_SETTING_DOWNLOAD_APK_SUCCESS(String path) {
            this.path = path;
        }
    }

    /**
     * 首页筛选条件变化
     */
    public static class MAIN_FILTER_CLICK {
        /**
         * It carries no filter values, only the fact that they changed.
         */
        public MAIN_FILTER_CLICK() {
        }
    }
}
