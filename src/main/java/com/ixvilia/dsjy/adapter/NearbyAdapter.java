/*
 * Binds nearby users to grid cells showing avatar, nickname and a line with age and distance. The
 * list reference can be replaced through setList without copying. Rows are recycled through
 * convertView and fully rebound on each call.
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
import com.ixvilia.dsjy.fragments.NearbyFragment;
import com.ixvilia.dsjy.model.beans.User;
import com.ixvilia.dsjy.util.StringUtil;

import java.util.List;

/**
 * 附近的人 网格。头像以位置为 tag，点击交给 NearbyFragment。
 */
public class NearbyAdapter extends BaseAdapter {
    private NearbyFragment fragment;
    private List<User> list;

    public NearbyAdapter(NearbyFragment fragment, List<User> list) {
        this.fragment = fragment;
        this.list = list;
    }

    public void setList(List<User> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_item, parent, false);
        }
        User user = list.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.nearby_item_avatar);
        avatar.setOnClickListener(fragment);
        // The tag is a position in this adapter's current list, so it only matches users while
        // that list is in place. After setList, the same position can point at another user.
        avatar.setTag(position);
        XApplication.getImageLoader().displayImage(user.getAvatar(), avatar);
        ((TextView) convertView.findViewById(R.id.nearby_item_nickname)).setText(user.getNickname());
        // Example: age 30 and distance "2.5" give "30岁  2.5km". An empty distance gives just
        // "30岁".
        String distance = StringUtil.isEmpty(user.getDistance()) ? "" : "  " + user.getDistance() + "km";
        ((TextView) convertView.findViewById(R.id.nearby_item_info)).setText(user.getAge() + "岁" + distance);
        return convertView;
    }
}
