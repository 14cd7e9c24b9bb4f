/*
 * Shows one page of faces in a grid. It reads the face drawable ids and the available height from
 * the arguments, may append a delete icon, and sizes the items so three rows fill the height. Item
 * clicks are turned into FaceClickEvent posts on the default EventBus, which are handled
 * elsewhere.
 */
package com.ixvilia.dsjy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.adapter.FaceGridAdapter;
import com.ixvilia.dsjy.model.FaceClickEvent;
import com.ixvilia.dsjy.util.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FaceFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView faceGrid;
    private List<Integer> faces;
    private int height;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A copy, so that the delete icon added below never goes into the arguments' list.
        faces = new ArrayList<>(getArguments().getIntegerArrayList("face"));
        height = getArguments().getInt("height");
        View viewGroup = inflater.inflate(R.layout.fragment_face,container,false);
        faceGrid = (GridView) viewGroup.findViewById(R.id.face_grid_view);

        // The delete icon is added only when the page has at most 20 faces. With 20 faces it lands
        // at position 20, making 21 items; with 5 faces it sits at position 5; a page of 21 or
        // more gets none.
        if (faces.size() <= 20) {
            faces.add(R.mipmap.delete_emoticon);
        }
        // Three rows share the height left after subtracting 80dp. Example: height 600 and dip2px
        // giving 160 yields (600 - 160) / 3 = 146, with integer division dropping the fraction.
        int itemHeight = (height - DisplayUtil.dip2px(getActivity(), 80)) / 3;
        faceGrid.setAdapter(new FaceGridAdapter(getActivity(), faces,itemHeight));
        faceGrid.setOnItemClickListener(this);
        return viewGroup;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions below 20 post the face's resource id as text. The delete icon, and position 20
        // and above, post "100".
        if (position<20 && faces.get(position) != R.mipmap.delete_emoticon){
            EventBus.getDefault().post(new FaceClickEvent(faces.get(position).toString()));
        }else {
            EventBus.getDefault().post(new FaceClickEvent("100"));
        }
    }
}
