/*
 * Builds each screen from one shared frame. onCreate inflates the title bar and an empty content
 * area. Subclasses add their own layout with setContentLayout and adjust the bar through the show,
 * hide and text methods. QQ sharing is opt-in: initShare creates the client and listener, a
 * COMMON_SHARE_SUCCESS event then starts the share, and onActivityResult hands QQ's reply to the
 * same listener.
 */
package com.ixvilia.dsjy.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.util.DialogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Base for support activities drawn under the shared title bar (layout fragrement_base), with the
 * hooks of the sibling BaseNewFragment. The left button finishes the screen. Subclasses register
 * on EventBus themselves; the QQ share handler below only acts after initShare().
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**根布局容器**/
    protected View baseContainer;
    /**
     * The view most recently added by setContentLayout; null until that method is first called.
     */
    protected View contentView;
    /**
     * The direct parent of the left button, so hiding it hides the bar that holds that button.
     */
    private View titleView;
    private TextView titleTextView;
    private View buttonLeft;
    private Button buttonRight;
    private LinearLayout contentContainer;

    /**
     * Stays null until initShare runs; the share event handler and onActivityResult check it and
     * otherwise do nothing.
     */
    private Tencent qqApi;
    private IUiListener shareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContainer = getLayoutInflater().inflate(R.layout.fragrement_base, null);
        setContentView(baseContainer);
        titleTextView = (TextView) findViewById(R.id.base_title_text_center);
        buttonLeft = findViewById(R.id.base_title_button_left);
        buttonRight = (Button) findViewById(R.id.base_title_text_right);
        contentContainer = (LinearLayout) findViewById(R.id.ly_content);
        titleView = (View) buttonLeft.getParent();
        buttonLeft.setOnClickListener(this);
    }

    /**
     * These hooks are empty and are not called in this class, so a subclass that overrides one
     * must also call it.
     */
    protected void initSubView() {
    }

    protected void initOther() {
    }

    protected void unLoad() {
    }

    public View setContentLayout(int res) {
        // Inflated against the container with attachToRoot false and then added by hand, so the
        // container's layout params apply. Each call adds another view, and contentView points at
        // the last one.
        contentView = getLayoutInflater().inflate(res, contentContainer, false);
        contentContainer.addView(contentView);
        return contentView;
    }

    /**
     * 隐藏标题栏
     */
    protected void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * 恢复标题栏
     */
    protected void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    protected void hideButtonLeft() {
        buttonLeft.setVisibility(View.GONE);
    }

    protected void hideButtonRight() {
        buttonRight.setVisibility(View.GONE);
    }

    /**
     * Makes the right button visible even after hideButtonRight, and replaces its listener.
     */
    protected void setTextButtonRight(String buttonText, View.OnClickListener listener) {
        buttonRight.setText(buttonText);
        buttonRight.setVisibility(View.VISIBLE);
        buttonRight.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled here; subclasses that use this activity as listener
        // check their own ids.
        if (v.getId() == R.id.base_title_button_left) {
            finish();
        }
    }

    /**
     * 准备QQ分享，分享内容由 getSharedInfo 的 COMMON_SHARE_SUCCESS 送来
     */
    protected void initShare() {
        qqApi = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getApplicationContext());
        // Every outcome dismisses the loading view, and error and cancel also tell the user.
        shareListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                DialogUtil.dismissLodingView();
            }

            @Override
            public void onError(UiError uiError) {
                DialogUtil.dismissLodingView();
                Toast.makeText(BaseFragmentActivity.this, "分享失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                DialogUtil.dismissLodingView();
                Toast.makeText(BaseFragmentActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void onEventMainThread(AmayaEvent.COMMON_SHARE_SUCCESS shareEvent) {
        if (qqApi == null) {
            return;
        }
        JSONObject data = shareEvent.data;
        // The four share fields are copied from the event data under the same key names the QQ
        // bundle takes.
        Bundle params = new Bundle();
        params.putString("targetUrl", data.getString("targetUrl"));
        params.putString("title", data.getString("title"));
        params.putString("imageUrl", data.getString("imageUrl"));
        params.putString("summary", data.getString("summary"));
        qqApi.shareToQQ(this, params, shareListener);
        // The loading view is dismissed right after the share starts, and again in whichever
        // listener callback runs.
        DialogUtil.dismissLodingView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (qqApi != null) {
            // QQ returns its share result through the activity result, so it is forwarded to
            // shareListener here.
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }
}
