package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu SDK's UpProgressHandler: called on the main thread with the part sent.
 */
public interface UpProgressHandler {

    void progress(String key, double percent);
}
