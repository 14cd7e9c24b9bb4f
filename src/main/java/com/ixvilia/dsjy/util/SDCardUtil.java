/*
 * Chooses the app's base storage path. On mounted external storage it is a folder named after the
 * package at the storage root; otherwise it is the app's internal files directory.
 */
package com.ixvilia.dsjy.util;

import android.os.Environment;

import com.ixvilia.dsjy.XApplication;

import java.io.File;

/**
 * SD卡目录
 */
public class SDCardUtil {

    /**
     * 应用在SD卡上的根目录；SD卡不可用时为应用内部的文件目录
     */
    public static String getSDCardBaseDir() {
        // Only the MEDIA_MOUNTED state qualifies, so a read-only mount also falls back to internal
        // storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + XApplication.getContext().getPackageName();
        }
        return XApplication.getContext().getFilesDir().getAbsolutePath();
    }
}
