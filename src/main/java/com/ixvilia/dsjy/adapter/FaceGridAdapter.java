/*
 * Feeds a grid of face images from drawable resource ids. Each cell is built in code rather than
 * from a layout.
 */
package com.ixvilia.dsjy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情网格适配器，每格一个指定高度的表情图片
 */
public class FaceGridAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> faces;
    private int height;

    public FaceGridAdapter(Context context, List<Integer> faces, int height) {
        this.context = context;
        this.faces = faces;
        this.height = height;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is already an ImageView with its size and scale type set, so only the
        // image resource changes.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Cells fill the column width and take the fixed height given to the constructor.
            // CENTER_INSIDE shrinks larger faces to fit without cropping.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageView.setImageResource(faces.get(position));
        return imageView;
    }
}
