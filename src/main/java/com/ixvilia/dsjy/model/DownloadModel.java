/*
 * Downloads a new release's installer and shows the progress in a status-bar notification.
 * downloadApk wraps all of the work in a Runnable and passes it to submit. The Runnable streams
 * the file at Version.getLink() into the app's external cache directory and raises the progress
 * bar as bytes arrive. On success it posts MY_SETTING_DOWNLOAD_APK_SUCCESS with the file's
 * absolute path. If any exception is thrown, the same notification changes into a failure message
 * that the user can dismiss.
 */
package com.ixvilia.dsjy.model;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.beans.Version;
import com.ixvilia.dsjy.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * description : 下载新版本安装包
 */

public class DownloadModel extends AmayaModel {

    /**
     * Created eagerly when the class loads. instance() always returns this one instance.
     */
    private static DownloadModel downloadModelInstance = new DownloadModel();

    /**
     * The constructor is private, so the static field is the only source of instances.
     */
    private DownloadModel() {
        super();
    }

    public static DownloadModel instance() {
        return downloadModelInstance;
    }

    private static final String TAG = DownloadModel.class.getSimpleName();

    /**
     * The progress notification uses id 99, which the subscribers cancel on
     * MY_SETTING_DOWNLOAD_APK_SUCCESS.
     */
    private static final int NOTIFICATION_ID = 99;

    /**
     * 下载安装包，进度显示在通知栏
     */
    public void downloadApk(final Version version) {
        submit(new Runnable() {
            @Override
            public void run() {
                Context context = XApplication.getContext();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.mipmap.icon_app);
                builder.setContentTitle("大叔交友");
                builder.setContentText("正在下载新版本");
                builder.setOngoing(true);
                builder.setProgress(100, 0, false);
                manager.notify(NOTIFICATION_ID, builder.build());
                // The version string is part of the file name, so version "2.1" is saved as
                // dsjy_2.1.apk. FileOutputStream truncates an existing file, so downloading the
                // same version again overwrites the earlier file.
                File apk = new File(context.getExternalCacheDir(), "dsjy_" + version.getVersion() + ".apk");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(version.getLink()).openConnection();
                    // getContentLength returns -1 when the server sends no length. In that case
                    // percent stays 0 in the loop, and the bar never moves until the download
                    // finishes.
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int done = 0;
                    int lastPercent = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // The notification is only updated when the whole percent changes.
                        int percent = total > 0 ? (int) (done * 100L / total) : 0;
                        // The multiply is done in long, so done*100 cannot overflow an int for
                        // packages larger than about 21 MB. For example, with total 5,000,000,
                        // percent first becomes 1 when done reaches 50,000. After that, roughly
                        // every 50,000 bytes triggers one notify.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            builder.setProgress(100, percent, false);
                            manager.notify(NOTIFICATION_ID, builder.build());
                        }
                    }
                    // The event is posted only after the file stream is closed, so the file is
                    // fully written when subscribers receive the path.
                    out.close();
                    in.close();
                    connection.disconnect();
                    post(new AmayaEvent.MY_SETTING_DOWNLOAD_APK_SUCCESS(apk.getAbsolutePath()));
                } catch (Exception e) {
                    MyLog.e(TAG, e);
                    // Clearing ongoing lets the user swipe the notification away. setProgress(0,
                    // 0, false) removes the bar. The same id replaces the progress notification
                    // instead of adding a second one.
                    builder.setOngoing(false);
                    builder.setProgress(0, 0, false);
                    builder.setContentText("下载失败");
                    manager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        });
    }
}
