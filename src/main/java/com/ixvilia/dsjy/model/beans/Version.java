/*
 * Update information for a release. DownloadModel uses link as the download URL and version as
 * part of the saved file's name.
 */
package com.ixvilia.dsjy.model.beans;

import java.util.List;

/**
 * 版本信息
 */
public class Version {

    /**
     * 安装包大小，单位M
     */
    private String size;

    /**
     * 安装包下载地址
     */
    private String link;

    /**
     * Used exactly as given in the apk file name, so "2.0" gives dsjy_2.0.apk.
     */
    private String version;

    /**
     * 更新说明
     */
    private List<String> msgList;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<String> msgList) {
        this.msgList = msgList;
    }
}
