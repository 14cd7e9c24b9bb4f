/*
 * Drives MySettingActivity for a signed-in user against the stub server. It covers the push toggle
 * and its stored value, the version line and the update download with its failure notification,
 * and cache size and clearing. It also covers the help page, feedback, sharing, and quitting back
 * to login. VersionSeen listens on the default EventBus for the version answer the screen
 * receives. next(screen) consumes started activity intents until it reaches one for the wanted
 * screen.
 */
package com.ixvilia.dsjy;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvilia.dsjy.activity.FeelBackActivity;
import com.ixvilia.dsjy.activity.LoginActivity;
import com.ixvilia.dsjy.activity.MySettingActivity;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.beans.Version;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import de.greenrobot.event.EventBus;
import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
public class SettingsTest extends AppTest {

    /** Sees the version answers the screen gets. */
    public static class VersionSeen {
        /**
         * Holds the last answer seen; null until one arrives.
         */
        public AmayaEvent.MY_SETTING_VERSION event;

        public void onEventMainThread(AmayaEvent.MY_SETTING_VERSION e) {
            event = e;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs in before building the screen, since the screen reads the signed-in user during setup.
     */
    private ActivityController<MySettingActivity> open(Account me) {
        signIn(me);
        return Robolectric.buildActivity(MySettingActivity.class).setup();
    }

    private Intent next(Class<?> screen) {
        Intent i;
        // Intents for other screens, or intents without a component, are consumed and skipped; an
        // AssertionError is thrown if none match.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (screen.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    @Test
    public void pushToggleShowsFlipsStoresAndSends() {
        Account me = register("设置甲", 1);
        // Push starts off, so the first tap should turn it on.
        app.getSharedPreferences("userInfo.xml", Context.MODE_PRIVATE).edit().putInt("pushSwitch", 0).commit();
        ActivityController<MySettingActivity> c = open(me);
        c.get().findViewById(R.id.my_setting_setting_push).performClick();
        // shown off, so a tap turns it on
        assertEquals(1, app.getSharedPreferences("userInfo.xml", Context.MODE_PRIVATE).getInt("pushSwitch", -1));
        waitFor("/push/switch", () -> ServerProcess.log().contains(" api " + me.viewId + " POST /push/switch -> 200"));
        c.get().findViewById(R.id.my_setting_setting_push).performClick();
        assertEquals(0, app.getSharedPreferences("userInfo.xml", Context.MODE_PRIVATE).getInt("pushSwitch", -1));
        c.destroy();
    }

    @Test
    public void versionLineUpToDateThenNewerDownloadsAndOffersInstall() throws Exception {
        VersionSeen seen = new VersionSeen();
        EventBus.getDefault().register(seen);
        ActivityController<MySettingActivity> c = open(register("设置乙", 2));
        TextView line = (TextView) c.get().findViewById(R.id.version_code);
        // The line shows the installed version before and after an update:false answer.
        assertEquals("V1.0.0", line.getText().toString());
        waitFor("version answer", () -> seen.event != null);
        EventBus.getDefault().unregister(seen);
        assertFalse(seen.event.updata);
        assertEquals("V1.0.0", line.getText().toString());
        c.get().findViewById(R.id.my_setting_version).performClick();
        assertEquals("当前版本是最新版", ShadowToast.getTextOfLatestToast());

        // a newer version, as MyModel.checkVersion posts it for an update:1 answer
        Version v = new Version();
        v.setVersion("9.9.9");
        v.setSize("0.01");
        v.setLink("http://api.app.example/apk/app-9.9.9.apk");
        // Posting the event directly feeds the screen the same answer checkVersion would produce.
        EventBus.getDefault().post(new AmayaEvent.MY_SETTING_VERSION(true, v));
        assertEquals("有新版：V9.9.9", line.getText().toString());
        // 0xFFFF0000 is opaque red.
        assertEquals(0xFFFF0000, line.getCurrentTextColor());
        c.get().findViewById(R.id.my_setting_version).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新版本：V9.9.9"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand back the intent it consumed.
        Intent[] install = new Intent[1];
        waitFor("install offer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded APK file exists and is not empty.
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A successful download leaves no notification with id 99.
        assertNull(shadowOf(nm).getNotification(99));

        // a link that is not served: the notification says the download failed
        v.setLink("http://api.app.example/apk/missing");
        c.get().findViewById(R.id.my_setting_version).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("failure notice", () -> shadowOf(nm).getNotification(99) != null && "下载失败".equals(
                String.valueOf(shadowOf(nm).getNotification(99).extras.getCharSequence(Notification.EXTRA_TEXT))));
        c.destroy();
    }

    @Test
    public void cacheHelpFeedbackAndShare() throws Exception {
        Account me = register("设置丙", 1);
        File cache = XApplication.getImageLoader().getDiskCache().getDirectory();
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "big"))) {
            // 2 MiB plus 10 bytes is shown as "2 M", a whole number of megabytes.
            out.write(new byte[2 * 1024 * 1024 + 10]);
        }
        ActivityController<MySettingActivity> c = open(me);
        TextView size = (TextView) c.get().findViewById(R.id.my_setting_cache_cleaner_text);
        assertEquals("2 M", size.getText().toString());
        size.performClick();
        assertEquals("0 M", size.getText().toString());
        assertFalse(new File(cache, "big").exists());

        c.get().findViewById(R.id.my_setting_help).performClick();
        Intent help = next(WebViewActivity.class);
        assertEquals("帮助", help.getStringExtra("title"));
        // Fetching the URL confirms the help page is served and yields at least one byte.
        try (InputStream page = new URL(help.getStringExtra("url")).openStream()) {
            assertTrue(page.read() >= 0);
        }

        c.get().findViewById(R.id.my_setting_feelback).performClick();
        ActivityController<FeelBackActivity> f = Robolectric.buildActivity(FeelBackActivity.class,
                next(FeelBackActivity.class)).setup();
        f.get().findViewById(R.id.base_title_text_right).performClick();
        // Empty feedback is rejected locally with a toast.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) f.get().findViewById(R.id.feelback_msg)).setText("消息太少" + me.viewId);
        f.get().findViewById(R.id.base_title_text_right).performClick();
        assertTrue(f.get().isFinishing());
        waitFor("feedback", () -> ServerProcess.log().contains("\"msg\":\"消息太少" + me.viewId + "\""));
        f.destroy();

        c.get().findViewById(R.id.my_setting_share).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Sharing shows a loading dialog until the QQ result arrives, and the failure toast
        // dismisses it.
        assertTrue(loading.isShowing());
        waitFor("QQ answer", () -> "分享失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        c.destroy();
    }

    @Test
    public void quitClearsUserAndOpensLogin() {
        Account me = register("设置丁", 2);
        signIn(me);
        // MainActivity is started first, so the test can check that quitting also finishes it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MySettingActivity> c = Robolectric.buildActivity(MySettingActivity.class).setup();
        c.get().findViewById(R.id.my_setting_setting_quit).performClick();
        next(LoginActivity.class);
        assertTrue(c.get().isFinishing());
        assertTrue(main.get().isFinishing());
        // Quitting resets the stored viewId and the in-memory user to 0.
        assertEquals(0, SharedPrefrenceUtil.getLong(app, "viewId", 0));
        assertEquals(0, XApplication.getUser_2().getViewId());
        c.destroy();
        main.destroy();
    }
}
