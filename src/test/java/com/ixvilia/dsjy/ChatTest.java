/*
 * Drives one-to-one chat from end to end. openChat goes from a profile's chat button to the
 * ChatActivity intent that button starts, and the tests then send through the editor, read the
 * other side through Peer, and inspect the list adapter and the local database. Each test signs
 * in, creates WebSocketService and waits for its socket before opening the chat; closing that
 * socket is what makes a later send fail. The second test covers a locked chat: the editor stays
 * disabled and nothing goes out until the other user has written.
 */
package com.ixvilia.dsjy;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.activity.ChatActivity;
import com.ixvilia.dsjy.activity.PayCornActivity;
import com.ixvilia.dsjy.activity.PersonInfoActivity;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.DatabaseUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat, opened from a person's profile, under the server's chat rule. */
public class ChatTest extends AppTest {

    /** Opens the other user's profile, taps its chat button and starts the chat screen it asks for. */
    private static ActivityController<ChatActivity> openChat(Account to) {
        ActivityController<PersonInfoActivity> profile = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent().putExtra("viewId", to.viewId)).setup();
        TextView chat = profile.get().findViewById(R.id.person_chat_button);
        waitFor("profile", chat::hasOnClickListeners);
        chat.performClick();
        // getNextStartedActivity takes the intent the button fired, so the chat screen is built
        // with whatever extras the profile put in it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The profile is destroyed before the chat screen is built, so only one screen stays live.
        profile.destroy();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, next).setup();
        // Returning only after the session row exists locally lets callers look it up by the other
        // user's viewId right away.
        waitFor("chat session", () -> DatabaseUtils.instance().getSessionByUserViewId(to.viewId) != null);
        return c;
    }

    private static ChatMsg row(ActivityController<ChatActivity> c, int i) {
        return (ChatMsg) ((ListView) c.get().findViewById(R.id.chat_list)).getAdapter().getItem(i);
    }

    private static int rows(ActivityController<ChatActivity> c) {
        return ((ListView) c.get().findViewById(R.id.chat_list)).getAdapter().getCount();
    }

    private static void type(ActivityController<ChatActivity> c, String text) {
        ((EditText) c.get().findViewById(R.id.view_control_bar_editor)).setText(text);
        c.get().findViewById(R.id.view_control_bar_sender).performClick();
    }

    @Test
    public void textReachesTheOtherSideAndBack() throws Exception {
        Account me = register("聊天甲", 2), him = register("聊天乙", 1);
        signIn(me);
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create();
        waitFor("socket open", WebSocketService::isWebSocketOpened);
        Peer peer = new Peer(him);
        ActivityController<ChatActivity> c = openChat(him);
        EditText editor = c.get().findViewById(R.id.view_control_bar_editor);
        // Typing before the editor is enabled sends nothing, as the locked test shows with zero
        // rows.
        waitFor("chat allowed", editor::isEnabled);

        type(c, "你好，在吗");
        // The editor is cleared on send, before the peer has received anything.
        assertEquals("", editor.getText().toString());
        JSONObject got = peer.next();
        assertEquals("你好，在吗", got.getJSONObject("body").getString("content"));
        assertEquals(me.viewId, got.getLongValue("appUserId"));
        // Row 0 is the message just typed; status 2 is the value this wait labels as sent.
        waitFor("my message sent", () -> row(c, 0).getStatus() == 2);

        peer.say(got.getString("sessionId"), "在的");
        // The sender's own Peer gets its message back as well, and it is consumed here so the next
        // read sees a fresh frame.
        assertEquals("在的", peer.next().getJSONObject("body").getString("content"));
        waitFor("reply shown", () -> rows(c) == 2);
        assertEquals("你好，在吗", row(c, 0).getBody().getContent());
        assertEquals("在的", row(c, 1).getBody().getContent());
        assertEquals(him.viewId, row(c, 1).getAppUserId());

        // no socket: the message is marked failed
        WebSocketService.closeWebSocket();
        // With the socket closed the send still adds a row; it ends with status 5, a toast, and
        // the same status in the stored chat.
        type(c, "还在吗");
        waitFor("failed", () -> rows(c) == 3 && row(c, 2).getStatus() == 5);
        assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(5, DatabaseUtils.instance().getLatestChatBySessionId(got.getString("sessionId")).getStatus());
        c.destroy();
        service.destroy();
        peer.close();
    }

    @Test
    public void lockedChatStaysLockedUnpaid() throws Exception {
        Account me = register("聊天丙", 1), him = register("聊天丁", 2);
        signIn(me);
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create();
        waitFor("socket open", WebSocketService::isWebSocketOpened);
        Peer peer = new Peer(him);
        ActivityController<ChatActivity> c = openChat(him);
        // Matching the title 愿望币不足 keeps the wait from accepting some other MaterialDialog.
        waitFor("purchase prompt", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "愿望币不足".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(((EditText) c.get().findViewById(R.id.view_control_bar_editor)).isEnabled());
        // The positive button starts PayCornActivity; the test only checks the started intent and
        // never returns from that screen.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(PayCornActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // nothing is sent while locked, and the server drops what a client sends anyway
        type(c, "你好");
        // No row is added while locked, so the send button has no effect with the editor disabled.
        assertEquals(0, rows(c));
        String sid = DatabaseUtils.instance().getSessionByUserViewId(him.viewId).getView_id();
        // A second Peer for the same user sends straight over a socket, bypassing the screen, to
        // show the server drops it: the other peer receives nothing within one second.
        Peer mine = new Peer(me);
        mine.say(sid, "你好");
        assertNull(peer.received.poll(1, java.util.concurrent.TimeUnit.SECONDS));
        mine.close();

        // once the other side has written, the chat opens
        peer.say(sid, "你好呀");
        // The other user's own message comes back to his peer and is drained before the chat is
        // reopened.
        peer.next();
        c.destroy();
        // The chat is opened again so that a new screen checks the chat rule after the other side
        // has written; the old controller is destroyed first.
        c = openChat(him);
        EditText editor = c.get().findViewById(R.id.view_control_bar_editor);
        waitFor("chat allowed", editor::isEnabled);
        assertTrue(editor.isEnabled());
        c.destroy();
        service.destroy();
        peer.close();
    }
}
