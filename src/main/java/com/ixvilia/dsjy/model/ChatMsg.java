/*
 * Mirrors the chat JSON sent to and received from the server, and converts it into the database
 * row type Chat. fastjson fills it through the no-arg constructor and setters when
 * parseChatMsgByJSON runs. The type parameter only types _extend and is lost at parse time, so
 * callers that need a typed _extend set it afterwards, as ChatModel does for group messages.
 */
package com.ixvilia.dsjy.model;

import com.alibaba.fastjson.JSON;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.util.JSONUtil;

/**
 * 聊天消息，与服务器收发的JSON一致。
 * type：1 文字，2 图片，3 图文，99 系统提醒；status：1 发送中，2 自己发出的已回传，3 未读，4 已读，5 发送失败
 *
 * @param <T> _extend 的类型，如发送者的 UserBrief
 */
public class ChatMsg<T> {

    private int type;

    private String appKey;

    private Body body;

    /**
     * 客户端生成的消息id
     */
    private String chatId;

    /**
     * 服务器分配的消息id
     */
    private String chatIdServer;

    /**
     * 发送者的viewId
     */
    private long appUserId;

    private String sessionId;

    private int status;

    private int timeInterval;

    /**
     * 毫秒
     */
    private Long time;

    private T _extend;

    public ChatMsg() {
    }

    /**
     * 解析失败时返回null
     */
    public static ChatMsg parseChatMsgByJSON(String json) {
        // The result is the raw type, so assigning it to ChatMsg of some T is an unchecked
        // conversion.
        return JSONUtil.parse(json, ChatMsg.class);
    }

    /**
     * 转为数据库记录，body存为JSON字符串，时间存为秒
     */
    public Chat toChat() {
        // appKey, timeInterval and _extend are not copied, so they do not survive a round trip
        // through the database.
        Chat chat = new Chat();
        chat.setType(type);
        chat.setChat_id(chatId);
        chat.setChat_id_server(chatIdServer);
        chat.setSession_id(sessionId);
        chat.setApp_user_id(appUserId);
        chat.setStatus(status);
        // A null body stays null, and any other body is stored as its JSON text.
        chat.setBody(body == null ? null : JSON.toJSONString(body));
        // Milliseconds are cut down to whole seconds by integer division, so 90,999 ms becomes 90,
        // and a null time becomes 0.
        chat.setTime(time == null ? 0 : (int) (time / 1000));
        return chat;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatIdServer() {
        return chatIdServer;
    }

    public void setChatIdServer(String chatIdServer) {
        this.chatIdServer = chatIdServer;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(long appUserId) {
        this.appUserId = appUserId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public T get_extend() {
        return _extend;
    }

    public void set_extend(T _extend) {
        this._extend = _extend;
    }
}
