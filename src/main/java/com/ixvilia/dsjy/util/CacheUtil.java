/*
 * Measures and clears the image loader's caches, reached through XApplication. The size is the
 * disk cache directory walked recursively with file lengths summed; clearing empties both the disk
 * and memory caches.
 */
package com.ixvilia.dsjy.util;

import com.ixvilia.dsjy.XApplication;

import java.io.File;

/**
 * 图片缓存（Universal Image Loader 的磁盘与内存缓存）
 */
public class CacheUtil {

    /**
     * 磁盘缓存大小，单位字节
     */
    public static long getImageCacheSize() {
        File dir = XApplication.getImageLoader().getDiskCache().getDirectory();
        return getSize(dir);
    }

    /**
     * 清空磁盘与内存缓存
     */
    public static void removeImageCache() {
        XApplication.getImageLoader().clearDiskCache();
        XApplication.getImageLoader().clearMemoryCache();
    }

    /**
     * Null or missing paths count as 0. A directory whose listing returns null also adds 0, so an
     * unreadable subtree is skipped rather than failing the whole total.
     */
    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
