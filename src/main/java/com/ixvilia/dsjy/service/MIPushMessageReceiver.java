/*
 * Receives MiPush SDK callbacks and links them to the app's connection status in PushUtil and to
 * WebSocketService. A successful "register" command sets the stored channelId as the alias. Only a
 * successful "set-alias" result marks the status connected, so both commands must succeed in that
 * order before the status reads connected. Failures and caught exceptions mark the status
 * unconnected and ask PushUtil to reconnect. Each arriving notification forces a WebSocket
 * reconnect.
 */
package com.ixvilia.dsjy.service;

import android.content.Context;
import android.content.Intent;

import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.PushUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MIPushMessageReceiver extends PushMessageReceiver {

	private static final String TAG = MIPushMessageReceiver.class.getSimpleName();

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		MyLog.i(TAG,"onReceivePassThroughMessage is called. " + message);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		MyLog.i(TAG,"onNotificationMessageClicked is called. " + message);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		MyLog.i(TAG,"onNotificationMessageArrived is called. " + message.toString());
		// The "force" extra makes onStartCommand skip the ping probe and reconnect directly,
		// unless another start ran within the last 1.5 seconds.
		Intent service = new Intent(context, WebSocketService.class);
		service.putExtra("force",true);
		context.startService(service);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		try {
			MyLog.i(TAG,"onCommandResult is called. " + message);
			String command = message.getCommand();
			if ("register".equals(command)) {
				// A result code of 0 counts as success; any other register result resets the
				// status and retries through PushUtil.
				if (message.getResultCode() == 0L) {
					String channelId = SharedPrefrenceUtil.getString(context,"channelId","");
					MiPushClient.setAlias(context, channelId, null);
					MyLog.i(TAG,"MI PUSH init success channelId : "+ channelId);
				}else{
					PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
					PushUtil.reconnectedIfNotConnected(context);
				}
			}
			if ("set-alias".equals(command)) {
				if (message.getResultCode() == 0L) {
					MyLog.i(TAG,"MI PUSH alias init success" + message.toString());
					PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_CONNECTED;
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
			PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
			PushUtil.reconnectedIfNotConnected(context);
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		try{
			if(message == null){
				PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
				return;
			}
            // Only these four codes trigger a reconnect; any other code, including 0, leaves the
            // status untouched and is only logged.
            if (message.getResultCode() == 70000001L
                    || message.getResultCode() == 70000004L
					|| message.getResultCode() == 70000002L
					|| message.getResultCode() == 70000003L) {
            	PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
            	PushUtil.reconnectedIfNotConnected(context);
            }
            MyLog.i(TAG, "onReceiveRegisterResult is called. " + message);
        } catch (Exception e) {
			MyLog.e(TAG, e);
			PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_UNCONNECT;
			PushUtil.reconnectedIfNotConnected(context);
        }
	}
}
