/*
 * Starts LoginActivity, the launcher, under different stored states and checks which screen it
 * opens next. launch() returns the next started activity, or null after asserting that the login
 * screen stayed open with its phone field. The states are a fresh install, a signed-in user with a
 * finished profile, one whose "my_setting" flag is false, and a bare token with no user.
 */
package com.ixvilia.dsjy;

import android.content.Intent;

import com.ixvilia.dsjy.activity.LoginActivity;
import com.ixvilia.dsjy.activity.UserSettingActivity;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher opens the screen that fits what the device has stored. */
public class StartTest extends AppTest {

    private Intent launch() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        // Null means the launcher opened nothing else.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            assertFalse(c.get().isFinishing());
            assertNotNull(c.get().findViewById(R.id.login_phonenum_edit));
        }
        c.destroy();
        return next;
    }

    @Test
    public void freshInstallShowsLogin() {
        assertNull(launch());
    }

    @Test
    public void finishedProfileOpensMain() {
        signIn(register("启动甲", 1));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void unfinishedProfileOpensSetup() {
        signIn(register("启动乙", 2));
        // A false "my_setting" flag marks the profile as unfinished, which sends the user to
        // UserSettingActivity.
        SharedPrefrenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "my_setting", false);
        assertEquals(UserSettingActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void tokenWithoutUserStaysOnLogin() {
        // A token alone, without a signed-in user, keeps the app on the login screen.
        SharedPrefrenceUtil.putString(RuntimeEnvironment.getApplication(), "token", "t");
        assertTrue(launch() == null);
    }
}
