/*
 * Extends UserBrief with an upload progress value, so one object can carry both the user's brief
 * data and how far an upload has got.
 */
package com.ixvilia.dsjy.model.beans;

/**
 * 继承于UserBrief，附带上传进度
 */
public class BodyExtend extends UserBrief {
    /**
     * Starts at 0.0 and changes only through setUploadingRate; the constructor never sets it.
     */
    private double uploadingRate;

    /**
     * Copies ten fields one by one through the setters. Any UserBrief field not listed here keeps
     * its default value. A null argument throws NullPointerException on the first getter call.
     */
    public BodyExtend(UserBrief userBrief){
        setViewId(userBrief.getViewId());
        setAvatar(userBrief.getAvatar());
        setGender(userBrief.getGender());
        setLevel(userBrief.getLevel());
        setNickname(userBrief.getNickname());
        setStatus(userBrief.getStatus());
        setToken(userBrief.getToken());
        setType(userBrief.getType());
        setVideoStatus(userBrief.getVideoStatus());
        setVipLevel(userBrief.getVipLevel());
    }

    public double getUploadingRate() {
        return uploadingRate;
    }

    public void setUploadingRate(double uploadingRate) {
        this.uploadingRate = uploadingRate;
    }


}
