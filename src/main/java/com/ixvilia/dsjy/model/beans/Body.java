/*
 * Content of one chat message, filled from JSON and read through getters. Chat.chatToChatMsg
 * parses the stored body string into this class. Which fields are set depends on type.
 */
package com.ixvilia.dsjy.model.beans;

/**
 * 聊天消息体。type：10 心愿求助，13 心愿推送，20 跳转消息，21 群公告
 */
public class Body {

    /**
     * 文字内容，图片消息时为图片url
     */
    private String content;

    private int type;

    /**
     * 跳转消息与群公告的HTML内容
     */
    private String htmlContent;

    /**
     * 图文消息的链接
     */
    private String url;

    /**
     * 图文消息的图片
     */
    private String image;

    /**
     * 心愿推送的说明
     */
    private String descrip;

    /**
     * 发送者，JSON字符串，含viewId
     */
    private String fromUser;

    /**
     * 图片原始高宽，未知时为null
     */
    private Double height;

    /**
     * Paired with height. Both are boxed Doubles, so callers must check for null before unboxing,
     * or a missing size throws a NullPointerException.
     */
    private Double width;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }
}
