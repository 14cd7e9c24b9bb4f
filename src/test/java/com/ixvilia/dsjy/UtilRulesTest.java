/*
 * Exercises helper rules directly, mostly without a screen: how AmayaRequest encodes array
 * parameters, how DateUtil and NWish treat bad birthdays and wish times, how DialogUtil's loading
 * view is dismissed, and how FaceFragment lays out and posts a short page of faces. Faces is an
 * EventBus subscriber that records the message of each FaceClickEvent. It is registered only
 * around the grid clicks in the last test.
 */
package com.ixvilia.dsjy;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.ixvilia.dsjy.fragments.FaceFragment;
import com.ixvilia.dsjy.model.AmayaRequest;
import com.ixvilia.dsjy.model.FaceClickEvent;
import com.ixvilia.dsjy.model.beans.NWish;
import com.ixvilia.dsjy.util.DateUtil;
import com.ixvilia.dsjy.util.DialogUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the app's helpers that several screens rest on: request parameters, dates, dialogs, face pages. */
public class UtilRulesTest extends AppTest {

    /**
     * greenrobot EventBus 2 finds subscriber methods by the name onEvent and needs them public,
     * which is why the class and its method are public.
     */
    public static class Faces {
        public final List<String> posted = new ArrayList<>();

        public void onEvent(FaceClickEvent event) {
            posted.add(event.getMsg());
        }
    }

    @Test
    public void arrayParamsSendTheirElements() throws Exception {
        AmayaRequest<String> request = new AmayaRequest<>(false, true, false, "/interest/v2", null);
        request.addParam("value", new String[]{"游泳", "跑步"});
        // A null array is still sent, as the key with an empty value, which the second pattern
        // below checks.
        request.addParam("none", (String[]) null);
        // The body is decoded so that the Chinese text and the comma can be compared as written.
        // The patterns accept the parameter anywhere among the others, for example "value=游泳,跑步"
        // with the elements joined by a comma.
        String body = URLDecoder.decode(new String(request.getBody(), "UTF-8"), "UTF-8");
        assertTrue(body, body.matches("(.*&)?value=游泳,跑步(&.*)?"));
        assertTrue(body, body.matches("(.*&)?none=(&.*)?"));
    }

    @Test
    public void birthdaysThatDoNotParseGiveNoResult() {
        // A slash-separated date gives no constellation, and an empty or "不详" birthdate gives age
        // 0 rather than an exception.
        assertNull(DateUtil.date2Constellation("1990/01/01"));
        assertEquals(0, DateUtil.getCurrentAgeByBirthdate(""));
        assertEquals(0, DateUtil.getCurrentAgeByBirthdate("不详"));
    }

    @Test
    public void wishTimesCountWholeDays() {
        assertEquals("刚刚", NWish.formatWishTime(System.currentTimeMillis()));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A wish from one day back shows "昨天 " followed by its HH:mm time.
        assertEquals("昨天 " + DateUtil.format(yesterday.getTime(), "HH:mm"), NWish.formatWishTime(yesterday.getTimeInMillis()));
        // the same day of the year, a year ago, shows its date
        Calendar lastYear = Calendar.getInstance();
        int today = lastYear.get(Calendar.DAY_OF_YEAR);
        lastYear.add(Calendar.YEAR, -1);
        // The min clamps the day of the year. On day 366 of a leap year, last year has only 365
        // days, so day 365 is used.
        lastYear.set(Calendar.DAY_OF_YEAR, Math.min(today, lastYear.getActualMaximum(Calendar.DAY_OF_YEAR)));
        assertEquals(DateUtil.format(lastYear.getTime(), "MM/dd HH:mm"), NWish.formatWishTime(lastYear.getTimeInMillis()));
    }

    @Test
    public void loadingViewShownTwiceClosesWithOneDismiss() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Shown twice, with a different text each time, and then closed with a single dismiss.
        // Both shown dialogs must end up closed.
        DialogUtil.showLodingView(host, "加载中");
        DialogUtil.showLodingView(host, "上传中");
        DialogUtil.dismissLodingView();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void shortFacePageDeletesWithItsIconAndKeepsOneIcon() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Three faces on a page that the grid shows as 4 cells: the faces plus one delete icon.
        ArrayList<Integer> faces = new ArrayList<>(Arrays.asList(R.mipmap.expression_1, R.mipmap.expression_2, R.mipmap.expression_3));
        Bundle args = new Bundle();
        args.putIntegerArrayList("face", faces);
        args.putInt("height", 600);
        FaceFragment page = new FaceFragment();
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // the page leaves the screen and comes back: its view is made again
        host.getSupportFragmentManager().beginTransaction().detach(page).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(page).commit();
        host.getSupportFragmentManager().executePendingTransactions();

        GridView grid = (GridView) page.getView().findViewById(R.id.face_grid_view);
        assertEquals(4, grid.getAdapter().getCount());
        Faces posted = new Faces();
        EventBus.getDefault().register(posted);
        try {
            // Position 0 posts the first face's resource id as a string, and position 3, the
            // delete icon, posts "100".
            grid.performItemClick(null, 0, 0);
            grid.performItemClick(null, 3, 3);
        } finally {
            // Unregistered in finally, so the subscriber does not stay on the default bus for
            // other tests even when a click throws.
            EventBus.getDefault().unregister(posted);
        }
        assertEquals(Arrays.asList(String.valueOf(R.mipmap.expression_1), "100"), posted.posted);
    }
}
