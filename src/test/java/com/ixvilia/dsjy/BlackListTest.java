/*
 * Registers one user who blocks two others through the server API, signs in as the blocker and
 * opens the blacklist screen, then checks its rows. It removes the second row through the confirm
 * dialog and checks the adapter at once. The server's list is checked inside waitFor, because it
 * may lag behind the adapter change. The two POSTs come before the screen is built so that its
 * load finds both entries.
 */
package com.ixvilia.dsjy;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvilia.dsjy.activity.BlackActivity;
import com.ixvilia.dsjy.model.beans.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The blacklist lists the blocked users; removing one asks, tells the server and drops the row. */
public class BlackListTest extends AppTest {

    @Test
    public void listsAndRemovesBlockedUser() {
        Account me = register("拉黑甲", 1);
        Account a = register("被拉黑乙", 2);
        Account b = register("被拉黑丙", 2);
        api(me, "POST", "/blacklist", "toUserid", String.valueOf(a.viewId));
        api(me, "POST", "/blacklist", "toUserid", String.valueOf(b.viewId));
        signIn(me);
        ActivityController<BlackActivity> c = Robolectric.buildActivity(BlackActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.black_list_view);
        // Counts are read only once the list has an adapter; reading it earlier could meet null.
        waitFor("blacklist", () -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // Row 1 holds the second user blocked, so the rows follow the order of the two POSTs.
        assertEquals("被拉黑丙", ((TextView) adapter.getView(1, null, list).findViewById(R.id.black_item_nickname)).getText().toString());

        list.performItemClick(adapter.getView(1, null, list), 1, adapter.getItemId(1));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("从黑名单中移除", ((TextView) ask.findViewById(R.id.dialog_delete)).getText().toString());
        ask.findViewById(R.id.dialog_delete).performClick();
        // The dialog closes and the row goes away right after the click, before any server reply
        // is awaited.
        assertFalse(ask.isShowing());
        assertEquals(1, adapter.getCount());
        assertEquals(a.viewId, ((User) adapter.getItem(0)).getViewId());
        waitFor("server removal", () -> {
            JSONArray left = api(me, "GET", "/blacklist").getJSONArray("blacklist");
            return left.size() == 1 && left.getJSONObject(0).getLongValue("viewId") == a.viewId;
        });
        c.destroy();
    }
}
