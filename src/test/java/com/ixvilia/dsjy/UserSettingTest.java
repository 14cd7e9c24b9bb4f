/*
 * Drives the profile setup activity under Robolectric as a user who has just logged in. open()
 * asks the server for an SMS code for a new phone, logs in with it, and stores the returned viewId
 * and token in shared preferences. It then sets XApplication's user to null and builds the
 * activity, so the screen starts from that stored login alone. Each test clicks views by id and
 * checks backgrounds, toasts, started intents and preferences, and, through api, what the server
 * now holds. doneToast and pickBirthday wrap the done button and the date dialog, and close()
 * destroys the activity after every test.
 */
package com.ixvilia.dsjy;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.activity.AlreadyHaveCode;
import com.ixvilia.dsjy.activity.UserSettingActivity;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user fills in the profile setup screen. */
public class UserSettingTest extends AppTest {

    /**
     * The test reads and writes preferences through this application, so its values are the ones
     * the activity's own preference calls see.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the phone, viewId and token of the account made in open(). api(me, ...) passes it
     * where the server needs that login, and api(null, ...) is used before it exists.
     */
    private Account me;
    private ActivityController<UserSettingActivity> c;
    private UserSettingActivity screen;

    /** A user who has just logged in with a new number, as LoginActivity stores it. */
    @Before
    public void open() {
        me = new Account();
        me.phone = newPhone();
        // Login needs a code that was first requested for the same phone, so this call must come
        // before /sms/login.
        api(null, "POST", "/sms/code", "phone", me.phone);
        JSONObject user = api(null, "POST", "/sms/login", "phone", me.phone, "code", smsCode(me.phone));
        me.viewId = user.getLongValue("viewId");
        me.token = user.getString("token");
        SharedPrefrenceUtil.putLong(app, "viewId", me.viewId);
        SharedPrefrenceUtil.putString(app, "token", me.token);
        // Cleared before the activity is built, so no user object left from an earlier test
        // carries into this one.
        XApplication.setUser(null);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked at once.
        c = Robolectric.buildActivity(UserSettingActivity.class).setup();
        screen = c.get();
    }

    /**
     * Destroying the activity after each test keeps one test's screen from outliving it.
     */
    @After
    public void close() {
        c.destroy();
    }

    private TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * The reset drops earlier toasts, so the text returned comes from this click only; a click
     * that shows no toast gives null.
     */
    private String doneToast() {
        ShadowToast.reset();
        view(R.id.usersetting_done_text_btn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * month is zero-based, as in DatePicker. For example, pickBirthday(1985, 2, 15) must show
     * "1985-03-15", because month 2 is March.
     */
    private void pickBirthday(int year, int month, int day) {
        view(R.id.usersetting_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is expected to open at 1990 before any date is chosen.
        assertEquals(1990, picker.getDatePicker().getYear());
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm click left queued on the main looper, so the birthday field is
        // updated before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the drawable resource the background was loaded from, so a view's look can be
     * compared with R.drawable ids.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void fillInProfile() throws Exception {
        // Each click also sets the gender on the user object at once: man gives 1 and women gives
        // 2. The last click chooses man again, so the profile sent later carries gender 1.
        TextView women = view(R.id.usersetting_women_text), man = view(R.id.usersetting_man_text);
        man.performClick();
        assertEquals(R.drawable.nan_btn, background(man));
        assertEquals(R.drawable.grey_btn, background(women));
        assertEquals(1, XApplication.getUser_2().getGender());
        women.performClick();
        assertEquals(R.drawable.grey_btn, background(man));
        assertEquals(R.drawable.nv_btn, background(women));
        assertEquals(2, XApplication.getUser_2().getGender());
        man.performClick();

        pickBirthday(1985, 2, 15);
        assertEquals("1985-03-15", view(R.id.usersetting_birthday).getText().toString());

        // The image picker takes the newest jpg or png in this public Pictures folder (see
        // GalleryFinal.pick), so a blank 40x30 JPEG written here is what the avatar button picks.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "me.jpg"));
        ImageView head = (ImageView) screen.findViewById(R.id.usersetting_headpic);
        // The old drawable is kept so the second wait can tell that a new one was set on the view.
        Object before = head.getDrawable();
        screen.findViewById(R.id.usersetting_headpic_modify).performClick();
        // The upload runs off the main thread, so the test polls until the user's avatar URL
        // starts with the prefix built from this account's viewId.
        waitFor("the avatar uploaded", () -> XApplication.getUser_2().getAvatar().startsWith("http://avatars.example/u" + me.viewId));
        String avatar = XApplication.getUser_2().getAvatar();
        // The key is the URL minus its host part. The server log line "stored upload " plus that
        // key shows this exact object reached the server.
        String key = avatar.substring("http://avatars.example/".length());
        assertTrue(ServerProcess.log().contains("stored upload " + key));
        // A memory-cache key that starts with the avatar URL and an underscore shows that the
        // image was loaded from that URL and not only set on the user.
        waitFor("the avatar shown", () -> head.getDrawable() != before && XApplication.getImageLoader().getMemoryCache()
                .keys().stream().anyMatch(k -> k.startsWith(avatar + "_")));

        view(R.id.usersetting_name_edit).setText("资料甲");
        // With avatar, nickname and birthday all set, done opens MainActivity and finishes this
        // screen; the checks below cover the four preferences it writes.
        view(R.id.usersetting_done_text_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(SharedPrefrenceUtil.getBoolean(app, "my_setting", false));
        assertEquals("资料甲", SharedPrefrenceUtil.getString(app, "nickname", ""));
        assertEquals(avatar, SharedPrefrenceUtil.getString(app, "avatar", ""));
        assertEquals(1, SharedPrefrenceUtil.getInt(app, "my_gender", 0));
        // The profile reaches the server asynchronously, so the test polls until the nickname
        // arrives and then reads the user once more to check the avatar and gender.
        waitFor("the profile sent", () -> "资料甲".equals(api(me, "GET", "/v3/user/" + me.viewId).getJSONObject("user").getString("nickname")));
        JSONObject user = api(me, "GET", "/v3/user/" + me.viewId).getJSONObject("user");
        assertEquals(avatar, user.getString("avatar"));
        assertEquals(1, user.getIntValue("gender"));
    }

    @Test
    public void failedAvatarUploadSetsNoAvatar() throws Exception {
        // After failUploads() the picked image never becomes an avatar, and the test waits for the
        // loading dialog to close before it checks.
        failUploads();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "me.jpg"));
        untilLoadingCloses(() -> screen.findViewById(R.id.usersetting_headpic_modify).performClick());
        assertEquals("", XApplication.getUser_2().getAvatar());
        // With no avatar set, done still refuses with the empty-avatar toast.
        assertEquals("头像不能为空", doneToast());
    }

    @Test
    public void doneNeedsAvatarNicknameAndBirthday() {
        // The fields are checked in a fixed order: avatar, then nickname, then birthday. Each
        // toast shows only once every earlier field is filled.
        assertEquals("头像不能为空", doneToast());
        XApplication.getUser_2().setAvatar("http://avatars.example/x");
        assertEquals("昵称不能为空", doneToast());
        view(R.id.usersetting_name_edit).setText("资料乙");
        assertEquals("年龄不能为空", doneToast());
        // None of the refused clicks started another activity.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void inviteCodeAndAlreadyHaveCode() {
        // The invite code field starts hidden, and each press of its button toggles it between
        // GONE and VISIBLE.
        EditText code = (EditText) screen.findViewById(R.id.usersetting_invite_code);
        assertEquals(View.GONE, code.getVisibility());
        view(R.id.usersetting_invite_code_button).performClick();
        assertEquals(View.VISIBLE, code.getVisibility());
        view(R.id.usersetting_invite_code_button).performClick();
        assertEquals(View.GONE, code.getVisibility());

        view(R.id.usersetting_already_havacode).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlreadyHaveCode.class.getName(), next.getComponent().getClassName());
        // Building AlreadyHaveCode from the captured intent checks that it can start from that
        // intent; it is destroyed at once.
        Robolectric.buildActivity(AlreadyHaveCode.class, next).setup().destroy();
    }
}
