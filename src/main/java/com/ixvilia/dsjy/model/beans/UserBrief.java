/*
 * Serializable summary of the logged-in user. LoginModel parses the login reply into this class
 * and passes it with the success events. Besides the profile fields, it holds the token string and
 * several int state codes that this class does not interpret.
 */
package com.ixvilia.dsjy.model.beans;

import java.io.Serializable;

/**
 * 用户摘要
 */
public class UserBrief implements Serializable {

    public static final long serialVersionUID = 9527L;

    private long viewId;

    /**
     * Taken from the login reply; this class only stores it.
     */
    private String token;

    private String nickname;

    private String avatar;

    /**
     * 1 男，2 女
     */
    private int gender;

    /**
     * 0 非vip，1-3 vip等级
     */
    private int vipLevel;

    /**
     * 等级
     */
    private String level;

    /**
     * status, type and videoStatus are primitives, so each reads 0 when the reply leaves it out.
     */
    private int status;

    private int type;

    private int videoStatus;

    /**
     * The public no-argument constructor lets JSON parsing create the object before it sets the
     * fields.
     */
    public UserBrief() {
    }

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }
}
