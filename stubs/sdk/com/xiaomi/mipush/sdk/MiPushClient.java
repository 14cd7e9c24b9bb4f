package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi MiPush's MiPushClient. Push is not rebuilt: calls are accepted and nothing
 * is delivered by itself (results can be simulated through PushMessageReceiver's broadcast). The
 * alias set last is kept, as the push service would know it, until push is unregistered.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
        alias = null;
    }

    public static String alias;

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }
}
