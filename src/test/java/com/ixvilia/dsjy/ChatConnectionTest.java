package com.ixvilia.dsjy;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.JSONUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat socket connects, pings, pulls what was missed, resends what was not sent, saves what arrives. */
public class ChatConnectionTest extends AppTest {

    static Session p2p(Account me, Account to) {
        return JSONUtil.parse(api(me, "POST", "/chat/app/session/p2p", "toUserViewId", String.valueOf(to.viewId))
                .getString("session"), Session.class);
    }

    private static int unread(String sessionId) {
        Session s = DatabaseUtils.instance().getSessionBySessionViewId(sessionId);
        return s == null ? -1 : s.getUnread_count();
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void inBackground(boolean background) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        p.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    @Test
    public void connectsPullsResendsAndReceives() throws Exception {
        Account me = register("连接甲", 2), b = register("连接乙", 2), c = register("连接丙", 1);
        // b writes while I am offline: the server keeps it for me
        String bs = p2p(b, me).getView_id();
        Peer pb = new Peer(b), pc = new Peer(c);
        pb.say(bs, "你在吗");
        pb.next();
        // a message of mine to c that was never sent
        signIn(me);
        Session cs = DatabaseUtils.instance().saveSession(p2p(me, c));
        ChatMsg unsent = new ChatMsg();
        Body body = new Body();
        body.setContent("早上好");
        unsent.setBody(body);
        unsent.setType(1);
        unsent.setChatId("u" + System.nanoTime());
        unsent.setSessionId(cs.getView_id());
        unsent.setAppUserId(me.viewId);
        unsent.setStatus(5);
        unsent.setTime(System.currentTimeMillis());
        DatabaseUtils.instance().saveChat(unsent.toChat());

        inBackground(true);
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create();
        waitFor("socket open", WebSocketService::isWebSocketOpened);
        // the missed message: saved, its session fetched from the server, counted unread, notified
        waitFor("missed message saved", () -> unread(bs) == 1);
        assertEquals("连接乙", DatabaseUtils.instance().getSessionBySessionViewId(bs).getTitle());
        assertEquals("你在吗", DatabaseUtils.instance().getSessionBySessionViewId(bs).getLast_message());
        assertEquals("你在吗", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the unsent one reaches c, and its echo marks it sent
        assertEquals("早上好", pc.next().getJSONObject("body").getString("content"));
        waitFor("resent message marked sent", () -> DatabaseUtils.instance().selectChatList(cs.getView_id()).get(0).getStatus() == 2);

        // a live frame: saved and counted; no notification while the app is in front
        inBackground(false);
        pb.say(bs, "在的话回我");
        waitFor("live message counted", () -> unread(bs) == 2);
        Chat last = DatabaseUtils.instance().getLatestChatBySessionId(bs);
        assertEquals(3, last.getStatus());
        assertEquals(1, notifications().size());

        // a ping gets its pong
        Thread.sleep(1600); // the service ignores starts within 1.5 s of the last
        service.withIntent(new Intent()).startCommand(0, 1);
        waitFor("pong", WebSocketService::isWebSocketOpened);
        service.destroy();
        pb.close();
        pc.close();
    }
}
