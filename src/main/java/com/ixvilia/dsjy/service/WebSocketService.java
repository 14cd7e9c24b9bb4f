/*
 * Keeps one chat WebSocket open for the logged-in user and stores the chat messages it delivers.
 * The connection state (webSocket, pingFlag, instance) is static and shared by all helpers, so
 * onCreate must set instance before reconnectIfNotConnected or connectWebSocket can use it.
 * onStartCommand either forces a reconnect, or sends a ping and, three seconds later, reconnects
 * unless a pong has set pingFlag. A successful connect installs the socket and pulls offline
 * messages. Each text frame is then parsed, saved to the database and turned into notifications
 * and EventBus events.
 */
package com.ixvilia.dsjy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.ChatModel;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.NotificationUtil;
import com.ixvilia.dsjy.util.PushUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.ixvilia.dsjy.util.StringUtil;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import de.greenrobot.event.EventBus;

public class WebSocketService extends Service implements AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback, CompletedCallback, WebSocket.PingCallback, WebSocket.PongCallback {

	private static final String TAG = "=WebSocketService=";
	/**
	 * Time of the last handled start; start commands arriving within 1.5 seconds of it are
	 * dropped.
	 */
	private static long lastStartTime = 0;
	/**
	 * True only after a successful open or a pong, so an open socket with an unanswered ping
	 * counts as not opened.
	 */
	private static volatile boolean pingFlag = false;
	private static long lastPingTime = System.currentTimeMillis();
	private static volatile WebSocket webSocket = null;
	private static WebSocketService instance = null;
	/**
	 * Reused across pings; only its viewId entry is overwritten before each send.
	 */
	private static JSONObject pingObj = new JSONObject();
	public static WebSocketService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.i(TAG, "onCreate");
		instance = this;
		lastStartTime = System.currentTimeMillis();
		reconnectIfNotConnected();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.i(TAG, "onDestroy");
		closeWebSocket();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i(TAG, "onStartCommand");
		//过滤短时间内的过多操作
		if(lastStartTime != 0 && (System.currentTimeMillis() - lastStartTime) <= 1500){
			return START_STICKY;
		}
		lastStartTime = System.currentTimeMillis();
		PushUtil.reconnectedIfNotConnected(this);
		// A forced start clears pingFlag first, so isWebSocketOpened reports false and the socket
		// is replaced even if it still looks open.
		if(intent != null && intent.getBooleanExtra("force", false)){
			MyLog.i(TAG, "force reconnect!");
			pingFlag = false;
			reconnectIfNotConnected();
		}else{
			// Probes the connection: sendPing clears pingFlag, and only a pong arriving within the
			// 3000 ms delay sets it back and prevents the reconnect.
			pingObj.put("viewId", XApplication.getUser_2().getViewId());
			WebSocketService.sendPing(pingObj.toJSONString());
			// The Handler binds to the looper of the calling thread, which for onStartCommand is
			// the main thread.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!WebSocketService.isWebSocketOpened()){
						WebSocketService.reconnectIfNotConnected();
					}else{
						MyLog.i(TAG, "isWebSocketOpened is true, dot not reconnect");
					}
				}
			}, 3000);
		}
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * 判断是否网络再连接
	 */
	private static void reconnectIfNotConnected() {
		try {
			MyLog.i(TAG, "reconnectIfNotConnected");
			// Connects only when the network is up and both a non-blank channelId and a non-zero
			// viewId are stored. If either is missing, the socket is closed, and a zero viewId
			// also clears the database instance.
			if (DeviceUtil.isOpenNetwork(getInstance())) {
				String channelId = SharedPrefrenceUtil.getString(getInstance(), "channelId","");
				long myUserViewId = SharedPrefrenceUtil.getLong(getInstance(), "viewId",0);
				MyLog.i(TAG, "channelId : " + channelId + ",myUserViewId : " + myUserViewId);
				if(!StringUtil.isBlank(channelId) && myUserViewId != 0){
					if (!isWebSocketOpened()) {
						// Closes the old socket before connecting, so a stale one is not left
						// attached alongside the new one.
						closeWebSocket();
						connectWebSocket(channelId);
					}
				}else{
					closeWebSocket();
					if (myUserViewId == 0) {
						DatabaseUtils.clearInstance();
					}
				}
			}else{
				MyLog.i(TAG, "isOpenNetwork : false");
				closeWebSocket();
			}
		} catch (Exception e) {
			MyLog.e(TAG, e);
		}
	}

	/**
	 * 连接消息websocket
	 */
	public static void connectWebSocket(String channelId) {
		String chatSerUrl = "wss://im.chat.example:9810";
		int versionCode = DeviceUtil.getAppVersionCode(XApplication.getContext());
		String uri = chatSerUrl+ "/wpush?channel_id={channelId}&version_code={versionCode}";
		// Placeholders are replaced by plain text substitution; channelId abc and version code 12
		// yield channel_id=abc&version_code=12 in the query.
		uri = uri.replace("{channelId}", channelId).replace("{versionCode}", String.valueOf(versionCode));
		// The service instance is the connect callback, so the result arrives in
		// onCompleted(Exception, WebSocket) and this call needs instance set by onCreate.
		AsyncHttpClient.getDefaultInstance().websocket(uri, "chat", instance);
	}

	/**
	 * 保存传递过来的聊天消息
	 */
	private ChatMsg saveMsgWithJson(String chatJson) {
		MyLog.i(TAG, "saveMsg by chatJson : "+ chatJson);
		// The parsed message may be null, in which case saveMsg returns null.
		ChatMsg msg = ChatMsg.parseChatMsgByJSON(chatJson);
		return saveMsg(msg);
	}
	/**
	 * 保存聊天消息
	 */
	public ChatMsg saveMsg(ChatMsg chatMsg) {
		if(chatMsg == null){
			return null;
		}
		try {
			ChatMsg msg = chatMsg;
			// Type 99 messages skip storage entirely and go straight to a notification.
			if(msg.getType() != 99){
				Session session = DatabaseUtils.instance().getSessionBySessionViewId(msg.getSessionId());
				MyLog.i(TAG, "session : "+ session);
				// With no local session, the message is stored with status 3; unless the current
				// user sent it, the session is then fetched, and the notification fires only from
				// the fetch callback.
				if(session == null){
					msg.setStatus(3);
					DatabaseUtils.instance().saveChat(msg.toChat());
					// Callers receive null for the current user's own message to an unknown
					// session, even though it was stored.
					if(msg.getAppUserId() == XApplication.getUser_2().getViewId()){
						return null;
					}
					ChatModel.instance().fetchSession(msg.getSessionId(), msg.getAppUserId(),
							new ChatModel.SESSION_INFO_FETCH_CALLBACK() {

								@Override
								public void dealSingleSessionInfo(Session singleSessoin) {
									DatabaseUtils.instance().saveSession(singleSessoin);
									DatabaseUtils.instance().updateLastMsgBySessionId(singleSessoin.getView_id());
									dealSingleChatNotification(msg);
									EventBus.getDefault().post(new AmayaEvent.SSESSION_CREATED(singleSessoin));
									MyLog.i(TAG, "CreateSession success"+ singleSessoin);
								}

								@Override
								public void dealMultiSessionInfo(Session multiSessoin) {
									DatabaseUtils.instance().saveSession(multiSessoin);
									DatabaseUtils.instance().updateLastMsgBySessionId(multiSessoin.getView_id());
									EventBus.getDefault().post(new AmayaEvent.MSESSION_CREATED(multiSessoin));
									MyLog.i(TAG, "CreateSession success"+ multiSessoin);
								}
							});
				}else{
					long myUserViewId = XApplication.getUser_2().getViewId();
					// Messages from the current user get status 2 and all others status 3, before
					// saving and refreshing the session's latest info.
					if(msg.getAppUserId() == myUserViewId){
						msg.setStatus(2);
					}else{
						msg.setStatus(3);
					}
					DatabaseUtils.instance().saveChat(msg.toChat());
					DatabaseUtils.instance().updateSessionToLatestInfoBySessionViewId(msg.getSessionId());
					// Session type 4 takes the multi-chat path and type 3 the single-chat path;
					// other types are stored without any event.
					if(session.getType() == 4){
						dealMultiChatNotification(msg);
					}else if(session.getType() == 3){
						dealSingleChatNotification(msg);
					}
				}
			}else{
				dealSingleChatNotification(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(TAG, e);
		}
		// Returns the input message whenever it passed the null check, even if an exception was
		// caught after partial work.
		return chatMsg;
	}
	private void dealSingleChatNotification(ChatMsg chatMsg){
		if(chatMsg == null){
			return;
		}
		try {
			if(chatMsg.getType() == 99){
				Body alert = chatMsg.getBody();
			    NotificationUtil.sendDynamicNotification(getInstance(), "大叔交友", alert.getContent());
			}else{
				ChatMsg msg = chatMsg;
				Body body = msg.getBody();
				// A system notification appears only while the app is in the background and the
				// sender is not the stored user; SCHAT_RECEIVED is posted either way.
				long myUserViewId = SharedPrefrenceUtil.getLong(getInstance(), "viewId",0);
				if(DeviceUtil.isBackground(getInstance())){
					if(msg.getAppUserId() != myUserViewId){
						NotificationUtil.sendDynamicNotification(getInstance(), "大叔交友", body.getContent());
					}
				}
				EventBus.getDefault().post(new AmayaEvent.SCHAT_RECEIVED(msg));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(TAG, e);
		}
	}

	private void dealMultiChatNotification(ChatMsg chatMsg){
		if(chatMsg == null){
			return;
		}
		try {
			// Unlike the single-chat path, multi-chat messages raise a notification only when they
			// are type 99.
			if(chatMsg.getType() == 99){
				Body alert = chatMsg.getBody();
				NotificationUtil.sendDynamicNotification(getInstance(), "大叔交友", alert.getContent());
			}else{
				EventBus.getDefault().post(new AmayaEvent.MCHAT_RECEIVED(chatMsg));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(TAG, e);
		}
	}

	/**
	 * 发送消息
	 */
	public static boolean sendMsg(String jsonMsg){
		boolean flag = false;
		try {
			// Success means send returned without throwing; it does not wait for delivery.
			if(webSocket != null){
				webSocket.send(jsonMsg);
				flag = true;
			}
		} catch (Exception e) {
			MyLog.w(TAG, "sendMsg error : "+ e.getMessage());
		}
		// On failure, the JSON is parsed back into a ChatMsg so a failed MESSAGE_SEND_RESULT is
		// posted and the stored chat is set to status 5.
		if(!flag){
			ChatMsg msg = JSONUtil.parse(jsonMsg, ChatMsg.class);
			if(msg != null){
			  EventBus.getDefault().post(new AmayaEvent.MESSAGE_SEND_RESULT(false, msg.getChatId()));
			  DatabaseUtils.instance().updateChatStatusAndTimeByChatId(5, null, msg.getChatId());
			}
		}
		return flag;
	}

	/**
	 * 发送ping消息
	 */
	private static void sendPing(String msg){
		try {
			// pingFlag is cleared even when there is no socket, so isWebSocketOpened stays false
			// until a later open or pong.
			pingFlag = false;
			if(webSocket != null){
			  lastPingTime = System.currentTimeMillis();
			  webSocket.ping(msg);
			}
		} catch (Exception e) {
			MyLog.w(TAG, "sendPing error : "+ e.getMessage());
		}
		MyLog.i(TAG, "sendPing sendPing ...");
	}

	public static boolean isWebSocketOpened(){
		boolean flag = false;
		try {
			// All three must hold: a socket object exists, it is open, and the last ping was
			// answered or none was sent since opening.
			if(webSocket != null && webSocket.isOpen() && pingFlag){
				MyLog.i(TAG, "isWebSocketOpened : true");
				flag = true;
			}else{
				MyLog.i(TAG, "isWebSocketOpened : false");
			}
		} catch (Exception e) {
			MyLog.e(e.getMessage(), e);
		}
		return flag;
	}

	public static void closeWebSocket(){
		MyLog.i(TAG, "closeWebSocket : "+ webSocket);
		try {
			// Every branch ends with webSocket null and pingFlag false; the string callback is
			// detached so the old socket no longer delivers frames to this service.
			if(webSocket != null && webSocket.isOpen()){
				webSocket.close();
				webSocket.setStringCallback(null);
				webSocket = null;
			}else if(webSocket != null && !webSocket.isOpen()){
				webSocket.setStringCallback(null);
				webSocket = null;
			}else{
				webSocket = null;
			}
			pingFlag = false;
		} catch (Exception e) {
			MyLog.e(e.getMessage(), e);
		}
	}

	public static void reFreshWebSocket() {
		MyLog.i(TAG, "reFreshWebSocket");
		// Reruns the same checks as a start, so it also depends on instance having been set.
		reconnectIfNotConnected();
	}

	@Override
	public void onCompleted(Exception ex, WebSocket webSocket) {
		if (ex != null) {
			ex.printStackTrace();
		} else {
			String channelId = SharedPrefrenceUtil.getString(getInstance(), "channelId", "");
			MyLog.i(TAG, "onCompleted: OPEN");
			// Any current socket is closed before the new one is stored, and pingFlag is set only
			// afterwards because closeWebSocket clears it.
			closeWebSocket();
			pingFlag = true;
			WebSocketService.webSocket = webSocket;
			WebSocketService.webSocket.setPingCallback(this);
			WebSocketService.webSocket.setPongCallback(this);
			WebSocketService.webSocket.setStringCallback(this);
			// Once the socket is ready, offline messages for the channel are pulled, and the
			// callbacks hand them and any resend work to ChatModel.
			ChatModel.instance().pullSingleChatUnLineMsg(XApplication.getContext(), channelId,
					new ChatModel.SESSION_UNLINEMSG_CALLBACK() {
						@Override
						public void dealUnlineMsg(Context context, JSONArray chatMsgs) {
							ChatModel.instance().dealUnlineMsg(context, chatMsgs);
						}

						@Override
						public void reSendMsg(Context context) {
							ChatModel.instance().reSendMsg(context);
						}
					});
		}
	}

	@Override
	public void onStringAvailable(String data) {
		try {
			MyLog.i(TAG, "onStringCallback: " + data);
			// Goes through getInstance(), so each frame is handled by the current service
			// instance.
			ChatMsg chatMsg = getInstance().saveMsgWithJson(data);
			MyLog.i(TAG, "saveMsg : " + chatMsg);
		} catch (Exception e) {
			MyLog.e(TAG, e);
		}
	}

	@Override
	public void onCompleted(Exception ex) {
		// Closing clears the shared socket; nothing reconnects here, so recovery waits for the
		// next start command or refresh.
		MyLog.w(TAG, "onClosedCallback: " + ex);
		closeWebSocket();
	}

	@Override
	public void onPingReceived(String data) {
		MyLog.i(TAG, "onPingCallback: " + data);
	}

	@Override
	public void onPongReceived(String data) {
		// After opening, only a pong marks the connection alive again.
		pingFlag = true;
		MyLog.i(TAG, "onPongCallback: " + data + ",interval (ms): " + (System.currentTimeMillis() - lastPingTime));
	}
}
