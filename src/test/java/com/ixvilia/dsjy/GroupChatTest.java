/*
 * Exercises group G1 and chat links through real screens. Another member speaks through a Peer via
 * say, and openGroup signs in, starts the socket service, opens the message tab and taps the group
 * row. Tests then read rows from the chat list adapter and messages from the server API. Opened
 * controllers are kept in screens and destroyed after each test: index 0 is the main screen and
 * index 1 the group chat, which tests rely on. The tests cover faces, text round trips, unread
 * counts, image uploads that succeed or fail, notice links, one-to-one links and paging.
 */
package com.ixvilia.dsjy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.activity.ChatActivity;
import com.ixvilia.dsjy.activity.MultiChatActivity;
import com.ixvilia.dsjy.activity.PersonInfoActivity;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.beans.BodyExtend;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.NotificationUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group chats, from the message tab's list to sending, receiving and the notice's links. */
public class GroupChatTest extends AppTest {

    /** What another member says in the group, through their socket; returns when the server echoes it. */
    private static void say(Peer peer, String content, int bodyType, String html) throws InterruptedException {
        // This shorter form always speaks in group G1.
        say(peer, "G1", content, bodyType, html);
    }

    private static void say(Peer peer, String sessionId, String content, int bodyType, String html) throws InterruptedException {
        // A fresh chatId from nanoTime lets the loop below pick this message's echo out of the
        // others.
        JSONObject msg = new JSONObject().fluentPut("type", 1).fluentPut("chatId", "g" + System.nanoTime())
                .fluentPut("sessionId", sessionId).fluentPut("body", new JSONObject().fluentPut("content", content)
                        .fluentPut("type", bodyType).fluentPut("htmlContent", html));
        peer.send(msg.toJSONString());
        // Frames are read and dropped until this chatId comes back, so when say returns the server
        // has the message; other frames read meanwhile are lost to later next calls.
        while (!msg.getString("chatId").equals(peer.next().getString("chatId"))) {
            // another message of the group
        }
    }

    /**
     * Controllers in opening order, destroyed by close after each test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The main screen's group list, set by openGroup and read by groupRow.
     */
    private ListView groups;

    @After
    public void close() {
        for (ActivityController<?> c : screens) {
            c.destroy();
        }
    }

    /** Signs a in, connects the app's socket and opens the group from the message tab's list. */
    private MultiChatActivity openGroup(Account a) {
        signIn(a);
        Robolectric.buildService(WebSocketService.class).create();
        waitFor("the app's socket", WebSocketService::isWebSocketOpened);
        // The NOTIFICATION_START extra, set to its own value, is what opens MainActivity on the
        // tab whose group list is read next.
        Intent tab = new Intent().putExtra(NotificationUtil.NOTIFICATION_START, NotificationUtil.NOTIFICATION_START);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tab).setup();
        screens.add(main);
        groups = main.get().findViewById(R.id.multisession_list);
        // Exactly one group is expected, G1 titled 交友群, both on screen and stored locally.
        waitFor("the group list", () -> groups.getAdapter().getCount() == 1);
        assertEquals("G1", ((Session) groups.getAdapter().getItem(0)).getView_id());
        assertEquals("交友群", groupRow(R.id.multisession_item_title));
        assertEquals(1, DatabaseUtils.instance().selectSessionListByType(Session.SESSION_TYPE_CHAT_GROUPS).size());
        // Clicking row 0 makes the main screen start MultiChatActivity with sessionViewId set, and
        // the chat screen is built from that captured intent.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("G1", open.getStringExtra("sessionViewId"));
        ActivityController<MultiChatActivity> chat = Robolectric.buildActivity(MultiChatActivity.class, open).setup();
        screens.add(chat);
        TextView title = chat.get().findViewById(R.id.base_title_text_center);
        // The title turning to the group's name is the sign that the history has loaded.
        waitFor("the history", () -> "交友群".equals(title.getText().toString()));
        return chat.get();
    }

    /** A text of the group's row in the message tab's list. */
    private String groupRow(int id) {
        return ((TextView) groups.getAdapter().getView(0, null, groups).findViewById(id)).getText().toString();
    }

    private static ListView rows(Activity chat) {
        return chat.findViewById(R.id.chat_list);
    }

    /** The row of the last message whose content is that text, or null. */
    private static View row(Activity chat, String content) {
        ListView list = rows(chat);
        // Searching from the end returns the latest row with that content, which matters when a
        // text repeats.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            ChatMsg<?> m = (ChatMsg<?>) list.getAdapter().getItem(i);
            if (content.equals(m.getBody().getContent())) {
                // A fresh view is made for the row, so its fields reflect the item as it is now.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    /** The group's messages on the server. */
    private static JSONArray serverMessages(Account who) {
        return api(who, "GET", "/chat/app/message/group/G1").getJSONArray("messages");
    }

    /**
     * Taps a link of a text view as LinkMovementMethod handles a tap: the first ClickableSpan at the
     * tapped offset gets the click (Robolectric's default text layout has no usable glyph positions).
     */
    private static void tapLink(TextView text, String link) {
        // One past the link's first character lies inside its span, and getSpans with equal start
        // and end returns the spans covering that offset.
        int off = text.getText().toString().indexOf(link) + 1;
        ((Spanned) text.getText()).getSpans(off, off, ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void groupChat() throws Exception {
        Account a = register("群聊甲", 1), b = register("群聊乙", 2);
        Peer peer = new Peer(b);
        say(peer, "乙先到了" + b.viewId, 0, null);
        MultiChatActivity chat = openGroup(a);
        assertTrue(row(chat, "乙先到了" + b.viewId) != null);

        // a face from the face board, then text, sent from the editor
        chat.findViewById(R.id.view_control_bar_smile).performClick();
        ViewPager pager = chat.findViewById(R.id.chat_face_viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor("the face pages", () -> page.getView() != null);
        AdapterView<?> faces = page.getView().findViewById(R.id.face_grid_view);
        EditText editor = chat.findViewById(R.id.view_control_bar_editor);
        faces.performItemClick(null, 0, 0);
        // Position 20 is the delete key: one press removes the whole face just inserted, leaving
        // the editor empty.
        faces.performItemClick(null, 20, 20); // the delete key takes the whole face
        assertEquals("", editor.getText().toString());
        faces.performItemClick(null, 0, 0);
        // A face goes in as its text code with one ImageSpan over its four characters.
        assertEquals("[微笑]", editor.getText().toString());
        assertEquals(1, editor.getText().getSpans(0, 4, ImageSpan.class).length);
        editor.append("甲来了" + a.viewId);
        chat.findViewById(R.id.view_control_bar_sender).performClick();
        String mine = "[微笑]甲来了" + a.viewId;
        // Delivery is checked on the server through b's account; the editor is expected to be
        // empty after it.
        waitFor("the message on the server", () -> serverMessages(b).toString().contains(mine));
        assertEquals("", editor.getText().toString());
        TextView text = row(chat, mine).findViewById(R.id.chat_msg_text);
        // The sent row renders the face as an image too.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);

        // what another member says shows up
        say(peer, "乙又说" + b.viewId, 0, null);
        waitFor("the other member's message", () -> row(chat, "乙又说" + b.viewId) != null);

        // back on the list, a new message shows there as unread
        screens.remove(1).destroy();
        say(peer, "乙第三句" + b.viewId, 0, null);
        waitFor("the list's last message", () -> groupRow(R.id.multisession_item_message).equals("乙第三句" + b.viewId));
        // The row shows the new text as its last message and an unread count of 1.
        assertEquals("1", groupRow(R.id.multisession_item_unread));
        peer.close();
    }

    /** An image in the device's Pictures folder, which the gallery stand-in picks. */
    private static void photoToPick() throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs makes sure the folder exists before the PNG is written into it.
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "photo.png"))) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks a photo from the album in the "more" panel and returns its row, shown before its upload ends. */
    private static ChatMsg<?> pickPhoto(MultiChatActivity chat, ListView list) {
        chat.findViewById(R.id.view_control_bar_more).performClick();
        chat.findViewById(R.id.view_control_more_album).performClick();
        // A row counts as the photo's only once the last item carries a BodyExtend, which holds
        // the upload rate.
        waitFor("the picked photo's row", () -> list.getAdapter().getCount() > 0 && ((ChatMsg<?>) list.getAdapter()
                .getItem(list.getAdapter().getCount() - 1)).get_extend() instanceof BodyExtend);
        return (ChatMsg<?>) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
    }

    private static View lastRow(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void imageUploadsThenSends() throws Exception {
        Account a = register("群图甲", 1);
        photoToPick();
        MultiChatActivity chat = openGroup(a);
        ListView list = rows(chat);
        ChatMsg<?> shown = pickPhoto(chat, list);
        // Type 2 is what the picked image's message carries.
        assertEquals(2, shown.getType());
        waitFor("the upload", () -> ((BodyExtend) shown.get_extend()).getUploadingRate() == 1.0);
        String url = shown.getBody().getContent();
        assertTrue(url, url.startsWith("http://images.example/"));
        View mask = lastRow(list).findViewById(R.id.view_uploading_bg);
        // The uploading mask is gone after success but stays visible when the upload fails, as the
        // next test checks.
        assertEquals(View.GONE, mask.getVisibility());
        waitFor("the image message on the server", () -> serverMessages(a).toString().contains(url));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The image URL must also be served, answering 200.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void failedImageUploadSendsNothing() throws Exception {
        Account a = register("群图乙", 1);
        photoToPick();
        MultiChatActivity chat = openGroup(a);
        // Uploads are set to fail only after openGroup, so the group's own loading is unaffected.
        failUploads();
        ListView list = rows(chat);
        ChatMsg<?> shown = pickPhoto(chat, list);
        long end = System.currentTimeMillis() + 3000; // the failed upload ends within this
        // There is no state to wait on, so the test waits out 3 s and then checks that nothing
        // moved on.
        waitFor("3 s", () -> System.currentTimeMillis() > end);
        assertTrue(((BodyExtend) shown.get_extend()).getUploadingRate() < 1);
        assertTrue(shown.getBody().getContent().startsWith("file://"));
        View mask = lastRow(list).findViewById(R.id.view_uploading_bg);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // No message from this user reaches the server, so a failed upload sends nothing.
        assertTrue(serverMessages(a).stream().noneMatch(m -> ((JSONObject) m).getLongValue("appUserId") == a.viewId));
    }

    @Test
    public void noticeLinksRouteByCode() throws Exception {
        Account a = register("公告甲", 1), b = register("公告乙", 2);
        Peer peer = new Peer(b);
        // Each link's query picks its target: code 2 with toUserViewId opens that profile, and
        // code 1 goes to the main screen's My tab.
        String html = "群规<a href=\"http://h5.example/go?code=2&toUserViewId=" + b.viewId + "\">看乙</a>"
                + "，<a href=\"http://h5.example/go?code=1\">我的</a>";
        // Body type 21 carries the notice HTML here; the one-to-one test below uses 20.
        say(peer, "公告" + b.viewId, 21, html);
        MultiChatActivity chat = openGroup(a);
        View notice = chat.findViewById(R.id.view_chat_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The notice panel shows the sender's nickname.
        assertEquals("公告乙", ((TextView) notice.findViewById(R.id.mchat_item_jump_nickname)).getText().toString());

        // code 2 in the notice panel opens b; code 1 in the notice's row goes to the main screen's My tab
        tapLink(notice.findViewById(R.id.mchat_item_jump_content), "看乙");
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.viewId, next.getLongExtra("viewId", 0));
        tapLink(row(chat, "公告" + b.viewId).findViewById(R.id.chat_jump_content), "我的");
        // Code 1 finishes the chat and switches the main screen: tab2 is created and tab1 is
        // hidden.
        assertTrue(chat.isFinishing());
        MainActivity main = (MainActivity) screens.get(0).get();
        waitFor("the My tab", () -> main.getSupportFragmentManager().findFragmentByTag("tab2") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isHidden());
        peer.close();
    }

    @Test
    public void linkInOneToOneChatRoutesByCode() throws Exception {
        Account a = register("链接甲", 1), b = register("链接乙", 2);
        // b creates the one-to-one session first, so that the chat screen opened by userId finds
        // it.
        String sid = api(b, "POST", "/chat/app/session/p2p", "toUserViewId", String.valueOf(a.viewId))
                .getJSONObject("session").getString("view_id");
        Peer peer = new Peer(b);
        say(peer, sid, "链接" + b.viewId, 20, "<a href=\"http://h5.example/go?code=2&toUserViewId=" + b.viewId + "\">看乙</a>");
        signIn(a);
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", b.viewId)).setup();
        screens.add(c);
        // Both checks are needed, as the adapter may still be null right after setup.
        waitFor("the link message", () -> rows(c.get()).getAdapter() != null && row(c.get(), "链接" + b.viewId) != null);
        tapLink(row(c.get(), "链接" + b.viewId).findViewById(R.id.chat_jump_content), "看乙");
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(b.viewId, next.getLongExtra("viewId", 0));
        peer.close();
    }

    @Test
    public void pullLoadsOlderMessages() throws Exception {
        Account a = register("翻页甲", 1), b = register("翻页乙", 2);
        Peer peer = new Peer(b);
        // With 21 messages the newest page ends before 第0条, as the asserts below show, so one more
        // load is needed to reach it.
        for (int i = 0; i < 21; i++) {
            say(peer, "第" + i + "条" + b.viewId, 0, null);
        }
        MultiChatActivity chat = openGroup(a);
        waitFor("the newest page", () -> row(chat, "第20条" + b.viewId) != null);
        assertTrue(row(chat, "第0条" + b.viewId) == null);
        // the pull's refresh (a pull's header animation never ends on Robolectric's paused clock)
        PtrFrameLayout ptr = chat.findViewById(R.id.chat_list_ptr);
        // mPtrHandler is the layout's private handler, and calling onRefreshBegin runs the same
        // load a pull would.
        ReflectionHelpers.<PtrHandler>getField(ptr, "mPtrHandler").onRefreshBegin(ptr);
        waitFor("the older page", () -> row(chat, "第0条" + b.viewId) != null);

        // 清空 empties the screen and the stored chats, once confirmed
        chat.findViewById(R.id.base_title_text_right).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the confirm dialog empties the list and deletes G1's stored
        // chats.
        assertEquals(0, rows(chat).getAdapter().getCount());
        assertTrue(DatabaseUtils.instance().selectChatList("G1").isEmpty());
        peer.close();
    }
}
