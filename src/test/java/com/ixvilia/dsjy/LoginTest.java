/*
 * Drives LoginActivity under Robolectric against a running test server. Each test builds a fresh
 * activity in open, types into its fields and clicks its buttons. It then checks toasts, dialogs,
 * started intents and the values left in shared preferences. requestCode and logIn are the two
 * steps most tests chain: the first asks the server for an SMS code and returns it, and the second
 * submits phone and code and returns whichever activity the login started. close destroys the
 * activity and closes the web socket, so no connection carries into the next test.
 */
package com.ixvilia.dsjy;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.dsjy.activity.LoginActivity;
import com.ixvilia.dsjy.activity.UserSettingActivity;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen asks the server for a code, logs in with it, and opens its links. */
public class LoginTest extends AppTest {

    /**
     * The application whose shadow records started activities and whose preferences the assertions
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built fresh before each test and destroyed after it; login is the activity it holds.
     */
    private ActivityController<LoginActivity> c;
    private LoginActivity login;

    @Before
    public void open() {
        // setup() runs create, start and resume, so the views exist and their click listeners are
        // bound before any test clicks.
        c = Robolectric.buildActivity(LoginActivity.class).setup();
        login = c.get();
    }

    @After
    public void close() {
        c.destroy();
        // finishedProfileLogsInToMain opens the socket; closing it here keeps a later test from
        // finding it already open.
        WebSocketService.closeWebSocket();
    }

    /**
     * The cast to TextView fits both the text buttons and the link views clicked in these tests.
     */
    private TextView view(int id) {
        return (TextView) login.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Returns the code smsCode reports once it is non-null after the click; if the phone is
     * refused, no code appears and the wait is what fails.
     */
    private String requestCode(String phone) {
        type(R.id.login_phonenum_edit, phone);
        view(R.id.login_securitycode_text_btn).performClick();
        waitFor("the SMS code", () -> smsCode(phone) != null);
        return smsCode(phone);
    }

    /**
     * Returns null when no activity was started, which is what a failed login gives, since only
     * the error dialog appears.
     */
    private Intent logIn(String phone, String code) {
        type(R.id.login_phonenum_edit, phone);
        type(R.id.login_securitycode_edit, code);
        view(R.id.login_login_text_btn).performClick();
        // Stops waiting on either outcome: the activity finishing after success, or a
        // MaterialDialog carrying the login-failure title. && binds tighter than ||, so the title
        // check applies only to the dialog branch.
        waitFor("the login answer", () -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "登陆失败".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not see it again.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void requestCode() {
        // Checks validation in order: an empty phone gives one toast, a five-digit phone gives
        // another, and the label stays unchanged, so no countdown started.
        TextView button = view(R.id.login_securitycode_text_btn);
        button.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.login_phonenum_edit, "12345");
        button.performClick();
        assertEquals("手机号码输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", button.getText().toString());

        String phone = newPhone();
        requestCode(phone);
        assertTrue(smsCode(phone).matches("\\d{6}"));
        // After a valid request the button shows a seconds countdown, turns grey and stops taking
        // clicks.
        assertTrue(button.getText().toString().matches("\\d+秒后重发"));
        assertEquals(R.drawable.grey_btn, shadowOf(button.getBackground()).getCreatedFromResId());
        assertFalse(button.isClickable());
    }

    @Test
    public void newNumberLogsInToProfileSetup() {
        String phone = newPhone();
        // A number the server has never seen lands on UserSettingActivity, with viewId and token
        // stored but my_setting still false.
        Intent next = logIn(phone, requestCode(phone));
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPrefrenceUtil.getLong(app, "viewId", 0) > 0);
        assertFalse(SharedPrefrenceUtil.getString(app, "token", "").isEmpty());
        assertFalse(SharedPrefrenceUtil.getBoolean(app, "my_setting", false));
    }

    @Test
    public void finishedProfileLogsInToMain() {
        Robolectric.buildService(WebSocketService.class).create(); // as XApplication's alarm starts it
        // This account reaches MainActivity and leaves my_setting true, unlike the fresh number
        // above.
        Account a = register("登录甲", 1);
        // Requests the code through the API rather than the button, so smsCode already holds it
        // when logIn runs.
        api(null, "POST", "/sms/code", "phone", a.phone);
        Intent next = logIn(a.phone, smsCode(a.phone));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.viewId, SharedPrefrenceUtil.getLong(app, "viewId", 0));
        assertEquals(a.token, SharedPrefrenceUtil.getString(app, "token", ""));
        assertEquals("登录甲", SharedPrefrenceUtil.getString(app, "nickname", ""));
        assertTrue(SharedPrefrenceUtil.getBoolean(app, "my_setting", false));
        // channelId is stored asynchronously after login. The socket wait then requires the server
        // log to show a socket opened for this user's viewId on that same channel.
        waitFor("the device registered", () -> !SharedPrefrenceUtil.getString(app, "channelId", "").isEmpty());
        String channel = SharedPrefrenceUtil.getString(app, "channelId", "");
        waitFor("the chat socket", () -> ServerProcess.log().contains("ws open user " + a.viewId + " channel " + channel)
                && WebSocketService.isWebSocketOpened());
    }

    @Test
    public void wrongOrEmptyCode() {
        String phone = newPhone();
        String code = requestCode(phone);
        type(R.id.login_phonenum_edit, phone);
        view(R.id.login_login_text_btn).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // Chooses a code certain to differ from the real one: 111111 if the server issued 000000,
        // otherwise 000000. logIn returns null because nothing starts.
        assertNull(logIn(phone, code.equals("000000") ? "111111" : "000000"));
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("验证码错误", error.getContentView().getText().toString());
        assertFalse(login.isFinishing());
        // viewId stays at its default 0, so the failed login stored no user.
        assertEquals(0, SharedPrefrenceUtil.getLong(app, "viewId", 0));
    }

    @Test
    public void qqAndWeChatInventNoUser() {
        ArrayList<View> found = new ArrayList<>();
        // The QQ and WeChat buttons are found by their label text rather than by id, and get(0)
        // takes the first view bearing that text.
        login.getWindow().getDecorView().findViewsWithText(found, login.getString(R.string.login_qq), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Idling the main looper runs the work the click posted before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("获取QQ信息失败，请重试", ShadowToast.getTextOfLatestToast());

        // Clears the QQ toast so shownToastCount below counts only what the WeChat click shows.
        ShadowToast.reset();
        found.clear();
        login.getWindow().getDecorView().findViewsWithText(found, login.getString(R.string.login_wx), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The WeChat click must show no toast, start no activity, store no user and leave the
        // screen open.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, SharedPrefrenceUtil.getLong(app, "viewId", 0));
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksOpenWebPages() {
        // Each row pairs the title the page should show with the URL it should load; row i belongs
        // to the view in ids[i].
        String[][] links = {
                {"大叔交友用户协议", "http://api.app.example/assets/h5/user_protocol.html"},
                {"收不到验证码", "http://api.app.example/assets/h5/validate_not_send.html"}};
        int[] ids = {R.id.login_user_negotiate, R.id.login_nosecuritycode_text};
        for (int i = 0; i < ids.length; i++) {
            view(ids[i]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            // Robolectric does not launch started activities itself, so the captured intent is fed
            // to a new WebViewActivity here.
            ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
            assertEquals(links[i][0], ((TextView) web.get().findViewById(R.id.base_title_text_center)).getText().toString());
            assertEquals(links[i][1], shadowOf((WebView) web.get().findViewById(R.id.webview)).getLastLoadedUrl());
            // Destroyed inside the loop, so each link's page gets its own controller.
            web.destroy();
        }
    }
}
