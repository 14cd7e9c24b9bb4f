/*
 * Reads app, system and network facts from the Android framework. Package lookups share one
 * private helper that logs failures and returns null, which the version getters turn into 0 or an
 * empty string. The Build field reader uses reflection and falls back to an empty string the same
 * way. Network answers come from the active NetworkInfo, and the foreground check scans the
 * running process list for this package.
 */
package com.ixvilia.dsjy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 设备与应用信息
 */
public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for basic package data; any failure, including a missing package,
            // is logged under TAG and yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            MyLog.e(TAG, e);
            return null;
        }
    }

    /**
     * 应用版本号
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 应用版本名
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * 系统版本
     */
    public static String getVersionName(Context context) {
        // The context is ignored; the OS release string is read straight from Build.VERSION.
        return Build.VERSION.RELEASE;
    }

    /**
     * android.os.Build 中的静态字段，如 "MANUFACTURER"，取不到时为空串
     */
    public static String getBuildValue(String fieldName) {
        try {
            // Looks up a public static field by name; get(null) works only because the field is
            // static. An unknown name throws NoSuchFieldException, which the catch turns into "",
            // so getBuildValue("MANUFACTURER") gives the maker while a misspelled name gives an
            // empty string.
            Object value = Build.class.getField(fieldName).get(null);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            MyLog.e(TAG, e);
            return "";
        }
    }

    /**
     * 当前网络类型：wifi、4g、3g、2g、mobile、none
     */
    public static String getCurrentNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end in "none" on the next check.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are bucketed by generation: GPRS, EDGE, CDMA, 1xRTT and iDEN as 2g;
            // UMTS, the EVDO, HSPA variants and eHRPD as 3g; LTE as 4g. Any other subtype reports
            // the generic "mobile".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                default:
                    return "mobile";
            }
        }
        // Any other connected transport type is also reported as "mobile".
        return "mobile";
    }

    /**
     * 设备唯一标识（ANDROID_ID）
     */
    public static String getDeviceUniqueId(Context context) {
        // Reads the ANDROID_ID secure setting through this context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 是否有可用的网络连接，context 为 null 时返回 false
     */
    public static boolean isOpenNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Unlike getCurrentNetType, this only answers connected or not, and it does not
        // dereference a null context.
        return info != null && info.isConnected();
    }

    /**
     * 应用是否不在前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Only the process named after this package counts. If the list is null or no entry
        // matches, the loop falls through and the app is treated as in the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than FOREGROUND, such as visible or service, counts as
                    // background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * 状态栏高度，单位px
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // The height is looked up as a framework dimen by name. An identifier of 0 means not
        // found, so 0 px is returned.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
