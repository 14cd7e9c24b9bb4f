/*
 * Shows the notification messages of one chat session as a list and keeps the session record's
 * display data current. init reads the session id from the intent and parses each stored chat body
 * from JSON into a Body. It also asks MyModel for the user brief of the session's target; the
 * reply arrives as a MY_USER_BRIEF event, which updates and saves the session. EventBus
 * registration starts in init and lasts until onDestroy. Unread counts are cleared in onStart and
 * onStop, and the clear button empties both the list on screen and the stored chats.
 */
package com.ixvilia.dsjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.adapter.ActiveNotificationListAdapter;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.JSONUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveNotificationsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private List<Chat> chats;
    private String sessionId;
    private ActiveNotificationListAdapter adapter;
    private List<Body> dataList;
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_active_notifications);
        listView =(ListView)findViewById(R.id.active_notification_list);
        Button btnRight = getButtonRight();
        setTitle("动态通知");
        btnRight.setText("清空");
        btnRight.setOnClickListener(this);
        init();
    }

    public void init(){
        // Registered before getUserBrief is requested, so the reply event can reach this screen.
        EventBus.getDefault().register(this);
        sessionId =getIntent().getStringExtra("sessionId");
        chats= DatabaseUtils.instance().selectChatsBySessionIdAndSortedByColumn
                (sessionId, "id",true,0,100);
        // dataList holds one Body per chat in the same order, so an adapter position indexes it
        // directly.
        dataList = new ArrayList<>(chats.size());
        for (int i=0;i<chats.size();i++) {
            String bodyStr = chats.get(i).getBody();
            Body body=JSON.parseObject(bodyStr,Body.class);
            dataList.add(body);
        }
        adapter=new ActiveNotificationListAdapter(this,dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        session= DatabaseUtils.instance().getSessionBySessionViewId(sessionId);
        // With no stored session, no user brief is requested and the event handler below changes
        // nothing.
        if (session!=null){
            MyModel.instance().getUserBrief(session.getTarget_view_id());
        }
    }
    public void unload(){
        EventBus.getDefault().unregister(this);
    }
    public void onEventMainThread(AmayaEvent.MY_USER_BRIEF userBriefEvent) {
        final UserBrief userBrief = userBriefEvent.userBrief;
        if (userBrief != null && session != null) {
            session.setAvatar(userBrief.getAvatar());
            session.setTitle(userBrief.getNickname());
            // The existing extension JSON is kept, and these three keys are added or overwritten
            // as strings, so VIP level 3 is stored as "3". A null map from parsing starts a fresh
            // one.
            Map<String, String> extension = JSONUtil.parse(session.getExtension(), Map.class);
            if (extension == null) {
                extension = new HashMap<>(4);
            }
            extension.put("extension_vip_level", String.valueOf(userBrief.getVipLevel()));
            extension.put("extension_gender", String.valueOf(userBrief.getGender()));
            extension.put("extension_level", String.valueOf(userBrief.getLevel()));
            session.setExtension(JSONUtil.toJSONString(extension));
            DatabaseUtils.instance().saveSession(session);

        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Clears the unread count each time the screen comes to the front, using the id from the
        // intent.
        DatabaseUtils.instance().clearUnreadBySessionId(sessionId);
    }

    /**
     * 退出界面的时候清空未读数字
     */
    @Override
    protected void onStop() {
        super.onStop();
        //如果有会话,那么在退出的时候清空未读数字
        if (session != null) {
            DatabaseUtils.instance().clearUnreadBySessionId(session.getView_id());
        }
        // Posted even when no session was found, so listeners refresh after every stop.
        EventBus.getDefault().post(new AmayaEvent.SSESSION_CHANGED(null));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unload();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title's right button clears the list on screen, deletes the session's chats and
            // its unread count from the database, and posts RefreshList so other lists reload.
            // BaseActivity sees the click first.
            case R.id.base_title_text_right:
                dataList.clear();
                adapter.notifyDataSetChanged();
                DatabaseUtils.instance().deleteChat(sessionId);
                DatabaseUtils.instance().clearUnreadBySessionId(sessionId);
                EventBus.getDefault().post(new AmayaEvent.RefreshList(true));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // fromUser is a JSON string. fastjson's getLongValue gives 0 when viewId is absent, and
        // when parsing yields null no screen opens.
        String fromUser=dataList.get(position).getFromUser();
        JSONObject jsonObject= JSON.parseObject(fromUser);
        if(jsonObject!=null){
           long viewid=jsonObject.getLongValue("viewId");
            Intent intent=new Intent(this,PersonInfoActivity.class);
            intent.putExtra("viewId",viewid);
            startActivity(intent);
        }
    }
}
