package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for Getui's PushManager. Push is not rebuilt: calls are accepted and nothing is
 * delivered (a test can broadcast the "action" extra to GETUIPushMessageReceiver itself). The
 * alias bound last is kept, as the push service would know it.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void stopService(Context context) {
    }

    public String alias;

    public void bindAlias(Context context, String alias) {
        this.alias = alias;
    }
}
