/*
 * Fills another user's album grid from photo maps read for photoId and url. When there are no
 * photos, it shows a single invitation cell instead. Every cell sends its clicks to
 * PersonInfoActivity, which reads the tag to decide what was tapped.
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
import com.ixvilia.dsjy.activity.PersonInfoActivity;

import java.util.List;
import java.util.Map;

/**
 * 他人相册。每格以 photoId 为 tag；相册为空时只有一格“邀请”，tag 为 -2。
 * type "3" 的私密照，url 本身就是模糊图。
 */
public class PersonAlbumsAdapter extends BaseAdapter {
    private PersonInfoActivity context;
    private List<Map<String, String>> list;

    public PersonAlbumsAdapter(PersonInfoActivity context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // An empty list still yields one cell so the invitation can show, while 4 photos give
        // exactly 4 cells.
        return list.isEmpty() ? 1 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The invitation cell has no data item.
        return list.isEmpty() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.album_item_image);
        TextView text = (TextView) convertView.findViewById(R.id.album_item_text);
        convertView.setOnClickListener(context);
        // The branch tests whether the list is empty rather than the position, since the
        // invitation is then the only cell.
        if (list.isEmpty()) {
            // An Integer tag here and a String photoId below, so the listener must tell them apart
            // by type.
            convertView.setTag(-2);
            // A null URI, so no photo URL is loaded into the invitation cell.
            XApplication.getImageLoader().displayImage(null, image);
            text.setText("邀请TA上传照片");
            text.setVisibility(View.VISIBLE);
        } else {
            Map<String, String> photo = list.get(position);
            convertView.setTag(photo.get("photoId"));
            XApplication.getImageLoader().displayImage(photo.get("url"), image);
            text.setVisibility(View.GONE);
        }
        return convertView;
    }
}
