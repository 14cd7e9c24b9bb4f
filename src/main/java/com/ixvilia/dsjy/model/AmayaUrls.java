/*
 * Holds API endpoint paths as string constants, plus a CDN base address and paths to bundled help
 * pages. Most are paths relative to the host that AmayaRequest prepends when addBaseUrl is true.
 * BASE_QINIU is already absolute and would gain a second host if passed that way. Two template
 * styles appear: names in braces such as {viewId}, which need text substitution before use, and
 * String.format specifiers such as %1$d.
 */
package com.ixvilia.dsjy.model;

public class AmayaUrls {
    public static final String URL_POST_SMS_CODE = "/sms/code";
    public static final String URL_POST_SMS_LOGIN = "/sms/login";
    /**
     * Channel and version placeholders sit in the query string, and both must be replaced before
     * connecting.
     */
    public static final String URL_WEBSOCKET = "/wpush?channel_id={channelId}&version_code={versionCode}";
    public static final String CREATE_SESSION = "/chat/app/session/p2p";
    public static final String URL_GET_MSESSION_LIST = "/chat/app/session/group/list";
    public static final String URL_GET_MSESSION_INFO = "/chat/app/session/{sessionViewId}";
    public static final String URL_GET_MCHAT_UNLINE_MSG = "/chat/app/message/group/{sessionViewId}?chatIdServer={chatIdServer}";
    /**
     * %1$s accepts any argument through its string form; for example, an id of 7 gives
     * /chat/app/message/failed/7.
     */
    public static final String URL_SCHAT_UNLINE_MSG = "/chat/app/message/failed/%1$s";
    public static final String URL_GET_USER_CHAT_ABLE_V4 = "/v4/user/auth/chat?toUserViewId={toUserViewId}&sessionViewId={sessionViewId}";
    public static final String URL_GET_USER_DETAIL_PROGRESS = "/user/perfect";
    /**
     * The version sits at the end of this path but at the start of others such as
     * URL_GET_USER_DETAIL_V3, so the name suffix does not show where it goes.
     */
    public static final String URL_GET_USER_DETAIL_V2 = "/user/{viewId}/v2";
    public static final String URL_GET_USER_DETAIL_V3 = "/v3/user/{viewId}";
    public static final String URL_GET_USER_VIDEO_ABLE_V3 = "/v3/user/auth/video?toUserViewId={toUserViewId}&videoViewId={videoViewId}";
    public static final String URL_GET_USER_PHOTOSELF_ABLE_V3 = "/v3/user/auth/photo?toUserViewId={toUserViewId}&photoId={photoId}";
    public static final String URL_GET_USER_HELP_ABLE_V4 = "/v4/user/auth/help?toUserViewId={toUserViewId}&wishId={wishId}";
    public static final String URL_GET_USER_SHORT = "/user/short/{viewId}";
    public static final String URL_GET_MY_ACTIVE_TIME = "/v3/user/privilege?toUserViewId={toUserViewId}";
    public static final String URL_GET_VIDEO_V2 = "/v2/user/video/info?toUserViewId={toUserViewId}";
    /**
     * %1$d needs an integer argument, and String.format throws IllegalFormatConversionException
     * for a string; for example, 15 gives /user/15.
     */
    public static final String URL_GET_USER_DETAIL = "/user/%1$d";
    /**
     * Six placeholders, all of which must be filled, including city and the lon/lat pair.
     */
    public static final String URL_GET_NEARBYS = "/v2/user/near?gender={gender}&scope={scope}&lon={lon}&lat={lat}&offset={offset}&city={city}";

    public static final String URL_GET_WISH_NEWEST_LIST_V3 = "/wish/v3/list/recent?id={wishId}&gender={gender}";
    public static final String URL_GET_WISH_REMOTE_LIST_V3 = "/wish/v3/list/remote?id={wishId}&gender={gender}";
    public static final String URL_GET_WISH_NEARBY_LIST_V3 = "/wish/v3/list/near?gender={gender}&offset={offset}&lon={lon}&lat={lat}&city={city}";
    public static final String URL_GET_WISH_PROFILE_V3 = "/wish/v3/list/{userViewId}?wishId={wishId}";
    /**
     * Formatted like URL_GET_USER_DETAIL; for example, String.format(URL_GET_WISH_DETAIL, 42L)
     * gives /wish/42.
     */
    public static final String URL_GET_WISH_DETAIL = "/wish/%1$d";
    public static final String URL_GET_WISH_HELP_LIST = "/wish/template/v2";

    public static final String URL_GET_PAY_VIP_PACKAGES_V2 = "/v2/user/vip/list/new";
    public static final String URL_GET_PAY_CORN_PACKAGES_V3 = "/v3/product/charge/list";
    public static final String URL_GET_PAY_SINGN_WEIXIN = "/pay/order/weixin";
    public static final String URL_GET_PAY_SINGN_ALIPAY = "/pay/order/ali";
    public static final String URL_GET_WISH_GUIDE = "/wish/prompt?id={id}";
    /**
     * Takes two arguments in order, a version string and then an integer os; for example, ("1.2",
     * 1) gives /checkupdate?version=1.2&os=1.
     */
    public static final String URL_GET_CHECKUPDATE = "/checkupdate?version=%1$s&os=%2$d";
    public static final String URL_GET_POPUP_INFO_V3 = "/v3/user/prompt";
    public static final String URL_GET_SHARE_QQ_V3 = "/v3/share/data";
    public static final String URL_GET_QUESTION = "/question";
    /**
     * Batch form of URL_GET_QINIU_TOKEN_KEY, which AmayaModel requests with no parameters.
     */
    public static final String URL_GET_QINIU_TOKEN_KEY_BATCH = "/uptoken/batch?count={count}";
    public static final String URL_GET_QINIU_TOKEN_KEY = "/uptoken";
    /**
     * Same string as URL_ADD_BLACKLIST, so requests built from the two differ only in their HTTP
     * method.
     */
    public static final String URL_GET_BLACKLIST = "/blacklist";
    public static final String URL_GET_WISH_HELP = "/wish/help";
    /**
     * An absolute address ending in a slash, so a relative name can be appended directly.
     */
    public static final String BASE_QINIU = "http://cdn.app.example/";
    public static final String URL_POST_VIDEO_V2 = "/v2/user/video";
    public static final String URL_POST_USER_VIDEO_PURCHUS_V3 = "/v3/balance/video";
    public static final String URL_POST_USER_PHOTOSELF_PURCHUS_V3 = "/v3/balance/photo";
    public static final String URL_POST_USER_HELP_PURCHUS_V4 = "/v4/balance/help";
    public static final String URL_POST_USER_CHAT_PURCHUS_V4 = "/v4/balance/chat";

    public static final String URL_POST_ADD_PIC_V3 = "/v3/albumimage";
    public static final String URL_POST_WITH_DRAW = "/v3/balance/withdraw";
    public static final String URL_POST_WISH = "/wish/v2/promise";
    public static final String URL_POST_WISH_ZAN_V2 = "/praise/v2";
    public static final String URL_POST_INVIDE_V2 = "/user/invite";
    public static final String URL_POST_INTEREST_V2 = "/interest/v2";
    public static final String URL_POST_DELETE_QUESTION = "/question/delete";
    public static final String URL_POST_MODIFY_QUESTION = "/question/modify";
    /**
     * Ends with a slash, so it is a different string from URL_GET_QUESTION.
     */
    public static final String URL_POST_QUESTION = "/question/";
    public static final String URL_POST_LOCATION_V2 = "/v2/device/location";
    public static final String URL_POST_SYSPIC = "/syspic/list";
    public static final String URL_POST_DEVICE_V2 = "/v2/device";
    public static final String URL_POST_BLACK_DELETE = "/blacklist/delete";
    public static final String URL_ADD_BLACKLIST = "/blacklist";
    public static final String URL_POST_RESPORT = "/report";
    public static final String URL_POST_QUESTION_CONFIG = "/questionconfig";
    public static final String URL_POST_HELP_WISH = "/wish/v2/help";
    /**
     * Same path as URL_POST_USER_MODIFY.
     */
    public static final String URL_POST_LOGIN_IMESSAGE = "/user/modify";
    public static final String URL_POST_USER_MODIFY = "/user/modify";
    public static final String URL_POST_COMMENT = "/comment";
    public static final String URL_POST_DELETEPIC = "/albumimage/delete";
    public static final String URL_POST_DELETE_WISH = "/wish/delete";

    public static final String URL_POST_PUSH_SWITCH = "/push/switch";
    public static final String URL_POST_IMPRESSON = "/userlabel";
    public static final String URL_POST_FEELBACK = "/feedBack";
    public static final String GET_OFFICE_SESSION = "/user/official";

    /**
     * These pages are relative paths like the API ones and need a host in front before they can be
     * loaded.
     */
    public static final String HELP = "/assets/h5/user_help.html";
    public static final String HELP_USER_PROTOCOL = "/assets/h5/user_protocol.html";
    public static final String HELP_LV = "/assets/h5/user_help_lv.html";
    public static final String NO_YANZHENG = "/assets/h5/validate_not_send.html";
}
