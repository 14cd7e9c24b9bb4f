/*
 * Shows the group chat sessions stored locally as a list, then fetches the list from the server
 * through ChatModel and writes each returned session back to the local database. The sessions
 * field and the adapter hold the same list, so a tapped row position picks the session drawn in
 * that row. EventBus events about created or changed group sessions, received messages or a list
 * refresh all re-read the database through refresh(). Event registration happens in initOther()
 * and is undone in unLoad().
 */
package com.ixvilia.dsjy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.activity.MultiChatActivity;
import com.ixvilia.dsjy.adapter.MultiSessionListAdapter;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.ChatModel;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.util.CollectionUtils;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MultiSessionFragment extends BaseNewFragment implements AdapterView.OnItemClickListener {


    private ListView                   listView;
    private MultiSessionListAdapter    adapter;
    /**
     * Kept in step with the adapter's list on every update, because onItemClick indexes into it by
     * row position.
     */
    private List<Session>              sessions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_multisession);
        // Looked up before initSubView() and initOther() run, since initOther() sets the list's
        // click listener and adapter.
        listView = (ListView) rootView.findViewById(R.id.multisession_list);
        initSubView();
        initOther();
        return rootView;
    }


    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle("群聊");
    }


    @Override
    protected void initOther() {
        super.initOther();
        EventBus.getDefault().register(this);
        listView.setOnItemClickListener(this);
        // Cached group sessions are read first, and whether the result is empty decides which
        // fetch path follows.
        sessions = DatabaseUtils.instance().selectSessionListByType(Session.SESSION_TYPE_CHAT_GROUPS);

        // 本地没有，需要去加载
        if (CollectionUtils.isEmpty(sessions)) {
            // With nothing cached, a loading dialog stays up until the first server list arrives
            // and has been saved.
            DialogUtil.showLodingView(getContext(), "获取中...");
            ChatModel.instance().fetchMultiSessionList(new ChatModel.SESSION_MULTI_LIST_FETCH_CALLBACK() {
                @Override
                public void success(List<Session> list) {
                    sessions = list;
                    for (Session session : list) {
                        DatabaseUtils.instance().saveSession(session);
                    }
                    adapter.setList(sessions);
                    adapter.notifyDataSetChanged();
                    DialogUtil.dismissLodingView();
                }
            });
        } else {//后台加载数据
            // With a cache, the cached list shows at once and is replaced without a dialog when
            // the server list arrives.
            ChatModel.instance().fetchMultiSessionList(new ChatModel.SESSION_MULTI_LIST_FETCH_CALLBACK() {
                @Override
                public void success(List<Session> resultData) {
                    sessions = resultData;
                    adapter.setList(sessions);
                    adapter.notifyDataSetChanged();
                    //存储本地
                    for (Session session : resultData) {
                        DatabaseUtils.instance().saveSession(session);
                    }
                }
            });
        }
        // Built from whatever sessions holds at this moment; the callbacks above later swap in the
        // server list through setList().
        adapter = new MultiSessionListAdapter(getActivity(), sessions);
        listView.setAdapter(adapter);
    }


    @Override
    protected void unLoad() {
        super.unLoad();
        EventBus.getDefault().unregister(this);
    }

    private void refresh() {
        // Re-reads the whole list from the database instead of patching it, and resets the field
        // and the adapter together so taps stay aligned with rows.
        sessions = DatabaseUtils.instance().selectSessionListByType(Session.SESSION_TYPE_CHAT_GROUPS);
        adapter.setList(sessions);
        adapter.notifyDataSetChanged();
    }

    /**
     * These four handlers do the same full refresh and differ only in which event triggers it.
     */
    public void onEventMainThread(AmayaEvent.MSESSION_CREATED sessionCreateEvent) {
        refresh();
    }

    public void onEventMainThread(AmayaEvent.MSESSION_CHANGED chageSessionEvent) {
        refresh();
    }

    public void onEventMainThread(AmayaEvent.MCHAT_RECEIVED receiveMessageEvent) {
        refresh();
    }

    public void onEventMainThread(AmayaEvent.RefreshList refresh) {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Session session = sessions.get(position);
        // A session type of -1 is not opened; it only shows a toast saying the feature opens in
        // the next version.
        if (-1 == session.getType()) {
            Toast.makeText(getActivity(), "下一版本开放", Toast.LENGTH_SHORT).show();
        } else {
            Intent chatIn = new Intent(getActivity(), MultiChatActivity.class);
            // The chat screen receives the session's view id under the key sessionViewId.
            chatIn.putExtra("sessionViewId", session.getView_id());
            startActivity(chatIn);
        }
    }
}
