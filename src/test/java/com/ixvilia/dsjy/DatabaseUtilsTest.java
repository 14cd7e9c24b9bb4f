/*
 * Checks DatabaseUtils against this user's database. The @Before hook stores a new viewId and
 * clears the singleton, so instance() in each test reopens for that viewId. Helpers build sessions
 * and save chats directly. The tests then check four things: how saving a session again merges
 * with the stored row, how unread counts follow chat status and clear, how chat pages are read
 * back from a chat id, and that two counting paths close their cursors.
 */
package com.ixvilia.dsjy;

import com.alibaba.fastjson.JSON;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.DateUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DatabaseUtils' rules on the app's own tables (chat, session), in this user's database. */
public class DatabaseUtilsTest extends AppTest {

    private DatabaseUtils db;

    @Before
    public void openUsersDatabase() {
        // nanoTime modulo 1,000,000,000, plus one, yields another viewId for each test in
        // practice, so tests do not share stored rows.
        SharedPrefrenceUtil.putLong(RuntimeEnvironment.getApplication(), "viewId", System.nanoTime() % 1000000000L + 1);
        // Clearing the cached instance makes instance() open again for the viewId just stored
        // instead of reusing the previous one.
        DatabaseUtils.clearInstance();
        db = DatabaseUtils.instance();
    }

    private static Session session(String id, int type, String time, String extension) {
        Session s = new Session();
        s.setView_id(id);
        s.setType(type);
        s.setTitle(id);
        s.setLast_message_time(time);
        s.setExtension(extension);
        return s;
    }

    private Chat chat(String sessionId, String chatId, int status, String text, int time) {
        Chat c = new Chat();
        c.setSession_id(sessionId);
        c.setChat_id(chatId);
        c.setType(1);
        c.setStatus(status);
        // The body is JSON text built by concatenation, so the text passed in must hold no quote
        // or backslash.
        c.setBody("{\"content\":\"" + text + "\",\"type\":1}");
        c.setTime(time);
        return db.saveChat(c);
    }

    @Test
    public void savedAgainUpdatesTheRowSessionKeepsLaterTimeAndOldExtension() {
        db.saveSession(session("G1", 4, "2024-03-02 10:00:00", "{\"notice\":\"旧公告\",\"extension_gender\":\"2\"}"));
        db.saveSession(session("G2", 4, "2024-03-01 09:00:00", null));
        // Saving G1 again with an earlier time keeps the stored later time. From the extension it
        // takes the new notice yet keeps extension_gender, which only the old extension had, so
        // extensions merge key by key.
        db.saveSession(session("G1", 4, "2024-03-01 08:00:00", "{\"notice\":\"新公告\"}"));
        List<Session> groups = db.selectSessionListByType(Session.SESSION_TYPE_CHAT_GROUPS);
        assertEquals(2, groups.size());
        // Groups come latest first: G1 at 03-02 10:00 precedes G2 at 03-01 09:00.
        Session g1 = groups.get(0);
        assertEquals("G1", g1.getView_id());
        assertEquals("2024-03-02 10:00:00", g1.getLast_message_time());
        assertEquals("新公告", JSON.parseObject(g1.getExtension()).getString("notice"));
        assertEquals("2", JSON.parseObject(g1.getExtension()).getString("extension_gender"));

        // Moving G2 to 03-03 puts it first and still leaves two rows, so saving again updates
        // rather than inserts.
        db.saveSession(session("G2", 4, "2024-03-03 09:00:00", null));
        groups = db.selectSessionListByType(Session.SESSION_TYPE_CHAT_GROUPS);
        assertEquals("G2", groups.get(0).getView_id());
        assertEquals(2, groups.size());

        UserBrief user = new UserBrief();
        user.setViewId(7);
        user.setNickname("甲");
        db.saveUser(7, user);
        user.setNickname("乙");
        // Saving user 7 twice keeps the last nickname, and an unknown viewId such as 8 gives null.
        db.saveUser(7, user);
        assertEquals("乙", db.getUserByViewId(7).getNickname());
        assertNull(db.getUserByViewId(8));
    }

    @Test
    public void unreadCountsFollowChatsAndClear() {
        db.saveSession(session("G1", 4, "2024-03-01 08:00:00", null));
        db.saveSession(session("P1", 3, "2024-03-01 08:00:00", null));
        chat("G1", "a", 3, "一", 1700000000);
        chat("G1", "b", 4, "二", 1700000100);
        chat("G1", "c", 3, "三", 1700000200);
        // Chat c is saved twice with the same id to check it is counted once.
        chat("G1", "c", 3, "三", 1700000200);
        chat("P1", "d", 3, "四", 1700000300);
        Session g1 = db.updateSessionToLatestInfoBySessionViewId("G1");
        db.updateLastMsgBySessionId("P1");
        assertEquals("三", g1.getLast_message());
        // Two unread in G1: a and c have status 3, b has status 4, and the duplicate c counts
        // once, so status 3 is what counts as unread.
        assertEquals(2, g1.getUnread_count());
        // Chat time is in seconds; the session's time is that value times 1000, formatted by
        // DateUtil.
        assertEquals(DateUtil.format(1700000200 * 1000L), g1.getLast_message_time());
        // Types 3 and 4 together give 3: two in G1 plus d in P1.
        assertEquals(Integer.valueOf(3), db.getTotalUnReadChatCountByType(new int[]{3, 4}));
        assertEquals(Integer.valueOf(2), db.getTotalUnReadChatCountByType(Session.SESSION_TYPE_CHAT_GROUPS));

        db.clearUnreadBySessionId("G1");
        assertEquals(Integer.valueOf(0), db.getUnReadChatCountBySessionIdFromChat("G1"));
        assertEquals(0, db.getSessionBySessionViewId("G1").getUnread_count());
        // After G1 is cleared, only P1's one unread remains in the total.
        assertEquals(Integer.valueOf(1), db.getTotalUnReadChatCountByType(new int[]{3, 4}));
        assertEquals(Integer.valueOf(1), db.getUnReadChatCountBySessionIdFromChat("P1"));
    }

    @Test
    public void chatsPageBackFromAChatAndGoWithTheirSession() {
        db.saveSession(session("G1", 4, "2024-03-01 08:00:00", null));
        db.saveSession(session("G2", 4, "2024-03-01 08:00:00", null));
        for (int i = 1; i <= 25; i++) {
            chat("G1", "g" + i, 4, "第" + i, 1700000000 + i);
            chat("G2", "h" + i, 4, "另" + i, 1700000000 + i);
        }
        // An empty chat id asks for the newest page: 10 chats, newest first.
        List<Chat> newest = db.selectChatList("G1", "");
        assertEquals(10, newest.size());
        assertEquals("g25", newest.get(0).getChat_id());
        // Passing a page's last chat id, g16, returns the next 10 older ones just below it, g15
        // down to g6.
        List<Chat> older = db.selectChatList("G1", newest.get(9).getChat_id());
        assertEquals("g15", older.get(0).getChat_id());
        assertEquals("g6", older.get(9).getChat_id());
        List<Chat> oldest = db.selectChatList("G1", older.get(9).getChat_id());
        // The last page holds the remaining five, g5 to g1, and an unknown chat id gives an empty
        // list.
        assertEquals(5, oldest.size());
        assertEquals("g1", oldest.get(4).getChat_id());
        assertTrue(db.selectChatList("G1", "nope").isEmpty());
        // The one-argument form returns every chat of the session, not a page.
        assertEquals(25, db.selectChatList("G1").size());

        // Deleting a session deletes its own chats only: G2 keeps all 25.
        db.deleteSessionBySessionViewId("G1");
        assertNull(db.getSessionBySessionViewId("G1"));
        assertTrue(db.selectChatList("G1").isEmpty());
        assertEquals(25, db.selectChatList("G2").size());
    }

    @Test
    public void countsCloseTheirCursors() {
        db.saveSession(session("G1", 4, "2024-03-01 08:00:00", null));
        for (int i = 1; i <= 12; i++) {
            chat("G1", "c" + i, 3, "第" + i, 1700000000 + i);
        }
        // Resetting first leaves only close-guard errors from the two calls below.
        ShadowCloseGuard.reset();
        assertEquals(Integer.valueOf(12), db.getUnReadChatCountBySessionIdFromChat("G1"));
        // Paging back from c3 starts at c2.
        assertEquals("c2", db.selectChatList("G1", "c3").get(0).getChat_id());
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String where = java.util.Arrays.toString(open.getStackTrace());
            // Only stacks naming the two counting paths fail the test, so leaks elsewhere do not.
            assertFalse(where, where.contains("getUnReadChatCountBySessionIdFromChat") || where.contains("selectOffsetCountFromChat"));
        }
    }
}
