package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi MiPush's MiPushMessage. The app only logs it; it carries nothing.
 */
public class MiPushMessage {
}
