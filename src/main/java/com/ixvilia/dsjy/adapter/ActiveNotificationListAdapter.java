/*
 * Binds each notification Body to a list row. The body's fromUser text is parsed as JSON to get
 * the avatar URL and nickname, and the body's content fills the content line. Rows are inflated
 * once and rebound when reused, and the three child views are looked up again on every bind.
 */
package com.ixvilia.dsjy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.util.JSONUtil;

import java.util.List;

/**
 * 动态通知列表适配器：发起人(fromUser)的头像、昵称和通知内容
 */
public class ActiveNotificationListAdapter extends BaseAdapter {
    private Context context;
    private List<Body> dataList;

    public ActiveNotificationListAdapter(Context context, List<Body> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.active_notification_item, parent, false);
        }
        Body body = dataList.get(position);
        // A null body, or a parse that yields null, gives a null avatar URI and empty strings for
        // both texts instead of an exception.
        JSONObject fromUser = body == null ? null : JSONUtil.parseObject(body.getFromUser());
        XApplication.getImageLoader().displayImage(fromUser == null ? null : fromUser.getString("avatar"),
                (ImageView) convertView.findViewById(R.id.active_notification_avatar));
        ((TextView) convertView.findViewById(R.id.active_notification_nickname))
                .setText(fromUser == null ? "" : fromUser.getString("nickname"));
        ((TextView) convertView.findViewById(R.id.active_notification_content))
                .setText(body == null ? "" : body.getContent());
        return convertView;
    }
}
