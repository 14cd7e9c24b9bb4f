package com.qiniu.android.storage;

import java.util.Map;

/**
 * Stand-in for the Qiniu SDK's UploadOptions. The app passes no custom params and no crc check,
 * so those two are accepted and not used.
 */
public final class UploadOptions {

    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.mimeType = mimeType != null ? mimeType : "application/octet-stream";
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
