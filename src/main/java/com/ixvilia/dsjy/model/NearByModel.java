/*
 * Fetches nearby users. getNearbyList fills every placeholder of the nearby URL, submits the
 * request, and on success parses the "users" array into User objects. It posts them through
 * EventBus together with the caller's type value. One eagerly created instance is shared through
 * getInstance().
 */
package com.ixvilia.dsjy.model;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.beans.User;
import com.ixvilia.dsjy.util.MyLog;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;

public class NearByModel extends AmayaModel {

    private static final String TAG = NearByModel.class.getSimpleName();
    private static NearByModel nearbyModel = new NearByModel();

    private NearByModel() {
        super();
    }

    public static NearByModel getInstance() {
        return nearbyModel;
    }

    /**
     * 获取附近用户信息
     */
    public void getNearbyList(final int gender, final int scope, double lon, double lat, int offset, final int type) {

        // Numbers go in through String.valueOf. The city comes from XApplication.getLoc() and is
        // escaped with Uri.encode, so spaces or non-ASCII names stay valid inside the URL.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_NEARBYS.replace("{gender}", String.valueOf(gender)).replace("{lon}", String.valueOf(lon)).replace("{lat}", String.valueOf(lat)).replace("{offset}", String.valueOf(offset)).replace("{scope}", String.valueOf(scope)).replace("{city}", Uri.encode(XApplication.getLoc().getCity())), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, " getNearbyList : " + data);
                try {
                    List<User> userList = JSON.parseArray(JSONObject.parseObject(data).getString("users"), User.class);
                    // type is never sent to the server; it is echoed in NEARYBY_SUCCESS so
                    // subscribers can tell which request a list answers.
                    EventBus.getDefault().post(new AmayaEvent.NEARYBY_SUCCESS(userList, type));
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e(e.getMessage(), e);
                }
            }

            // Failures post nothing, so subscribers only ever see successful lists.
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

            }

            @Override
            public String parseData(String data) throws JSONException {

                return data;
            }
        });
        submit(request);
    }
}
