/*
 * Shows a paged list of wish entries. onCreate requests the first page, the MY_WISH_LIST handler
 * appends each page and moves the cursor to that page's last id, and onScroll asks for the next
 * page once the end of the list comes into view. The loading and noMore flags stop scrolling from
 * sending a second request while one is pending or after an empty page has come back.
 */
package com.ixvilia.dsjy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.NWish;
import com.ixvilia.dsjy.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 心愿单：extra "userViewId" 的用户的心愿，按上一页最后一个 wishId 分页（首页为 0）。
 */
public class MyWishActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Owner whose wishes are requested; 0 when the extra is absent.
     */
    private long userViewId;
    /**
     * Cursor sent with each request: 0 for the first page, then the id of the last wish received.
     * A page ending with id 87 makes the next request use 87.
     */
    private long lastWishId = 0;
    /**
     * True from loadData until the next list event arrives; onScroll sends nothing while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back empty; after that onScroll stops requesting.
     */
    private boolean noMore = false;
    /**
     * Pages are appended in arrival order, and the adapter reads this list directly.
     */
    private List<NWish> wishList = new ArrayList<>();
    private WishAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("心愿单");
        hideButtonRight();
        setContentLayout(R.layout.activity_my_wish);
        ListView listView = (ListView) findViewById(R.id.my_wish_list);
        emptyView = (TextView) findViewById(R.id.my_wish_empty);
        adapter = new WishAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        userViewId = getIntent().getLongExtra("userViewId", 0);
        // Registered before loadData so the handler is in place when the reply event arrives;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        loadData();
    }

    private void loadData() {
        loading = true;
        MyModel.instance().getMyWish(userViewId, lastWishId);
    }

    /**
     * Receives a page on the main thread. An empty page only marks the end, while a non-empty one
     * is appended and its last id becomes the next cursor. The empty view shows only while no wish
     * has arrived in any page.
     */
    public void onEventMainThread(AmayaEvent.MY_WISH_LIST wishListEvent) {
        loading = false;
        List<NWish> wishes = wishListEvent.wishes;
        if (wishes.isEmpty()) {
            noMore = true;
        } else {
            wishList.addAll(wishes);
            lastWishId = wishes.get(wishes.size() - 1).getId();
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(wishList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible: with 20 rows, first visible 12 and 8 visible, 12 + 8
        // >= 20 loads the next page. totalItemCount > 0 keeps an empty list from asking again
        // before the first page arrives, since onCreate already asked.
        if (!loading && !noMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class WishAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wishList.size();
        }

        @Override
        public Object getItem(int position) {
            return wishList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the wish's own id, not its position.
            return wishList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is handed in; every field below is set on each
            // call, so a reused row shows no data from its earlier wish.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyWishActivity.this).inflate(R.layout.my_wish_item, parent, false);
            }
            NWish wish = wishList.get(position);
            ((TextView) convertView.findViewById(R.id.my_wish_item_text)).setText(wish.getText());
            ((TextView) convertView.findViewById(R.id.my_wish_item_time)).setText(NWish.formatWishTime(wish.getCreateTime()));
            ((TextView) convertView.findViewById(R.id.my_wish_item_location)).setText(wish.getLocation());
            ImageView bgView = (ImageView) convertView.findViewById(R.id.my_wish_item_bg);
            // The background appears only when the wish has at least one background entry. The
            // first entry's "url" is shown, and the image view is hidden otherwise.
            boolean hasBg = wish.getBgUrl() != null && !wish.getBgUrl().isEmpty();
            XApplication.getImageLoader().displayImage(hasBg ? wish.getBgUrl().get(0).get("url") : null, bgView);
            bgView.setVisibility(hasBg ? View.VISIBLE : View.GONE);
            ((TextView) convertView.findViewById(R.id.my_wish_item_zan)).setText("赞 " + NWish.formatWishZanCount(wish.getLikeCount()));
            // 审核中、未通过时显示状态说明
            TextView statusView = (TextView) convertView.findViewById(R.id.my_wish_item_status);
            // The status row is shown only for wishes not in the pass state that also carry a
            // message. The text is set either way and the visibility decides.
            boolean showStatus = wish.getStatus() != NWish.WISH_STATUS_PASS && StringUtil.isNotEmpty(wish.getStatusMsg());
            statusView.setText(wish.getStatusMsg());
            statusView.setVisibility(showStatus ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
