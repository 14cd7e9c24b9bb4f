/*
 * Activity base that inflates a shared title-bar layout and places each subclass's screen inside
 * its content container. onCreate must run before setContentLayout, setTitle or any button
 * accessor, because all of them use views looked up there. Subclasses that handle their own clicks
 * should call super.onClick so the left button still closes the screen.
 */
package com.ixvilia.dsjy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base for activities drawn under the shared title bar (layout fragrement_base). Subclasses put
 * their own content below it with setContentLayout. The left button finishes the screen.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    private TextView titleTextView;
    private ImageButton buttonLeft;
    private Button buttonRight;
    private LinearLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragrement_base);
        titleTextView = (TextView) findViewById(R.id.base_title_text_center);
        buttonLeft = (ImageButton) findViewById(R.id.base_title_button_left);
        buttonRight = (Button) findViewById(R.id.base_title_text_right);
        contentContainer = (LinearLayout) findViewById(R.id.ly_content);
        buttonLeft.setOnClickListener(this);
    }

    /**
     * Inflates with the container as parent so the layout's params apply, but attaches the view by
     * hand. Because the container is a LinearLayout, repeated calls stack views in call order.
     * Returns the inflated root so callers can look up views in it.
     */
    public View setContentLayout(int res) {
        View contentView = getLayoutInflater().inflate(res, contentContainer, false);
        contentContainer.addView(contentView);
        return contentView;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public ImageButton getButtonLeft() {
        return buttonLeft;
    }

    public Button getButtonRight() {
        return buttonRight;
    }

    public void hideButtonLeft() {
        buttonLeft.setVisibility(View.GONE);
    }

    public void hideButtonRight() {
        buttonRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_title_button_left) {
            finish();
        }
    }
}
