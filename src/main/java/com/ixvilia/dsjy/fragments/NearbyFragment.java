/*
 * Shows nearby users in a pull-to-refresh grid, requests pages through NearByModel, and receives
 * each page as a NEARYBY_SUCCESS event on the main thread. A load type is passed with every
 * request and read back from the result: 0 replaces the list and adapter, 1 puts the new users
 * ahead of the current ones, and 2 appends them. A pull-down, a filter change and the first view
 * creation each load from the start, while scrolling to the last row requests the next page,
 * starting from the current size. The loading view's visibility marks a page request in flight,
 * and its tag holds the row position that triggered the last one.
 */
package com.ixvilia.dsjy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.PersonInfoActivity;
import com.ixvilia.dsjy.adapter.NearbyAdapter;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.NearByModel;
import com.ixvilia.dsjy.model.beans.User;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.ixvilia.dsjy.util.StringUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 */
public class NearbyFragment extends BaseNewFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = NearbyFragment.class.getSimpleName();

    /**
     * Root view from the base class; initOther() and the grid setup look up their child views in
     * it, so it is assigned before either runs.
     */
    private View viewContainer = null;
    PtrFrameLayout mPtrFrameLayout = null;
    private GridView gridView;
    private NearbyAdapter mAdapter;
    /**
     * Replaced by the result list on a type 0 load, so the adapter and onClick index the same,
     * latest list.
     */
    private List<User> dataList;
    /**
     * Visible while a page request is in flight. Its tag stores the last-row position that started
     * the most recent page load and is reset to 0 when loading from the start.
     */
    private View loadingView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewContainer = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_nearby);

        initOther();
        initSubView();
        return viewContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unLoad() is called here so the EventBus registration made in initOther() ends with the
        // view.
        unLoad();
    }

    @Override
    public void onClick(View v) {
        // 头像布局跳转个人信息页面
        if (v.getId() == R.id.nearby_item_avatar) {
            // The avatar's tag holds its row position, which is parsed to index dataList; an empty
            // tag skips the jump.
            String index = String.valueOf(v.getTag());
            if (StringUtil.isNotEmpty(index)) {
                User user = dataList.get(Integer.valueOf(index));
                Intent personIn = new Intent(getActivity(), PersonInfoActivity.class);
                personIn.putExtra("viewId", user.getViewId());
                startActivity(personIn);
            }
        }
    }


    @Override
    protected void initSubView() {
        super.initSubView();
        DialogUtil.showLodingView(this.getActivity(), "加载中");
        hideTitle();

        initPTRGrideView();
        initGrideView();
    }


    @Override
    protected void initOther() {
        super.initOther();
        EventBus.getDefault().register(this);
        loadingView = viewContainer.findViewById(R.id.wish_item_loading);
        loadData(0);
        hideTitle();
    }


    @Override
    protected void unLoad() {
        super.unLoad();
        EventBus.getDefault().unregister(this);
    }
    

    private void initPTRGrideView() {
        mPtrFrameLayout = (PtrFrameLayout) viewContainer.findViewById(R.id.nearby_grid_ptr);
        final MaterialHeader header = new MaterialHeader(getContext());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(mPtrFrameLayout);
        // The refresh header stays up at least 1000 ms and takes 1000 ms to close, so even a very
        // fast response shows a visible refresh.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.autoRefresh(false);
        mPtrFrameLayout.setPinContent(false);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the grid itself rather than the content argument, so a pull starts a
                // refresh only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                MyLog.i(TAG, "onRefreshBegin");
                loadData(0);
                // Resetting the tag lets the next scroll to the end trigger a page load, even at a
                // row position already used before the refresh.
                loadingView.setTag(0);
            }
        });
    }
    
    
    private void initGrideView() {
        gridView = (GridView) viewContainer.findViewById(R.id.nearby_grid);
        
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText("这里很空，下拉刷新试试");
        ((ViewGroup) gridView.getParent()).addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setEmptyView(tv);

        // Starts empty with its own adapter; the first successful type 0 result replaces both.
        dataList = new ArrayList<>(32);
        mAdapter = new NearbyAdapter(this, dataList);
        gridView.setAdapter(mAdapter);

        gridView.setOnScrollListener(this);
    }


    public void onEventMainThread(AmayaEvent.MAIN_FILTER_CLICK filterEvent) {
        // A filter change resets the page tag and reloads from the start using the newly saved
        // filter values.
        loadingView.setTag(0);
        loadData(0);
    }


    /**
     * @param type 加载类型，0 从头加载，其余从当前数量之后加载
     */
    private void loadData(int type) {
        // Loads only when HomeFragment.FRAGMENT_CHECKED is a suffix of FRAGMENT_PERSON, for
        // example when the two are equal; otherwise the call does nothing.
        if ("FRAGMENT_PERSON".endsWith(HomeFragment.FRAGMENT_CHECKED)) {
            // Saved filters default to gender 0 and distance 2 when they were never set.
            int gender = SharedPrefrenceUtil.getInt(this.getActivity(), "my_like_person_gender", 0);
            int distance = SharedPrefrenceUtil.getInt(this.getActivity(), "my_like_person_distance", 2);

            double longitude = XApplication.getLoc().getLon();
            double latitude = XApplication.getLoc().getLat();
            if (type == 0) {
                NearByModel.getInstance().getNearbyList(gender, distance, longitude, latitude, 0, type);
            } else {
                // Later pages start at the current list size: with 20 users shown, the request
                // asks from offset 20, and the type is passed along so the result can be merged.
                NearByModel.getInstance().getNearbyList(gender, distance, longitude, latitude, dataList.size(), type);
            }
        }
    }


    // 获取数据成功
    public void onEventMainThread(AmayaEvent.NEARYBY_SUCCESS result) {
        // Every result, whatever its type, closes the first-load dialog, hides the page loading
        // view and ends the pull refresh.
        DialogUtil.dismissLodingView();
        loadingView.setVisibility(View.GONE);
        mPtrFrameLayout.refreshComplete();

        int type = result.getType();
        List<User> resultData = result.getData();
        // 初次获取
        if (type == 0) {
            dataList = resultData;
            mAdapter = new NearbyAdapter(this, dataList);
            gridView.setAdapter(mAdapter);
        } else if (type == 1) {
            // New users go first: with 5 new and 20 existing, the list becomes 25 with the 5 on
            // top; the result list itself is extended and kept.
            resultData.addAll(dataList);
            dataList = resultData;
            mAdapter.setList(dataList);
            mAdapter.notifyDataSetChanged();

        } else if (type == 2) {
            dataList.addAll(resultData);
            mAdapter.setList(dataList);
            mAdapter.notifyDataSetChanged();
            // After appending, the grid jumps to the last row: 20 existing plus 10 new gives 30
            // rows and selects row 29.
            gridView.setSelection(dataList.size() - 1);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll that stops with the very last row visible counts as reaching the end.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            MyLog.i(TAG, "view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
            boolean isloading = loadingView.getVisibility() == View.VISIBLE;
            Object loadingTag = loadingView.getTag();
            int currentTag = 0;
            // A missing tag is treated as 0 and stored, so later checks can parse it.
            if (loadingTag == null) {
                loadingView.setTag(0);
            } else {
                currentTag = Integer.valueOf(String.valueOf(loadingTag));
            }

            // A page load needs a non-empty list, no request in flight, and a last row different
            // from the one that started the previous load. With 20 users, the first stop at row 19
            // sets the tag to 19 and loads; if no users are added, stopping at row 19 again sends
            // no request.
            if (dataList.size() > 0 && !isloading && currentTag != view.getLastVisiblePosition()) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setTag(view.getLastVisiblePosition());
                loadData(2);
            }
        }
    }
}
