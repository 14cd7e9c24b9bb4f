/*
 * Row type for the session table, mapped through xUtils annotations, with one row per
 * conversation. Most columns are plain values. extension holds a JSON object of extra keys, and
 * updateExtension is the method that rewrites that string, changing one key and keeping the
 * others. The last message time is stored as formatted text, not as a number.
 */
package com.ixvilia.dsjy.model.db;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.util.JSONUtil;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 会话表。type：1 官方，3 单聊，4 群聊，-1 暂未开放
 */
@Table(name = "session")
public class Session {

    /**
     * 群聊会话的类型
     */
    public static final int[] SESSION_TYPE_CHAT_GROUPS = {4};

    /**
     * Local auto-increment key, separate from view_id, which is the server's session id.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    /**
     * 服务器的会话id
     */
    @Column(name = "view_id")
    private String view_id;

    @Column(name = "type")
    private int type;

    @Column(name = "title")
    private String title;

    @Column(name = "avatar")
    private String avatar;

    /**
     * 扩展信息，JSON字符串（notice、extension_vip_level、extension_gender、extension_level）
     */
    @Column(name = "extension")
    private String extension;

    /**
     * 单聊对方的viewId
     */
    @Column(name = "target_view_id")
    private long target_view_id;

    @Column(name = "last_message")
    private String last_message;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    @Column(name = "last_message_time")
    private String last_message_time;

    @Column(name = "unread_count")
    private int unread_count;

    /**
     * The public no-argument constructor lets the database layer build rows.
     */
    public Session() {
    }

    /**
     * 修改扩展信息中的一项，其余项保留
     */
    public void updateExtension(String key, String value) {
        // When parsing gives null, the method starts from an empty object. For example, with key
        // "notice" and value "hi", a session with no extension ends up with {"notice":"hi"}.
        JSONObject jsonObject = JSONUtil.parseObject(extension);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // put replaces any existing value under the same key. The result is written back only to
        // the field, so the row still has to be saved for the change to reach the database.
        jsonObject.put(key, value);
        extension = JSONUtil.toJSONString(jsonObject);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getView_id() {
        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getTarget_view_id() {
        return target_view_id;
    }

    public void setTarget_view_id(long target_view_id) {
        this.target_view_id = target_view_id;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
