/*
 * Serializable wish record holding the text, background image URL, text color, label, voice clip,
 * counts, location, author summary, and lists of comments and likers. It is a plain data holder:
 * every setter stores the reference it receives, and the only logic is toString. The full
 * constructor fills every field except comments.
 */
package com.ixvilia.dsjy.model.beans;

import com.ixvilia.dsjy.model.CommentBean;
import com.ixvilia.dsjy.model.LikerBean;

import java.io.Serializable;
import java.util.List;

/**
 *
 * Wish
 */
public class Wish implements Serializable {

    public static final long serialVersionUID = 9527L;


    /**
     * Leaves every field at its default. The boxed id and createTime start as null rather than 0,
     * and both lists are null.
     */
    public Wish() {
    }

    /**
     * Parameters run in a different order from the fields. Several adjacent parameters share a
     * type (commentCount and likeCount are both int, and many are String), so swapped arguments
     * still compile. The comments list is not set here and stays null until setComments is called.
     */
    public Wish(Long createTime, int type, Long id, String text, int color, String bgUrl, String label, int commentCount, int likeCount, String location, UserBrief user, String voiceUrl, int voiceLength, boolean isParise, List<LikerBean> likes) {
        this.createTime = createTime;
        this.type = type;
        this.id = id;
        this.text = text;
        this.color = color;
        this.bgUrl = bgUrl;
        this.label = label;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.location = location;
        this.user = user;
        this.voiceUrl = voiceUrl;
        this.voiceLength = voiceLength;
        this.isParise = isParise;
        this.likes = likes;
    }

    /**
     * 寄语ID
     */
    private Long id;

    /**
     * 寄语内容
     */
    private String text;

    /**
     * 图片URL
     */
    private String bgUrl;

    /**
     * 点赞数量
     */
    private int likeCount;

    /**
     * 评论数量
     */
    private int commentCount;

    /**
     * 文字颜色
     */
    private int color;

    /**
     * 标签类型
     */
    private String label;

    /**
     * 语音url
     */
    private String voiceUrl;

    /**
     * 语音时长
     */
    private int voiceLength;

    /**
     * 评论列表
     */
    private List<CommentBean> comments;

    /**
     * 点赞列表
     */
    private List<LikerBean> likes;

    /**
     * 寄语类型
     */
    private int type;

    public List<CommentBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }

    public List<LikerBean> getLikes() {
        return likes;
    }

    public void setLikes(List<LikerBean> likes) {
        this.likes = likes;
    }

    /**
     * 是否点赞
     */
    private boolean isParise;

    /**
     * The setter for this flag is named setIsParise, not setParise.
     */
    public boolean isParise() {
        return isParise;
    }

    public void setIsParise(boolean isParise) {
        this.isParise = isParise;
    }

    /**
     * Returns the same field as isType below; the two getters are interchangeable.
     */
    public int getType() {
        return type;
    }

    /**
     * 创建日期
     */
    private Long createTime;

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getVoiceUrl() {
        return voiceUrl;

    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * 所在地址
     */
    private String location;

    /**
     * 用户基本信息
     */
    private UserBrief user;

    public String getBgUrl() {
        return bgUrl;

    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }



    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * May return null. It can be passed straight to NWish.formatWishTime, which returns "" for
     * null, but unboxing it to a long throws NullPointerException.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Boxed, so it can be null for a Wish built with the no-arg constructor. Comparing two ids
     * with == checks references, not values.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int isType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }


    public UserBrief getUser() {
        return user;
    }

    public void setUser(UserBrief user) {
        this.user = user;
    }

    /**
     * Prints every field except comments and likes; user is printed through its own toString.
     */
    @Override
    public String toString() {
        return "Wish{" +
                "createTime=" + createTime +
                ", type=" + type +
                ", id=" + id +
                ", text='" + text + '\'' +
                ", color=" + color +
                ", bgUrl='" + bgUrl + '\'' +
                ", label='" + label + '\'' +
                ", commentCount=" + commentCount +
                ", likeCount=" + likeCount +
                ", location='" + location + '\'' +
                ", user=" + user +
                ", voiceUrl='" + voiceUrl + '\'' +
                ", voiceLength=" + voiceLength +
                ", isParise=" + isParise +
                '}';
    }
}
