/*
 * Shows one image, loaded through the application's image loader from the "url" argument. A tap on
 * it posts a ClosePic event on the default EventBus, so whatever subscribes can close the viewer.
 */
package com.ixvilia.dsjy.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.AmayaEvent;

import de.greenrobot.event.EventBus;

public class BigImageFragment extends Fragment implements View.OnClickListener{
    private View inflate;
    private ImageView imageView;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_big_image, container, false);
        imageView = (ImageView) inflate.findViewById(R.id.big_image);
        // Expects an arguments bundle with a "url" string set before the fragment is shown.
        XApplication.getImageLoader().displayImage(getArguments().getString("url"), imageView);
        imageView.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onClick(View view) {
        // The event carries an empty string; only its type tells subscribers to close the picture.
        EventBus.getDefault().post(new AmayaEvent.ClosePic(""));
    }
}
