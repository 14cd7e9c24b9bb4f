/*
 * Stores chat sessions, chat messages and user summaries in one SQLite database through a shared
 * static xUtils DbManager, whose file name comes from the stored "viewId". Most methods first call
 * checkInstance, which reopens db after clearInstance, so a cleared singleton may reopen against
 * another file. Sessions are tied to chats by chat.session_id matching session.view_id. The update
 * methods rebuild a session's preview, time and unread count from its chat rows, where status 3
 * counts as unread. Database errors are caught and printed, and callers get null, an empty list or
 * zero instead.
 */
package com.ixvilia.dsjy.util;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.AmayaModel;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.model.db.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Singleton wrapper over one xUtils DbManager. The database file is chosen per stored viewId
 * ("ixvilia_" + viewId + ".db"), so after clearInstance the next call may open a different file.
 */
public class DatabaseUtils extends AmayaModel{

	/**
	 * The single instance; while it is null, the next instance or checkInstance call builds it and
	 * opens db.
	 */
	private static DatabaseUtils databaseUtils = null;
	private static String TAG = "DatabaseUtils";
	/**
	 * Shared by every method; it is only assigned together with databaseUtils.
	 */
	private static DbManager db = null;

	private DatabaseUtils(){

	}

	/**
	 * Builds the instance and opens db only on first use; later calls return the same object
	 * without reading viewId again.
	 */
	public static DatabaseUtils instance(){
		if(null == databaseUtils){
			databaseUtils = new DatabaseUtils();
			db = x.getDb(getDBConfig());
		}
		return databaseUtils;
	}

	/**
	 * Same lazy open as instance, without returning the object; most queries call it first so they
	 * work after clearInstance.
	 */
	public static void checkInstance(){
		if(null == databaseUtils){
			databaseUtils = new DatabaseUtils();
			db = x.getDb(getDBConfig());
			MyLog.i(TAG, "instance init");
		}
	}

	/**
	 * Drops both references so the next checkInstance or instance call reads viewId again and
	 * builds a fresh config.
	 */
	public static void clearInstance(){
		try {
			databaseUtils = null;
			db = null;
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(e.getMessage(), e);
		}
	}

	/**
	 * 获取db配置
	 * @return
	 */
	private static DbManager.DaoConfig getDBConfig() {
		// With no stored viewId this is 0, no config is built and null is returned; with viewId 42
		// the file is ixvilia_42.db in the SD card base directory.
		long viewId = SharedPrefrenceUtil.getLong(XApplication.getContext(), "viewId", 0L);
		DbManager.DaoConfig dbConfig = null;
		if(viewId > 0){
			dbConfig = new DbManager.DaoConfig()
			.setDbName("ixvilia_" + viewId + ".db")
			.setDbDir(new File(SDCardUtil.getSDCardBaseDir()))
			.setDbVersion(1)
			.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
				@Override
				public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
				}
			});		
		}
		return dbConfig;
	}

	/**
	 * 根据消息类型查询所有对话
	 * @param type
	 * @return
	 */
	public List<Session> selectSessionListByType(int[] type){
		List<Session> sessionList = null;
		try {
			// Any non-null array, even an empty one, reaches the query; a null array yields an
			// empty list.
			if(null != type && type.length >= 0){
				checkInstance();
				// Passing true to orderBy sorts descending, so the newest session comes first;
				// last_message_time holds "yyyy-MM-dd HH:mm:ss" text, so text order matches time
				// order.
				sessionList =  db.selector(Session.class).where("type", "in", type).orderBy("last_message_time",true).findAll();
			}else{
				// The empty list from Collections is immutable, so callers cannot add to it.
				sessionList = Collections.emptyList();
			}
		} catch (DbException e) {
			e.printStackTrace();
			sessionList = Collections.emptyList();
		}
		return sessionList;
	}

	/**
	 * 清除对话未读，根据对话id
	 * @param sessionId
	 */
	public void clearUnreadBySessionId(String sessionId) {
		// The session is matched by view_id, and its chats by session_id holding the same string.
		checkInstance();
		try {
			Session session = db.selector(Session.class).where("view_id", "=", sessionId).findFirst();
			if(session != null){
				session.setUnread_count(0);
				db.update(session);
				// Moving status 3 rows to 4 keeps the count at zero when a later update recounts
				// unread chats from the chat table.
				SqlInfo sqlInfo = new SqlInfo("update chat set status = 4 where status = 3 and session_id = ?");
				sqlInfo.addBindArg(new KeyValue("session_id", sessionId));
				db.execNonQuery(sqlInfo);
				MyLog.i(TAG, "clearUnreadBySessionId sessionId : " + sessionId + ",sessionTitle : " +session.getTitle());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 根据对话ID更新对话于数据库最新聊天记录
	 * @param sessionViewId
	 */
	public Session updateSessionToLatestInfoBySessionViewId(String sessionViewId){
		// Returns the session unchanged when it has no stored chats, and null when no session
		// matches.
		checkInstance();
		Session session = null;
		try {
			session =  db.selector(Session.class).where("view_id", "=", sessionViewId).findFirst();
			if(session == null){
				MyLog.i(TAG, "updateSessionToLatestInfoBySessionViewId session == null");
				return session;
			}
			Chat latestChat =  instance().getLatestChatBySessionId(session.getView_id());
			if(latestChat == null){
				MyLog.i(TAG, "updateSessionToLatestInfoBySessionViewId latestChat == null");
				return session;
			}
			// If the body parses to null, the session is returned without being written.
			Body body = JSON.parseObject(latestChat.getBody(), Body.class);
			if(body != null){
				// Type 1 shows the body text, type 2 a fixed image marker, and any other type an
				// empty preview.
				if(latestChat.getType() == 1){
					session.setLast_message(body.getContent());
				}else if(latestChat.getType() == 2){

					session.setLast_message("[图片]");
				}else{
					session.setLast_message("");
				}
				// Chat time is stored in seconds, so 60 becomes 60000 ms before DateUtil formats
				// it as yyyy-MM-dd HH:mm:ss.
				long msgTime = latestChat.getTime() * 1000L;
				session.setLast_message_time(DateUtil.format(msgTime));
				// Counts status 3 rows in the chat table rather than trusting the stored
				// unread_count.
				int count = instance().getUnReadChatCountBySessionIdFromChat(sessionViewId);
				session.setUnread_count(count);
				db.update(session);
				MyLog.i(TAG, "updateSessionToLatestInfoBySessionViewId success ,latestChat is :" + latestChat);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(e.getMessage(), e);
		}
		return session;
	}

	/**
	 * 根据对话ID修改对话为指定最后聊天记录
	 * @param sessionViewId
	 */
	public Session updateLastMsgBySessionId(String sessionViewId){
		// Here a missing session or chat makes the calls below throw, and the catch logs it; the
		// result is then null or the session as read.
		checkInstance();
		Session session = null;
		try {
			session =  db.selector(Session.class).where("view_id", "=", sessionViewId).findFirst();
			Chat latestChat =  instance().getLatestChatBySessionId(session.getView_id());
			// Type 3 gets its own marker; any other type keeps the previous last_message but still
			// updates the time and count.
			if(latestChat.getType() == 1){
				session.setLast_message(JSONUtil.parse(latestChat.getBody(), Body.class).getContent());
			}else if(latestChat.getType() == 2){
				session.setLast_message("[图片]");
			}else if(latestChat.getType() == 3){
				session.setLast_message("[官方推送]");
			}//TODO 拓展其他数据类型
			session.setLast_message_time(DateUtil.format(latestChat.getTime() * 1000L));
			int count = instance().getUnReadChatCountBySessionIdFromChat(sessionViewId);
			session.setUnread_count(count);
			db.update(session);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(e.getMessage(), e);
		}
		return session;
	}
	
	/**
	 * 根据对话ID删除对话
	 * @param sessionViewId
	 */
	public void deleteSessionBySessionViewId(String sessionViewId) {
		checkInstance();
		try {
			// The session row goes first, then its chats; if the first delete throws, the chats
			// are left in place.
			db.delete(Session.class, WhereBuilder.b("view_id", "=" ,sessionViewId));
			instance().deleteChat(sessionViewId);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据消息类型获取当前未读消息总和
	 * @return
	 */
	public Integer getTotalUnReadChatCountByType(int[] type) {
		// Sums the stored unread_count of each matching session, so a session that was not
		// recounted contributes its saved value.
		checkInstance();
		int totalCount = 0;
		try {
			List<Session> sessions = selectSessionListByType(type);
			if(sessions != null && sessions.size() > 0){
				for (Session session : sessions) {
					totalCount += session.getUnread_count();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e(TAG, e);
		}
		return totalCount;
	}

	/**
	 * 根据对话ID,类型对应的未读消息数量
	 * @param sessionId
	 * @return
	 */
	public Integer getUnReadChatCountBySessionIdFromChat(String sessionId) {
		checkInstance();
		Integer count = null;
		try {
			// count(1) returns exactly one row, so the loop reads it once; a null cursor or an
			// exception gives 0.
			String sql = "select count(1) count from chat where session_id = ? and status = 3 limit 1";
			SqlInfo sqlInfo = new SqlInfo(sql);
			sqlInfo.addBindArg(new KeyValue("session_id", sessionId));

			Cursor dbCursor = db.execQuery(sqlInfo);
			if(dbCursor != null){
				while (dbCursor.moveToNext()) {
					count = dbCursor.getInt(0);
				}
				dbCursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return (count!=null?count.intValue():0);//消除异常返回零
	}

	/**
	 * 根据时间和状态获取聊天记录
	 * @param status 消息状态
	 * @param timeStart
	 * @param timeEnd
	 * @return
	 */
	public List<Chat> getChatByTimeAndStatus(int timeStart,int timeEnd,int status){
		checkInstance();
		List<Chat> chatList = null;
		try {
			// Both time bounds are inclusive and in seconds, the unit Chat.time is stored in.
			chatList = db.selector(Chat.class).where("status","=",status).and("time",">=",timeStart).and("time","<=",timeEnd).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(chatList == null){
			chatList = new ArrayList<Chat>(0);
		}
		return chatList;
	}

	/**
	 * 保存或更新对话
	 * @param session
	 */
	public Session saveSession(Session session) {
		checkInstance();
		try {
			// A match on view_id means update; copying its primary key makes saveOrUpdate
			// overwrite that row instead of inserting.
			Session sessionInDB = instance().getSessionBySessionViewId(session.getView_id());
			if(sessionInDB != null){
				session.setId(sessionInDB.getId());
				// Keeps the later time: with 12:05 stored and 12:00 incoming, 12:05 is kept. If
				// either string fails to parse, the incoming time wins.
				Date updateTime = DateUtil.parsetDate(session.getLast_message_time(), "yyyy-MM-dd HH:mm:ss");
				Date oldTime = DateUtil.parsetDate(sessionInDB.getLast_message_time(), "yyyy-MM-dd HH:mm:ss");
				if(updateTime != null && oldTime != null){
					if(oldTime.after(updateTime)){
						session.setLast_message_time(sessionInDB.getLast_message_time());
					}
				}
				
				//保留原extension，只更新其中的notice
				JSONObject extend = JSONUtil.parseObject(sessionInDB.getExtension());
				// The stored JSON wins except for "notice"; if the stored value does not parse or
				// the incoming one is empty, the incoming extension is written as given.
				if(extend!=null && StringUtil.isNotEmpty(session.getExtension())){
					JSONObject newExtend = JSONUtil.parseObject(session.getExtension());
					if(newExtend!=null){
						extend.put("notice", newExtend.getString("notice"));
					}
					session.setExtension(JSONUtil.toJSONString(extend));
				}
				
				db.saveOrUpdate(session);
				MyLog.i(TAG, "saveSession is exists : " + sessionInDB.getTitle());
			}else{
				// saveBindingId writes the generated id back into session, so the returned object
				// carries it.
				db.saveBindingId(session);
				MyLog.i(TAG, "saveSession is not exists : " + session.getTitle());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return session;
	}

	/**
	 * 查询所有聊天记录，最大为100条，靠前
	 * @return
	 */
	public List<Chat> selectChatList(String sessionId){
		// First page: up to 100 chats, highest id first.
		return instance().selectChatsBySessionIdAndSortedByColumn(sessionId, "id", true,0, 100);
	}

	/**
	 * 分页查询lastMsg之后的聊天记录，查询最多10条，之后的用最终可用id的偏移量来作为查询
	 * @param chatId
	 * @return
	 */
	public List<Chat> selectChatList(String sessionId,String chatId) {
		checkInstance();
		int offset = 0;
		// An empty chatId means the first page at offset 0; an unknown chatId returns an empty
		// list.
		if(StringUtil.isNotEmpty(chatId)){
			Chat chat = selectChatByChatId(chatId);
			if(null == chat){
				return Collections.EMPTY_LIST;
			}else{
				// Offset is the number of this session's chats with id >= the given chat's id.
				// With ids 10 to 1 and chat id 7 it is 4, so the next page starts at 6.
				offset = selectOffsetCountFromChat(sessionId,chat.getId());
			}
		}
		return instance().selectChatsBySessionIdAndSortedByColumn(sessionId, "id", true, offset, 10);
	}

	/**
	 * 更加会话ID查询存入数据库的ID，偏移量
	 * @param sessionId
	 * @return
	 */
	private int selectOffsetCountFromChat(String sessionId,int chatIdInDB){
		checkInstance();
		Integer count = null;
		try {
			// The int id is written into the SQL text, while the session id is bound as an
			// argument.
			String sql = "select count(1) count from chat where id >= "+ chatIdInDB + " and session_id = ? limit 1";
			SqlInfo sqlInfo = new SqlInfo(sql);
			sqlInfo.addBindArg(new KeyValue("session_id", sessionId));
			Cursor dbCursor = db.execQuery(sqlInfo);
			if(dbCursor != null){
				while (dbCursor.moveToNext()) {
					count = dbCursor.getInt(0);
				}
				dbCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (count!=null?count.intValue():0);//消除异常返回零
	}

	/**
	 * 根据chatId查询聊天记录
	 * @param chatId
	 * @return
	 */
	private Chat selectChatByChatId(String chatId) {
		checkInstance();
		Chat chat = null;
		try {
			chat = db.selector(Chat.class).where("chat_id", "=", chatId).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chat;
	}

	/**
	 * 根据某一列排序查询聊天记录
	 * @param column
	 * @return
	 */
	public List<Chat> selectChatsBySessionIdAndSortedByColumn(String sessionId ,String column, boolean sorted, int offset, int limit) {
		checkInstance();
		List<Chat> chatList = null;
		try {
			// true sorts descending; limit and offset then select the page.
			chatList = db.selector(Chat.class).where("session_id","=",sessionId).orderBy(column, sorted).limit(limit).offset(offset).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(chatList == null){
			chatList = new ArrayList<Chat>(0);
		}
		return chatList;
	}

	/**
	 * 保存或更新聊天记录
	 * @param chat
	 */
	public Chat saveChat(Chat chat){
		checkInstance();
		// A null chat returns null without a query.
		if(chat == null)
			return chat;
		String chatId = chat.getChat_id();
		try {
			// chat_id identifies a message; copying the existing primary key makes saveOrUpdate
			// overwrite that row.
			Chat chatInDB = db.selector(Chat.class).where("chat_id","=",chatId).findFirst();
			if(chatInDB != null){
				chat.setId(chatInDB.getId());
				db.saveOrUpdate(chat);
				MyLog.i(TAG, "save chat and chat exists: " + chat.getBody());
			}else{
				db.saveBindingId(chat);
				MyLog.i(TAG, "save chat and chat unexists: " + chat.getBody());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chat;
	}

	/**
	 * 清除所有聊天记录与对话
	 */
	public void delectAll(){
		// Uses db without checkInstance, so an earlier call must have opened it; chats are removed
		// before sessions.
		try {
			db.delete(Chat.class);
			db.delete(Session.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除对应会话的聊天记录
	 * @param sessionViewId
	 */
	public void deleteChat(String sessionViewId) {
		checkInstance();
		try {
			db.delete(Chat.class, WhereBuilder.b("session_id", "=" ,sessionViewId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改消息状态
	 * @param status
	 * @param time
	 * @param chatId
	 */
	public void updateChatStatusAndTimeByChatId(int status ,Long time,String chatId) {
		try {
			checkInstance();
			Chat chat = db.selector(Chat.class).where("chat_id", "=", chatId).findFirst();
			if(chat != null){
				chat.setStatus(status);
				if(time != null){
					// Milliseconds are stored as whole seconds, so 1500 ms becomes 1.
					chat.setTime((int)(time/1000));
				}
				db.update(chat);
				MyLog.i(TAG, "updateChatStatusByChatId status : " + status);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据对话 ID 查找最近一条消息
	 * @param sessionId
	 * @return
	 */
	public Chat getLatestChatBySessionId(String sessionId) {
		Chat chat = null;
		try {
			checkInstance();
			// The latest chat is the one with the largest id, not the largest time value.
			chat = db.selector(Chat.class).where("session_id","=",sessionId).orderBy("id",true).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return chat;
	}

	/**
	 * 根据userId，查询对应的session
	 * @param userId
	 * @return
	 */
	public Session getSessionByUserViewId(Long userId){
		Session session = null;
		try {
			checkInstance();
			// Matches target_view_id, while the other session lookups match view_id.
			session = db.selector(Session.class).where("target_view_id", "=", userId).findFirst();
			MyLog.i(TAG, "getSessionByUserViewId : " + session + ",userId : " + userId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return session;
	}

	/**
	 * 根据对话ID，查询对应的session
	 * @param sessionViewId
	 * @return
	 */
	public Session getSessionBySessionViewId(String sessionViewId){
		Session session = null;
		try {
			checkInstance();
			session = db.selector(Session.class).where("view_id", "=", sessionViewId).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return session;
	}


	/**
	 * 根据session类型获取对应最近的对话
	 * @param type
	 * @return
	 */
	public Session getLatestSessionByType(int type){
		Session session = null;
		try {
			checkInstance();
			// Returns the session of this type with the highest id.
			session =  db.selector(Session.class).where("type", "=", type).orderBy("id",true).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return session;
	}

	/**
	 * 获取用户摘要
	 * @param userViewId
	 * @return
	 */
	public UserBrief getUserByViewId(long userViewId) {
		UserBrief userBrief = null;
		try {
			checkInstance();
			UserBean userBean = db.selector(UserBean.class).where("view_id", "=", userViewId).findFirst();
			if(userBean != null){
				// The summary is kept as JSON in the extend column and parsed back here.
				userBrief = JSONUtil.parse(userBean.getExtend(), UserBrief.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userBrief;
	}
	
	/**
	 * 保存或更新用户
	 * @param userViewId
	 * @param userBrief
	 */
	public void saveUser(long userViewId,UserBrief userBrief) {
		// A null summary is ignored and nothing is written.
		if(null == userBrief)
			return;
		try {
			checkInstance();
			UserBean userBean = db.selector(UserBean.class).where("view_id", "=", userViewId).findFirst();
			if(userBean != null){
				userBean.setExtend(JSONUtil.toJSONString(userBrief));
				db.saveOrUpdate(userBean);
			}else{
				userBean = new UserBean();
				// The new row takes its view_id from userBrief, while the lookup above used the
				// userViewId argument.
				userBean.setViewId(userBrief.getViewId());
				userBean.setExtend(JSONUtil.toJSONString(userBrief));
				db.save(userBean);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	

}
