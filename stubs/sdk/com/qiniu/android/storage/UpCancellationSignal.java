package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu SDK's UpCancellationSignal: asked while an upload is being sent.
 */
public interface UpCancellationSignal {

    boolean isCancelled();
}
