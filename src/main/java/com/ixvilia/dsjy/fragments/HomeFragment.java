/*
 * Hosts the nearby-people page under a title bar whose right text button opens a two-step filter.
 * initSubView sets the title, makes this fragment the button's listener and puts a NearbyFragment
 * into home_container. A click then asks for gender and then distance. Only after both choices are
 * made are they saved to shared preferences and MAIN_FILTER_CLICK posted.
 */
package com.ixvilia.dsjy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * 首页：附近的人，带筛选（性别、距离）
 */
public class HomeFragment extends BaseNewFragment {

    /**当前选中的子页面，附近的人为 FRAGMENT_PERSON**/
    public static String FRAGMENT_CHECKED = "FRAGMENT_PERSON";

    /**筛选的性别：不限/男/女 对应 0/1/2**/
    private static final List<String> GENDERS = Arrays.asList("不限", "男", "女");
    /**筛选的距离，序号即 my_like_person_distance 的值**/
    private static final List<String> DISTANCES = Arrays.asList("不限", "1公里以内", "5公里以内", "10公里以内", "50公里以内");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The content layout is set before initSubView, which places the child fragment into
        // home_container.
        setContentLayout(R.layout.fragment_home);
        initSubView();
        return rootView;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle("附近的人");
        setTextButtonRight("筛选", this);
        getChildFragmentManager().beginTransaction().replace(R.id.home_container, new NearbyFragment()).commit();
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not inspected. Cancelling either list saves nothing, because the
        // writes happen only inside the distance callback.
        DialogUtil.getListDialog(getActivity(), "性别", GENDERS, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, final int gender, CharSequence text) {
                DialogUtil.getListDialog(getActivity(), "距离", DISTANCES, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int distance, CharSequence text) {
                        // Both values are list indexes, gender 0 to 2 from GENDERS and distance 0
                        // to 4 from DISTANCES. For example, picking 男 then 5公里以内 stores 1 and 2.
                        SharedPrefrenceUtil.putInt(getActivity(), "my_like_person_gender", gender);
                        SharedPrefrenceUtil.putInt(getActivity(), "my_like_person_distance", distance);
                        EventBus.getDefault().post(new AmayaEvent.MAIN_FILTER_CLICK());
                    }
                });
            }
        });
    }
}
