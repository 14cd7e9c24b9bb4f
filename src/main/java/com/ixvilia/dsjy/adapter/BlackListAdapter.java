/*
 * Lists blocked users with avatar and nickname. Each row binds the User at its position, sending
 * the avatar URL to the shared image loader. Inflated rows are reused when the list passes one
 * back.
 */
package com.ixvilia.dsjy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.BlackActivity;
import com.ixvilia.dsjy.model.beans.User;

import java.util.List;

/**
 * 黑名单列表。行 id 是被拉黑用户的 viewId，BlackActivity 用它取消拉黑。
 */
public class BlackListAdapter extends BaseAdapter {
    private BlackActivity context;
    private List<User> list;

    /**
     * The context is typed as BlackActivity, but here it is only used to inflate rows.
     */
    public BlackListAdapter(BlackActivity context, List<User> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the viewId widened to long, so two entries for the same user would share an
        // id.
        return list.get(position).getViewId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.black_item, parent, false);
        }
        User user = list.get(position);
        XApplication.getImageLoader().displayImage(user.getAvatar(), (ImageView) convertView.findViewById(R.id.black_item_avatar));
        ((TextView) convertView.findViewById(R.id.black_item_nickname)).setText(user.getNickname());
        return convertView;
    }
}
