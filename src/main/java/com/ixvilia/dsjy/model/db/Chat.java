/*
 * Row type for the chat table, mapped through xUtils annotations. chatToChatMsg turns a stored row
 * into the in-memory ChatMsg. The body column holds a Body as a JSON string, and the time column
 * holds seconds. The conversion parses the body and converts the time to milliseconds.
 */
package com.ixvilia.dsjy.model.db;

import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.util.JSONUtil;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天记录表
 */
@Table(name = "chat")
public class Chat {

    /**
     * Local auto-increment key, separate from both message ids. chatToChatMsg does not copy it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    /**
     * 客户端生成的消息id
     */
    @Column(name = "chat_id")
    private String chat_id;

    /**
     * 服务器分配的消息id
     */
    @Column(name = "chat_id_server")
    private String chat_id_server;

    @Column(name = "session_id")
    private String session_id;

    /**
     * 发送者的viewId
     */
    @Column(name = "app_user_id")
    private long app_user_id;

    @Column(name = "type")
    private int type;

    @Column(name = "status")
    private int status;

    /**
     * Body 的JSON字符串
     */
    @Column(name = "body")
    private String body;

    /**
     * 秒
     */
    @Column(name = "time")
    private int time;

    /**
     * The public no-argument constructor lets the database layer build rows.
     */
    public Chat() {
    }

    /**
     * 转为消息，body解析为Body，时间转为毫秒
     */
    public ChatMsg chatToChatMsg() {
        // Every column except the local id is copied into the message.
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setType(type);
        chatMsg.setChatId(chat_id);
        chatMsg.setChatIdServer(chat_id_server);
        chatMsg.setSessionId(session_id);
        chatMsg.setAppUserId(app_user_id);
        chatMsg.setStatus(status);
        chatMsg.setBody(JSONUtil.parse(body, Body.class));
        // Multiplying by 1000L turns the value into a long before multiplying. For example,
        // 1,500,000,000 seconds becomes 1,500,000,000,000 ms, which would overflow an int multiply
        // by 1000.
        chatMsg.setTime(time * 1000L);
        return chatMsg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getChat_id_server() {
        return chat_id_server;
    }

    public void setChat_id_server(String chat_id_server) {
        this.chat_id_server = chat_id_server;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getApp_user_id() {
        return app_user_id;
    }

    public void setApp_user_id(long app_user_id) {
        this.app_user_id = app_user_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns seconds, while ChatMsg holds the same moment in milliseconds.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
