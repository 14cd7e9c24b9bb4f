/*
 * Lists the current user's blacklisted users and lets one be removed through a dialog. onCreate
 * asks MyModel for the list by the current user's viewId. The GetBlackList event delivers the list
 * on the main thread, where the adapter and the click listener are attached. EventBus registration
 * lasts until onDestroy.
 */
package com.ixvilia.dsjy.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.adapter.BlackListAdapter;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BlackActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayList<User> black;
    private AlertDialog myDialog;
    private BlackListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("黑名单");
        hideButtonRight();
        setContentLayout(R.layout.activity_black);
        listView = (ListView) findViewById(R.id.black_list_view);
        MyModel.instance().getBlackList(XApplication.getUser_2().getViewId());
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(AmayaEvent.GetBlackList event) {
        // The event's map must hold an ArrayList<User> under the key "black"; the cast is
        // unchecked.
        black = (ArrayList<User>) event.map.get("black");
        adapter = new BlackListAdapter(this, black);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, final long id) {
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        // The content view is set after show(), so it replaces the dialog's default layout.
        myDialog.getWindow().setContentView(R.layout.dialog_delete);
        TextView removeText = (TextView) myDialog.getWindow().findViewById(R.id.dialog_delete);
        removeText.setText("从黑名单中移除");
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's row id to the model, then removes the row locally without
                // waiting for the server's answer.
                MyModel.instance().DeleteBlack(id);
                black.remove(position);
                adapter.notifyDataSetChanged();
                myDialog.dismiss();
            }
        });
    }
}
