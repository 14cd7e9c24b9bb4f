/*
 * Drives MainActivity's nearby grid end to end against the stub server. It places 21 accounts at
 * rising distances from a random spot and signs in a viewer at that spot. It then checks the first
 * page of 20 and a pull-to-refresh that puts a newly arrived closer account first. It also checks
 * a scroll-driven request for the next page at offset 20, and that tapping an avatar opens
 * PersonInfoActivity. The touch and animate helpers share the Robolectric shadow clock and main
 * looper, so the pull gesture and its header animation play out over simulated time.
 */
package com.ixvilia.dsjy;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ixvilia.dsjy.activity.PersonInfoActivity;
import com.ixvilia.dsjy.model.beans.User;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby grid: first page, pull to refresh, next page, a tap on an avatar. */
public class NearbyTest extends AppTest {

    /**
     * Reads the User through the adapter rather than from child views, so it works for positions
     * that are not laid out.
     */
    private static long viewIdAt(GridView grid, int position) {
        return ((User) grid.getAdapter().getItem(position)).getViewId();
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Uses the current uptime as both down and event time, with x fixed at 100 and metaState
        // 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
        // Advancing the shadow clock after each event gives successive events rising timestamps,
        // 20 ms apart.
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
    }

    /** Like waitFor, a task at a time on a moving clock: the pull-to-refresh animation re-posts itself at once. */
    private static void animate(String what, BooleanSupplier done) throws InterruptedException {
        // Real time bounds the wait at 15 s, while the shadow clock moves 5 ms per turn so delayed
        // animation posts come due.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            // When the queue is idle, a short real sleep lets background work post its results.
            // Otherwise exactly one task runs, so a task that re-posts itself cannot trap a full
            // idle() call.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
    }

    @Test
    public void pagesRefreshAndOpen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The latitude falls in [-60, -20) and the longitude in [-90, -50). near[i] sits
        // 0.001*(i+1) degrees north, so near[0] is nearest and the expected order runs near[0] to
        // near[20].
        double lat = -20 - Math.random() * 40, lon = -50 - Math.random() * 40;
        Account[] near = new Account[21];
        for (int i = 0; i < near.length; i++) {
            // Gender alternates between 1 and 2 with i.
            near[i] = register("附近" + i, 1 + i % 2);
            api(near[i], "POST", "/v2/device/location", "lon", String.valueOf(lon), "lat", String.valueOf(lat + 0.001 * (i + 1)));
        }
        Account me = register("附近我", 1);
        signIn(me);
        SharedPrefrenceUtil.putString(app, "device_lat", String.valueOf(lat));
        SharedPrefrenceUtil.putString(app, "device_lon", String.valueOf(lon));
        // The nanoTime suffix makes the city name differ per run, so the log line checked below
        // can only come from this request.
        String city = "海滨" + System.nanoTime() % 100000 + "市";
        SharedPrefrenceUtil.putString(app, "device_city", city);
        XApplication.setLoc(null);

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = (GridView) c.get().findViewById(R.id.nearby_grid);
        // 21 accounts exist, but the first page holds 20.
        waitFor("first page", () -> grid.getAdapter().getCount() == 20);
        assertEquals(near[0].viewId, viewIdAt(grid, 0));
        assertTrue(ServerProcess.log().contains("nearby for " + me.viewId + " in " + city + "\n"));
        assertEquals(near[19].viewId, viewIdAt(grid, 19));

        // someone closer arrives; pulling the grid down reloads the first page
        Account closest = register("附近新", 2);
        // At zero distance this account sorts ahead of near[0].
        api(closest, "POST", "/v2/device/location", "lon", String.valueOf(lon), "lat", String.valueOf(lat));
        PtrFrameLayout ptr = (PtrFrameLayout) c.get().findViewById(R.id.nearby_grid_ptr);
        // Down at y=100, then 30 moves from 120 to 700 in steps of 20, then up at 700: a 600 px
        // downward drag.
        touch(ptr, MotionEvent.ACTION_DOWN, 100);
        for (int y = 120; y <= 700; y += 20) {
            touch(ptr, MotionEvent.ACTION_MOVE, y);
        }
        touch(ptr, MotionEvent.ACTION_UP, 700);
        // The grid's top returning to 0 means the refresh header has collapsed.
        animate("reloaded first page, header closed", () -> viewIdAt(grid, 0) == closest.viewId
                && !ptr.isRefreshing() && grid.getTop() == 0);
        // A further 1.5 s of clock drains leftover header animation tasks before the later
        // assertions run.
        long settled = SystemClock.uptimeMillis() + 1500;
        animate("header animation over", () -> SystemClock.uptimeMillis() > settled);
        // The count staying at 20 shows the refresh replaced the first page rather than appending
        // to it.
        assertEquals(20, grid.getAdapter().getCount());

        // scrolled to the end, the grid asks for what follows the 20 it shows
        grid.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        // The coordinates are formatted by double concatenation, the same way they were stored
        // above. The home-container fragment is the grid's scroll listener; calling its idle
        // callback triggers the load as a finished scroll would.
        String asked = "api " + me.viewId + " GET /v2/user/near?gender=0&scope=2&lon=" + lon + "&lat=" + lat + "&offset=20&";
        ((AbsListView.OnScrollListener) c.get().getSupportFragmentManager().findFragmentByTag("tab0")
                .getChildFragmentManager().findFragmentById(R.id.home_container))
                .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("next page", () -> grid.getAdapter().getCount() > 20);
        assertEquals(true, ServerProcess.log().contains(asked));
        // After the refresh, the first 20 are closest plus near[0] to near[18], so offset 20
        // yields near[19] and then near[20].
        assertEquals(near[19].viewId, viewIdAt(grid, 20));
        assertEquals(near[20].viewId, viewIdAt(grid, 21));

        grid.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is near[0] because closest now occupies position 0.
        grid.getChildAt(1).findViewById(R.id.nearby_item_avatar).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(near[0].viewId, open.getLongExtra("viewId", 0));
        c.destroy();
    }
}
