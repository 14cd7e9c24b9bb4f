/*
 * Hosts three bottom text tabs that switch between a home fragment, a group-session list and the
 * personal center. Each fragment is created the first time its tab is chosen, under tag "tab" plus
 * its index, and afterwards is only shown or hidden. On creation the screen registers on the
 * EventBus, saves or requests the device location, and registers the device with the server when
 * no channelId is stored. A launch or re-delivered intent that carries the notification marker
 * opens the message tab, and a MAIN_MY_ACTIVE event opens the personal tab. The live instance is
 * exposed statically through instance().
 */
package com.ixvilia.dsjy;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixvilia.dsjy.fragments.HomeFragment;
import com.ixvilia.dsjy.fragments.MultiSessionFragment;
import com.ixvilia.dsjy.fragments.MyFragment;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.NotificationUtil;
import com.ixvilia.dsjy.util.PushUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.ixvilia.dsjy.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 主页：附近、消息（群聊）、我的 三个标签页。每页在第一次选中时才创建，之后只切换显示。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * These constants are both indices into tabs and the suffix of each fragment tag, so their
     * order must match the array built in onCreate.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_MESSAGE = 1;
    private static final int TAB_MY = 2;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this object, so a
     * newer instance created before an old one is destroyed keeps its reference. instance() can
     * return null.
     */
    private static MainActivity instance;

    private TextView[] tabs;

    public static MainActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_message), (TextView) findViewById(R.id.main_tab_my)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        EventBus.getDefault().register(this);

        initLocation();
        // 完善资料后进入的用户还没有注册设备
        if (StringUtil.isEmpty(SharedPrefrenceUtil.getString(this, "channelId", ""))) {
            // Only a success callback is supplied. On success the returned channel id and key are
            // stored, then the socket and push connection are refreshed. While channelId stays
            // empty, every creation of this screen tries the registration again.
            MyModel.instance().postDevice(new MyModel.MY_DEVICE_CALLBACK() {
                @Override
                public void success(String channelId, String appKey) {
                    SharedPrefrenceUtil.putString(XApplication.getContext(), "channelId", channelId);
                    SharedPrefrenceUtil.putString(XApplication.getContext(), "appKey", appKey);

                    //更新推送客户端，以及tcp链接
                    WebSocketService.reFreshWebSocket();
                    //重建长链接
                    PushUtil.reconnectedIfNotConnected(XApplication.getContext());
                }
            });
        }
        // Picks the first tab from the launching intent; a notification launch opens messages
        // instead of home.
        selectTab(isFromNotification(getIntent()) ? TAB_MESSAGE : TAB_HOME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // intent that first launched the activity.
        setIntent(intent);
        if (isFromNotification(intent)) {
            selectTab(TAB_MESSAGE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
    }

    private boolean isFromNotification(Intent intent) {
        // Calling equals on the constant means an absent extra (null) gives false instead of
        // throwing.
        return NotificationUtil.NOTIFICATION_START.equals(intent.getStringExtra(NotificationUtil.NOTIFICATION_START));
    }

    @Override
    public void onClick(View v) {
        // Compares view identity, so the matching index i is also the tab constant passed to
        // selectTab.
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * 切换到个人中心
     */
    public void onEventMainThread(AmayaEvent.MAIN_MY_ACTIVE myActiveEvent) {
        selectTab(TAB_MY);
    }

    /**
     * Uses one transaction to recolor every tab, hide each existing fragment that is not selected,
     * and either add the selected fragment on its first visit or show it. Example on a fresh start
     * with index 1: tabs 0 and 2 have no fragment, so nothing is hidden and "tab1" is added.
     * Selecting 0 afterwards hides "tab1" and adds "tab0".
     */
    private void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            Fragment fragment = fm.findFragmentByTag("tab" + i);
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.accent : R.color.gray_616161));
            if (i != index) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null) {
                transaction.add(R.id.main_container, newTab(i), "tab" + i);
            } else {
                transaction.show(fragment);
            }
        }
        // MAIN_MY_ACTIVE can arrive while this screen is still stopped (its sender has just finished)
        transaction.commitAllowingStateLoss();
        // Runs the commit at once, so a quick second selectTab finds the fragment just added
        // through findFragmentByTag and does not add a duplicate.
        fm.executePendingTransactions();
    }

    private Fragment newTab(int index) {
        if (index == TAB_HOME) {
            return new HomeFragment();
        } else if (index == TAB_MESSAGE) {
            return new MultiSessionFragment();
        }
        // Any index other than home or message falls through to the personal center, built with
        // the current user's view id.
        return new MyFragment(XApplication.getUser_2().getViewId());
    }

    /**
     * 取设备最后的位置；没有时请求一次定位
     */
    private void initLocation() {
        // Checks GPS first, then network. The first enabled provider that has a cached fix is
        // saved, and the search stops there. If neither enabled provider has a fix, provider ends
        // as the last enabled one checked, for example network when both are on, and one update is
        // requested from it. The null looper delivers the callback on the calling thread, which is
        // the main thread here. A SecurityException, thrown when location permission is missing,
        // is only logged.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            String provider = null;
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(p)) {
                    Location location = locationManager.getLastKnownLocation(p);
                    if (location != null) {
                        saveLocation(location);
                        return;
                    }
                    provider = p;
                }
            }
            if (provider != null) {
                locationManager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        saveLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, null);
            }
        } catch (SecurityException e) {
            MyLog.e(TAG, e);
        }
    }

    /**
     * 存储经纬度并上报，城市和区县由 Geocoder 在后台线程查出
     */
    private void saveLocation(final Location location) {
        // Coordinates are stored as strings. setLoc(null) is called after the values change and
        // again after the city lookup writes its values.
        SharedPrefrenceUtil.putString(this, "device_lat", String.valueOf(location.getLatitude()));
        SharedPrefrenceUtil.putString(this, "device_lon", String.valueOf(location.getLongitude()));
        XApplication.setLoc(null);
        MyModel.instance().postLocation();
        if (Geocoder.isPresent()) {
            // getFromLocation can block on network I/O, so it runs on a plain thread. Writes go
            // through the application context, so they do not depend on this activity still being
            // alive. At most one address is asked for, in Locale.CHINA. Its locality and
            // sub-locality are stored as city and district, and either may be null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Address> addresses = new Geocoder(XApplication.getContext(), Locale.CHINA)
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            SharedPrefrenceUtil.putString(XApplication.getContext(), "device_city", addresses.get(0).getLocality());
                            SharedPrefrenceUtil.putString(XApplication.getContext(), "device_district", addresses.get(0).getSubLocality());
                            XApplication.setLoc(null);
                        }
                    } catch (IOException e) {
                        MyLog.e(TAG, e);
                    }
                }
            }).start();
        }
    }
}
