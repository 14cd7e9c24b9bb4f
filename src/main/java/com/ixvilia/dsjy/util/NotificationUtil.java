/*
 * Posts and cancels status-bar notifications through NotificationManager. sendDynamicNotification
 * builds a notification with the app icon, sound and a one-shot tap action that opens MainActivity
 * with a marker extra. cancelNotification removes a notification by id, and the two work together
 * through the fixed id used when posting.
 */
package com.ixvilia.dsjy.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.ixvilia.dsjy.MainActivity;
import com.ixvilia.dsjy.R;

/** 
 * <p>
 * 状态栏Notifications（通知）工具类
 *
 */
public class NotificationUtil {
    public final static String TAG = NotificationUtil.class.getSimpleName();

    // 由通知启动的标识
    public final static String NOTIFICATION_START = "notification";

    /**
     * 发送动态状态栏通知
     *
     * @param context
     * @param contentTitle
     * @param message
     */
    public static void sendDynamicNotification(Context context,
                                               String contentTitle,
                                               String message) {

        // A null context, title or message makes the method return without posting anything.
        if (context == null || contentTitle == null || message == null) {
            return;
        }

        // 获取状态通知栏管理
        NotificationManager nManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);

        // 点击通知之后需要跳转的页面
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // The extra uses the same string as both key and value; the PendingIntent built from this
        // intent uses request code 1 and FLAG_ONE_SHOT, so it can be sent only once.
        notificationIntent.putExtra(NOTIFICATION_START, NOTIFICATION_START);

        // 定义一个PendingIntent即将要发生的意图，点击通知时转移到该启动Activity中
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, notificationIntent,
                                                          PendingIntent.FLAG_ONE_SHOT);

        // NotificationCompat.Builder 兼容老版本
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 1.设置图标,通知标题,提示方式等属性
        builder.setSmallIcon(R.mipmap.icon_app); // 设置小图标
        // The large icon is decoded from the same resource as the small icon on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                                          R.mipmap.icon_app));// 设置大图标

        builder.setContentTitle(contentTitle); // 设置内容标题
        builder.setContentText(message);// 设置内容

        // The ticker joins title and message with no separator, so "Update" and "Done" give
        // "UpdateDone".
        builder.setAutoCancel(true)// 点击后自动取消
               .setDefaults(Notification.DEFAULT_SOUND)
               // 状态栏滚动提示文字
               .setTicker(contentTitle + message);

        // The notification is posted under the fixed id 0, so each call replaces the previous one,
        // and cancelNotification(context, 0) removes it.
        // 标志位，只提醒一次
        builder.setOnlyAlertOnce(true);

        // 2.设置通知点击之后跳转的PendingIntent
        builder.setContentIntent(pIntent);

        // Notification的ID，用于更新和取消
        nManager.notify(0, builder.build());
    }

    /**
     * 取消通知栏
     *
     * @param context
     * @param noficationId
     */
    public static void cancelNotification(Context context, int noficationId) {
        // Any exception, for example from a null context, is caught and logged with its message as
        // the tag.
        try {
            NotificationManager nManager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            nManager.cancel(noficationId);
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
    }
}
