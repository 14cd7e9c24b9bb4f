package com.duanqu.qupai.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Qupai's AuthService. The video service is not rebuilt, so startAuth answers
 * onAuthError on the main thread.
 */
public class AuthService {

    private static final AuthService INSTANCE = new AuthService();

    private QupaiAuthListener listener;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        this.listener = listener;
    }

    public void startAuth(Context context, String appId, String appKey, String workspace) {
        final QupaiAuthListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAuthError(-1, "视频服务不可用");
            }
        });
    }
}
