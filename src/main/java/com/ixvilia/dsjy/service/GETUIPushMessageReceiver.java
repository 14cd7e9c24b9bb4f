/*
 * Handles broadcasts from the GeTui push SDK by reading the integer "action" extra. Action 10007
 * marks the shared PushUtil status as connected and binds the stored channelId as the push alias.
 * Action 10001 starts WebSocketService with "force" set, so the service reconnects at once. Any
 * exception sets the shared status back to unconnected.
 */
package com.ixvilia.dsjy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.PushUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.igexin.sdk.PushManager;

public class GETUIPushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = GETUIPushMessageReceiver.class.getSimpleName();
	public static StringBuilder payloadData = new StringBuilder();

	public GETUIPushMessageReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// On devices whose manufacturer matches this value, the SDK service is stopped, but
			// the action below is still processed.
			if("Xiaomi".equals(DeviceUtil.getBuildValue("MANUFACTURER")))
				PushManager.getInstance().stopService(context);
			Bundle bundle = intent.getExtras();
			MyLog.i(TAG,"onReceive() action=" + bundle.getInt("action"));
			int bundle_action = bundle.getInt("action");
			if (bundle_action == 10007) {
				PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_CONNECTED;
				String channelId = SharedPrefrenceUtil.getString(context,"channelId","");
				PushManager.getInstance().bindAlias(XApplication.getContext(), channelId);
				MyLog.i(TAG, "init getui push success channelId : "+ channelId);
			} else if (bundle_action == 10001) {
				Intent service = new Intent(context, WebSocketService.class);
				service.putExtra("force", true);
				context.startService(service);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
			PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
		}
	}
}
