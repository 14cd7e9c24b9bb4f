/*
 * Robolectric test that seeds a notice session and two stored notices in the app database, then
 * opens ActiveNotificationsActivity on that session. It checks the list contents, what each item
 * click starts, and the clear action. AppTest's register and signIn create two server users and
 * make one of them the device user. waitFor runs the main looper until background work has updated
 * the session.
 */
package com.ixvilia.dsjy;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.dsjy.activity.ActiveNotificationsActivity;
import com.ixvilia.dsjy.activity.PersonInfoActivity;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.util.DatabaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A session's activity notices, each opening the person it is from; clearing empties them. */
public class ActiveNotificationsTest extends AppTest {

    /** A notice as the socket stores it: unread, from fromUser (JSON text) or from nobody. */
    private static void notice(String sessionId, String content, String fromUser) {
        ChatMsg<?> msg = new ChatMsg<>();
        Body body = new Body();
        body.setContent(content);
        body.setFromUser(fromUser);
        msg.setBody(body);
        msg.setType(1);
        // nanoTime makes each chatId distinct, so two notices written in the same millisecond
        // still become separate rows.
        msg.setChatId("n" + System.nanoTime());
        msg.setSessionId(sessionId);
        msg.setStatus(3);
        msg.setTime(System.currentTimeMillis());
        // Written straight into the local database, so no server or socket takes part in seeding.
        DatabaseUtils.instance().saveChat(msg.toChat());
    }

    private static ActivityController<ActiveNotificationsActivity> open(String sessionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveNotificationsActivity.class);
        // Asserts that the activity resolves, so a missing manifest entry fails here with a clear
        // cause.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup drives the activity through create, start and resume, so the list is populated
        // before the test reads it.
        return Robolectric.buildActivity(ActiveNotificationsActivity.class, intent.putExtra("sessionId", sessionId)).setup();
    }

    @Test
    public void noticesOpenTheirSenderAndClear() {
        // Two server users: me becomes this device's user, and fan is the sender of the second
        // notice and the session's target.
        Account me = register("通知甲", 1), fan = register("通知乙", 2);
        signIn(me);
        Session s = new Session();
        s.setView_id("N" + me.viewId);
        s.setType(1);
        s.setTitle("动态");
        s.setTarget_view_id(fan.viewId);
        // The session starts titled 动态; the waitFor below expects that title to change to fan's
        // nickname.
        s.setLast_message_time("2026-01-01 10:00:00");
        DatabaseUtils.instance().saveSession(s);
        // The sender-less notice is saved first and fan's second, and the test expects fan's at
        // position 0, newest first.
        notice(s.getView_id(), "欢迎来到大叔交友", null);
        notice(s.getView_id(), "赞了你的照片", "{\"viewId\":" + fan.viewId + ",\"nickname\":\"通知乙\",\"avatar\":\"\"}");

        ActivityController<ActiveNotificationsActivity> c = open(s.getView_id());
        ListView list = c.get().findViewById(R.id.active_notification_list);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("通知乙", ((TextView) newest.findViewById(R.id.active_notification_nickname)).getText().toString());
        assertEquals("赞了你的照片", ((TextView) newest.findViewById(R.id.active_notification_content)).getText().toString());
        // the session takes the name of the person it is with
        waitFor("the person's brief", () -> "通知乙".equals(DatabaseUtils.instance().getSessionBySessionViewId(s.getView_id()).getTitle()));

        // a notice from a person opens them; one from nobody opens nothing
        list.performItemClick(newest, 0, 0);
        // getNextStartedActivity consumes the recorded intent, so the null check after the second
        // click sees only what that click started.
        Intent person = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(fan.viewId, person.getLongExtra("viewId", 0));
        // The sender-less notice at position 1 must start nothing.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // The right title button clears the notices; both the adapter and the stored chats for the
        // session must then be empty.
        c.get().findViewById(R.id.base_title_text_right).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DatabaseUtils.instance().selectChatList(s.getView_id()).isEmpty());
        // Destroying and reopening shows that the clear reached the database, not only the
        // in-memory list.
        c.destroy();
        c = open(s.getView_id());
        assertEquals(0, ((ListView) c.get().findViewById(R.id.active_notification_list)).getAdapter().getCount());
        c.destroy();
    }
}
