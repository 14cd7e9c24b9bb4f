/*
 * Pages through a caller-built list of fragments, one fragment per page. The page count is the
 * list size.
 */
package com.ixvilia.dsjy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 表情面板的分页适配器，每页一个FaceFragment
 */
public class FacePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FacePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
