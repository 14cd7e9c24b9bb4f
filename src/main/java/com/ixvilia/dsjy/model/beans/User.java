/*
 * Serializable user summary for lists, a plain holder with getters and setters. The fixed
 * serialVersionUID keeps serialized copies compatible while the fields keep their names and types.
 */
package com.ixvilia.dsjy.model.beans;

import java.io.Serializable;

/**
 * 用户（附近的人、黑名单、寄语作者）
 */
public class User implements Serializable {

    public static final long serialVersionUID = 9527L;

    /**
     * A long, the same type that Chat stores in app_user_id for a sender's viewId.
     */
    private long viewId;

    private String nickname;

    private String avatar;

    /**
     * 1 男，2 女
     */
    private int gender;

    /**
     * This is a primitive, so an age missing from the data reads as 0.
     */
    private int age;

    /**
     * 0 非vip，1-3 vip等级
     */
    private int vipLevel;

    /**
     * 距离，服务器给出的显示文字
     */
    private String distance;

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
