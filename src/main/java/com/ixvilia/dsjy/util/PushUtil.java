/*
 * Chooses between Xiaomi push and Getui by the device manufacturer and keeps a shared static
 * connection status. initPush first calls unInitPush, which stops the current service and resets
 * the status to unconnected; it then marks the status connecting and registers with the chosen
 * service. reconnectedIfNotConnected calls initPush only when the network is open, a stored
 * channelId exists and the status is neither connecting nor connected. This class never sets the
 * connected status itself; it only reads it.
 */
package com.ixvilia.dsjy.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ixvilia.dsjy.XApplication;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/** 
 *<p>消息推送工具类 包含小米，个推</p>
 *
 */

public class PushUtil {
    private static final String TAG = PushUtil.class.getSimpleName();

    //小米appId
    public static final String PUSH_APP_ID_XIAOMI = "YOUR_XIAOMI_APP_ID";

    //小米key
    public static final String PUSH_APP_KEY_XIAOMI = "YOUR_XIAOMI_APP_KEY";

    //推送未连接标识
    public static int PUSH_CONNECT_STATUS_UNCONNECT = 0;

    //推送连接状态
    public static int PUSH_CONNECT_STATUS = 0;

    //推送连接过程中标识
    public static final int PUSH_CONNECT_STATUS_CONNECTING = 1;

    //推送已连接状态
    public static final int PUSH_CONNECT_STATUS_CONNECTED = 2;

    /**
     *<p>当前进程是否为应用主进程</p>
     */
    public static boolean shouldMIPushInit(Context context) {
        // Looks for a running process whose pid is this one and whose name equals the package
        // name; the app's main process is named after the package, so only the main process
        // returns true.
        ActivityManager am = ((ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     *<p>有网络且有channelId时，若推送未连接也未在连接中，则重新初始化推送服务</p>
     */
    public static void reconnectedIfNotConnected(Context context) {

        try {
            // Without a stored channelId, or without an open network, nothing is initialized and
            // only an info line is logged.
            String channelId = SharedPrefrenceUtil.getString(context, "channelId", "");
            if (DeviceUtil.isOpenNetwork(context) && !StringUtil.isEmpty(channelId)) {
                // On Xiaomi devices, a status of connected or connecting returns early; any other
                // value falls through to initPush.
                if ("Xiaomi".equals(DeviceUtil.getBuildValue("MANUFACTURER"))) {
                    //如果推送连接状态为已连接或连接中
                    if (PUSH_CONNECT_STATUS == PUSH_CONNECT_STATUS_CONNECTED
                            || PUSH_CONNECT_STATUS == PUSH_CONNECT_STATUS_CONNECTING) {
                        MyLog.i(TAG, "reconnectedIfNotConnected : " +
                                "Xiaomi PUSH_CONNECT_STATUS_CONNECTED !");
                        return;
                    }
                    //如果连接状态为连接中
                    else if (PUSH_CONNECT_STATUS == PUSH_CONNECT_STATUS_CONNECTING) {
                        MyLog.i(TAG, "reconnectedIfNotConnected : " +
                                "Xiaomi PUSH_CONNECT_STATUS_CONNECTING");
                        return;
                    }

                }
                //个推
                else {
                    //如果推送连接状态已连接
                    if (PUSH_CONNECT_STATUS == PUSH_CONNECT_STATUS_CONNECTED) {
                        MyLog.i(TAG, "reconnectedIfNotConnected : " +
                                "Getui PUSH_CONNECT_STATUS_CONNECTED !");
                        return;
                    }
                    //如果连接状态为连接中
                    else if (PUSH_CONNECT_STATUS == PUSH_CONNECT_STATUS_CONNECTING) {
                        MyLog.i(TAG, "reconnectedIfNotConnected : " +
                                "Getui PUSH_CONNECT_STATUS_CONNECTING...");
                        return;
                    }
                }
                // Reached for either push service only when the status is neither connected nor
                // connecting, such as after unInitPush or a failed start.
                initPush();
            }
            else {
                MyLog.i(TAG, "isOpenNetwork : false ; channelId = " + channelId);
            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
        }
    }

    /**
     *<p>初始化推送服务。区分个推和小米</p>
     */
    public static void initPush() {
        // Stopping the current service first leaves the status unconnected, and it is then set to
        // connecting for this attempt.
        unInitPush();
        PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_CONNECTING;
        try {
            if ("Xiaomi".equals(DeviceUtil.getBuildValue("MANUFACTURER"))) {
                // In a process other than the main one nothing registers, yet the status stays
                // connecting, so later reconnectedIfNotConnected calls return early.
                if (shouldMIPushInit(XApplication.getContext())) {
                    MiPushClient.registerPush(XApplication.getContext(), PUSH_APP_ID_XIAOMI,
                                              PUSH_APP_KEY_XIAOMI);
                }

            }
            else {
                PushManager.getInstance().initialize(XApplication.getContext());
            }

        } catch (Exception e) {
            // If starting fails, the status goes back to unconnected, so the next
            // reconnectedIfNotConnected call tries again.
            MyLog.e(TAG, e);
            PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_UNCONNECT;
        }

    }

    /**
     *<p>反初始化推送服务。区分个推和小米</p>
     */
    public static void unInitPush() {
        try {
            if ("Xiaomi".equals(DeviceUtil.getBuildValue("MANUFACTURER"))) {
                MiPushClient.unregisterPush(XApplication.getContext());
            }
            else {
                PushManager.getInstance().stopService(XApplication.getContext());
            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
            PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_UNCONNECT;
        }
        // Runs whether or not stopping threw, so the status always ends as unconnected.
        PUSH_CONNECT_STATUS = PUSH_CONNECT_STATUS_UNCONNECT;
    }

}
