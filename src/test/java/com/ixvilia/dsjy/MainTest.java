/*
 * Tests MainActivity for a signed-in user against the test server, with the platform geocoder
 * replaced by CityGeocoder. That replacement makes any GPS fix resolve to one fixed city and
 * district. locationDeviceAndTabs seeds a last known fix, checks that device registration and the
 * fix reach shared preferences and the server, and then switches tabs.
 * firstFixAndFilterChangeNearbyQuery starts with no fix, delivers one live, and changes the nearby
 * filter through its list dialogs, checking the query the server logs. gps() grants the location
 * permission and is called before the activity is built.
 */
package com.ixvilia.dsjy;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.fragments.HomeFragment;
import com.ixvilia.dsjy.fragments.MultiSessionFragment;
import com.ixvilia.dsjy.fragments.MyFragment;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, the device's location and registration, the nearby filter. */
@Config(shadows = MainTest.CityGeocoder.class)
public class MainTest extends AppTest {

    /** Test-only: the geocoder answers one address, as a phone's would. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Reports a geocoder as available whatever the host machine has.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max, so every fix maps to this one address; that is why the
         * asserted city holds for the random coordinates used below.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("杭州市");
            a.setSubLocality("西湖区");
            return Collections.singletonList(a);
        }
    }

    /**
     * Grants fine location before returning the location manager's shadow, so the activity is
     * allowed to read or receive fixes.
     */
    private static ShadowLocationManager gps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Returns the first fragment that is added and not hidden, or null if there is none; this
     * works while tab switches leave only one such fragment.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void locationDeviceAndTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // A random point with latitude in [20, 60) and longitude in [80, 120); the other user is
        // stored 0.1 degree north of it.
        double lat = 20 + Math.random() * 40, lon = 80 + Math.random() * 40;
        Account other = register("主页甲", 2);
        api(other, "POST", "/v2/device/location", "lon", String.valueOf(lon), "lat", String.valueOf(lat + 0.1));
        Account me = register("主页乙", 1);
        signIn(me);
        // Clearing channelId makes the wait below see a fresh registration rather than any value
        // already stored.
        SharedPrefrenceUtil.putString(app, "channelId", "");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Seeding a last known location gives the activity a fix as soon as it starts, without
        // simulating an update.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        waitFor("device registered and city found", () -> !SharedPrefrenceUtil.getString(app, "channelId", "").isEmpty()
                && !SharedPrefrenceUtil.getString(app, "device_district", "").isEmpty());
        assertTrue(SharedPrefrenceUtil.getString(app, "channelId", "").startsWith("c"));
        // The stored coordinates are the fix's doubles as String.valueOf writes them.
        assertEquals(String.valueOf(lat), SharedPrefrenceUtil.getString(app, "device_lat", ""));
        assertEquals(String.valueOf(lon), SharedPrefrenceUtil.getString(app, "device_lon", ""));
        assertEquals("杭州市", SharedPrefrenceUtil.getString(app, "device_city", ""));
        assertEquals("杭州市西湖区", XApplication.getLoc().getLocation());
        // the server keeps my place: the other user sees me about 11 km away
        waitFor("location posted", () -> ServerProcess.log().contains("api " + me.viewId + " POST /v2/device/location -> 200"));
        // Finds my entry in the other user's nearby list. The request sends zero lon and lat, so
        // the reported distance comes from the two stored locations.
        JSONObject mine = null;
        for (Object u : api(other, "GET", "/v2/user/near", "gender", "1", "scope", "0", "lon", "0", "lat", "0",
                "offset", "0").getJSONArray("users")) {
            if (((JSONObject) u).getLongValue("viewId") == me.viewId) {
                mine = (JSONObject) u;
            }
        }
        // 0.1 degree of latitude is about 6371 km × π / 1800 ≈ 11.12 km; the tolerance is 0.1 km.
        assertEquals(11.12, mine.getDoubleValue("distance"), 0.1);

        // Home is the default tab. The message tab is reached by a click, and the my tab by
        // posting MAIN_MY_ACTIVE on the EventBus.
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.main_tab_message).performClick();
        assertTrue(shown(main) instanceof MultiSessionFragment);
        EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
        assertTrue(shown(main) instanceof MyFragment);
        main.findViewById(R.id.main_tab_home).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
        c.destroy();
    }

    @Test
    public void firstFixAndFilterChangeNearbyQuery() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = register("筛选甲", 1);
        signIn(me);
        // Only the granted permission matters here; the returned shadow is dropped and no last
        // location is set.
        gps();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // no last known place: the first fix the device gets is stored
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(120.5);
        // simulateLocation hands the fix to registered listeners, as a first device update would.
        gps().simulateLocation(fix);
        waitFor("fix stored", () -> "31.5".equals(SharedPrefrenceUtil.getString(app, "device_lat", "")));
        // The first page uses gender 0 and scope 2, the values before any filter is chosen.
        waitFor("first nearby page", () -> ServerProcess.log().contains("api " + me.viewId + " GET /v2/user/near?gender=0&scope=2&"));
        // The title's right button opens the filter. The first pick sets gender and the following
        // dialog's pick sets distance, each taken from the latest dialog.
        c.get().findViewById(R.id.common_view_title_button_text_right).performClick();
        pick(2);
        pick(3);
        assertEquals(2, SharedPrefrenceUtil.getInt(app, "my_like_person_gender", 0));
        assertEquals(3, SharedPrefrenceUtil.getInt(app, "my_like_person_distance", 0));
        // The filtered request carries the new gender and scope together with the fix stored
        // earlier.
        waitFor("filtered nearby page", () -> ServerProcess.log().contains("api " + me.viewId + " GET /v2/user/near?gender=2&scope=3&lon=120.5&lat=31.5&"));
        c.destroy();
    }

    /**
     * Clicks the row view the adapter builds for that position, passing the index as both position
     * and id. It then idles the main looper so the click's posted work runs.
     */
    private static void pick(int item) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
