package com.qiniu.android.common;

/**
 * Stand-in for the Qiniu SDK's Zone: an upload host, by name only (the real SDK also pins fixed
 * addresses for it, which no run here may reach).
 */
public class Zone {

    public static final Zone zone0 = new Zone("upload.qiniu.com");

    public final String upHost;

    public Zone(String upHost) {
        this.upHost = upHost;
    }
}
