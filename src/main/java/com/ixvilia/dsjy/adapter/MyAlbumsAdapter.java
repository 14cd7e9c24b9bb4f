/*
 * Fills the user's own album grid. There is one cell per photo map, read for its photoId and url,
 * followed by two fixed action cells. Every cell, photo or action, sends its clicks to MyFragment,
 * which tells them apart by the tag.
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
import com.ixvilia.dsjy.fragments.MyFragment;

import java.util.List;
import java.util.Map;

/**
 * 我的相册。照片以 photoId 为 tag，其后是“添加照片”格（tag -1）和“拍自拍照”格（tag -3），
 * 点击都交给 MyFragment。
 */
public class MyAlbumsAdapter extends BaseAdapter {
    private MyFragment fragment;
    private List<Map<String, String>> dataList;

    public MyAlbumsAdapter(MyFragment fragment, List<Map<String, String>> dataList) {
        this.fragment = fragment;
        this.dataList = dataList;
    }

    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // Always two more than the photos. With 3 photos there are 5 cells, and positions 3 and 4
        // are the add and selfie cells.
        return dataList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // The two action cells have no data item and return null.
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.album_item_image);
        TextView text = (TextView) convertView.findViewById(R.id.album_item_text);
        // Set on every bind, and the tag is replaced below on every bind too, so a recycled cell
        // never carries its old target.
        convertView.setOnClickListener(fragment);
        if (position < dataList.size()) {
            Map<String, String> photo = dataList.get(position);
            // Photo tags are the photoId String while action tags are Integer, so the listener
            // must handle both types.
            convertView.setTag(photo.get("photoId"));
            XApplication.getImageLoader().displayImage(photo.get("url"), image);
            text.setVisibility(View.GONE);
        } else {
            boolean add = position == dataList.size();
            convertView.setTag(add ? -1 : -3);
            // A null URI, so no photo URL is loaded into the action cells.
            XApplication.getImageLoader().displayImage(null, image);
            text.setText(add ? "添加照片" : "拍自拍照");
            text.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
