/*
 * Fetches sessions and chat history from the server and hands the results to callbacks passed in
 * by the caller, rather than posting events. Each request uses a listener whose parseData returns
 * the raw body unchanged, so every onResponse parses the JSON itself through JSONUtil and drops or
 * empties results that do not parse. Catching up on single chat takes two steps.
 * pullSingleChatUnLineMsg hands the fetched messages to the callback's dealUnlineMsg and then
 * calls its reSendMsg, whose signatures match this class's own methods of those names: one saves
 * each message through WebSocketService, the other re-sends recent pending or failed chats from
 * the local database. Most failed requests call nothing back.
 */
package com.ixvilia.dsjy.model;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * description : 会话和聊天消息相关服务
 */

public class ChatModel extends AmayaModel {

    /**
     * Created eagerly when the class loads. instance() always returns this one instance.
     */
    private static ChatModel chatModelInstance = new ChatModel();

    /**
     * The constructor is private, so instance() is the only way to get the object.
     */
    private ChatModel() {
        super();
    }

    public static ChatModel instance() {
        return chatModelInstance;
    }

    private static final String TAG = ChatModel.class.getSimpleName();

    /**
     * 群聊消息，按时间从早到晚
     */
    public interface MSESSION_UNLINEMSG_CALLBACK {
        /**
         * The list may be empty, either because a request failed or because no message parsed.
         */
        void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs);
    }

    /**
     * 离线消息，以及之后的重发
     */
    public interface SESSION_UNLINEMSG_CALLBACK {
        /**
         * When pullSingleChatUnLineMsg calls this, chatMsgs is never null, because a missing
         * "messages" array skips the call.
         */
        void dealUnlineMsg(Context context, JSONArray chatMsgs);

        void reSendMsg(Context context);
    }

    /**
     * type 4 群聊走 dealMultiSessionInfo，其它走 dealSingleSessionInfo
     */
    public interface SESSION_INFO_FETCH_CALLBACK {
        void dealSingleSessionInfo(Session session);

        void dealMultiSessionInfo(Session session);
    }

    /**
     * The list passed in is never null when it comes from fetchMultiSessionList.
     */
    public interface SESSION_MULTI_LIST_FETCH_CALLBACK {
        void success(List<Session> list);
    }

    /**
     * 获取会话信息，本地没有的会话收到消息时调用
     */
    public void fetchSession(String sessionViewId, long appUserId, final SESSION_INFO_FETCH_CALLBACK callback) {
        // The server answers p2p sessions from the asking user's side, so appUserId is not sent.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_MSESSION_INFO.replace("{sessionViewId}", sessionViewId), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "fetchSession : " + data);
                Session session = parseSession(data);
                // It is null when the body or its "session" field does not parse, and then no
                // callback runs.
                if (session != null) {
                    // Type 4 is the group session, and any other value, including an unexpected
                    // one, is treated as a single chat.
                    if (session.getType() == 4) {
                        callback.dealMultiSessionInfo(session);
                    } else {
                        callback.dealSingleSessionInfo(session);
                    }
                }
            }

            // Failures are dropped, so the caller is never called back and gets no session.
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
     * 创建(或找到)和某个用户的单聊会话
     */
    public void createSession(long toUserViewId, final SESSION_INFO_FETCH_CALLBACK callback) {
        // The first flag is false here, as for every request in these models that sends its values
        // with addParam rather than in the URL.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.CREATE_SESSION, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "createSession : " + data);
                Session session = parseSession(data);
                if (session != null) {
                    // A created session always goes to dealSingleSessionInfo, whatever type the
                    // server reports.
                    callback.dealSingleSessionInfo(session);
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
        request.addParam("toUserViewId", toUserViewId);
        submit(request);
    }

    /**
     * Parses in two steps: the body becomes an object, then its "session" string is parsed into a
     * Session. It returns null when the body does not parse to an object.
     */
    private Session parseSession(String data) {
        JSONObject jsonObject = JSONUtil.parseObject(data);
        return jsonObject == null ? null : JSONUtil.parse(jsonObject.getString("session"), Session.class);
    }

    /**
     * 获取群聊会话列表
     */
    public void fetchMultiSessionList(final SESSION_MULTI_LIST_FETCH_CALLBACK callback) {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_MSESSION_LIST, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "fetchMultiSessionList : " + data);
                // Never null: the caller iterates the list without a check.
                JSONObject jsonObject = JSONUtil.parseObject(data);
                callback.success(JSONUtil.parseList(jsonObject == null ? null : jsonObject.getString("sessions"), Session.class));
            }

            // A failed request calls nothing, so the list already shown stays.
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
     * 拉取群聊消息
     *
     * @param chatIdServer 为空时取最新一页，否则取比它更早的一页
     */
    public void pullMultihatUnLineMsg(String sessionViewId, String chatIdServer, final MSESSION_UNLINEMSG_CALLBACK callback) {
        // Both ids are put into the URL template as given, without encoding.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_MCHAT_UNLINE_MSG.replace("{sessionViewId}", sessionViewId).replace("{chatIdServer}", chatIdServer), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                // The parse step never returns null, so the callback always gets a list.
                callback.dealUnlineMsg(parseMultiChatMsgs(data));
            }

            // An empty list still reaches the caller, which restores its title.
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                callback.dealUnlineMsg(new ArrayList<ChatMsg<UserBrief>>(0));
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * Each message's "_extend" is the sender's UserBrief.
     */
    @SuppressWarnings("unchecked")
    private List<ChatMsg<UserBrief>> parseMultiChatMsgs(String data) {
        // Messages that fail to parse are skipped. The rest keep the server's order, and nothing
        // here sorts them.
        List<ChatMsg<UserBrief>> chatMsgs = new ArrayList<ChatMsg<UserBrief>>();
        JSONObject jsonObject = JSONUtil.parseObject(data);
        JSONArray messages = jsonObject == null ? null : jsonObject.getJSONArray("messages");
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                // parseChatMsgByJSON uses the raw ChatMsg class, which has no type for _extend, so
                // the sender is parsed separately from the same array element and set explicitly.
                ChatMsg<UserBrief> chatMsg = ChatMsg.parseChatMsgByJSON(messages.getString(i));
                if (chatMsg != null) {
                    chatMsg.set_extend(JSONUtil.parse(messages.getJSONObject(i).getString("_extend"), UserBrief.class));
                    chatMsgs.add(chatMsg);
                }
            }
        }
        return chatMsgs;
    }

    /**
     * 拉取离线时没收到的消息，之后重发未发出的消息
     */
    public void pullSingleChatUnLineMsg(final Context context, String channelId, final SESSION_UNLINEMSG_CALLBACK callback) {
        // The channel id fills the format specifier in the URL template through String.format.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                String.format(AmayaUrls.URL_SCHAT_UNLINE_MSG, channelId), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "pullSingleChatUnLineMsg : " + data);
                JSONObject jsonObject = JSONUtil.parseObject(data);
                JSONArray messages = jsonObject == null ? null : jsonObject.getJSONArray("messages");
                // A reply without "messages" saves nothing, but the resend below still runs.
                if (messages != null) {
                    callback.dealUnlineMsg(context, messages);
                }
                // This runs after the fetched messages are handed over, and the error path also
                // resends, so catching up ends the same way either way.
                callback.reSendMsg(context);
            }

            // The socket is open, so unsent messages are still resent.
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                callback.reSendMsg(context);
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

    /**
     * 保存离线消息，和从长链接收到的一样处理
     */
    public void dealUnlineMsg(Context context, JSONArray chatMsgs) {
        // Each element is parsed on its own and handed to saveMsg in array order, and chatMsgs
        // must not be null.
        for (int i = 0; i < chatMsgs.size(); i++) {
            WebSocketService.getInstance().saveMsg(ChatMsg.parseChatMsgByJSON(chatMsgs.getString(i)));
        }
    }

    /**
     * 重发最近一天内发送中(1)和发送失败(5)的消息
     */
    public void reSendMsg(Context context) {
        // Chat times are in seconds. The server's echo with the same chatId marks a message sent.
        int now = (int) (System.currentTimeMillis() / 1000);
        // The statuses are queried one after the other, so all chats still sending go out before
        // the ones that failed.
        int[] statuses = {1, 5};
        for (int status : statuses) {
            // The window is the last 86,400 seconds. For now = 1,000,000 it queries times from
            // 913,600 up to 1,000,000, using the same seconds unit that toChat stores.
            List<Chat> chats = DatabaseUtils.instance().getChatByTimeAndStatus(now - 24 * 60 * 60, now, status);
            for (Chat chat : chats) {
                // Each stored Chat is turned back into a ChatMsg and sent as JSON text over the
                // socket.
                WebSocketService.sendMsg(JSONUtil.toJSONString(chat.chatToChatMsg()));
            }
        }
    }
}
