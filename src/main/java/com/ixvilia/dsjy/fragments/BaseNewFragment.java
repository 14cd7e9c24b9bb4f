/*
 * A second fragment base whose frame has a title bar, with a text button and an image button on
 * each side, above a content area. onCreateView looks up the views. Subclasses then fill the
 * content with setContentLayout and configure the bar through the protected setters, which must
 * run after onCreateView. initSubView, initOther and unLoad are empty hooks; only unLoad is called
 * here, from onDestroyView. The class is its own click listener with an empty onClick, so
 * subclasses can override it and pass this.
 */
package com.ixvilia.dsjy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.dsjy.R;

public class BaseNewFragment extends Fragment implements View.OnClickListener{

    /**根布局容器**/
    protected View baseContainer;
    /**标题栏容器**/
    private View baseTitleView;

    private TextView baseTitleText;
    private TextView baseButtonLeft;
    private ImageView baseImageButtonLeft;
    private TextView baseButtonRight;
    private ImageView baseImageButtonRight;


    private LinearLayout baseContentContainer;
    private View contentView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseContainer = inflater.inflate(R.layout.common_view_container, container, false);
        // Re-points baseContainer to the view with this id in the inflated tree (findViewById
        // matches the view itself first), and that view is what the fragment returns.
        baseContainer=baseContainer.findViewById(R.id.common_view_container);
        baseTitleView=baseContainer.findViewById(R.id.common_view_title);
        baseTitleText=(TextView) baseTitleView.findViewById(R.id.common_view_title_text_center);
        baseButtonLeft=(TextView) baseTitleView.findViewById(R.id.common_view_title_button_text_left);
        baseImageButtonLeft=(ImageView)baseTitleView.findViewById(R.id.common_view_title_button_image_left);
        baseButtonRight=(TextView) baseTitleView.findViewById(R.id.common_view_title_button_text_right);
        baseImageButtonRight=(ImageView)baseTitleView.findViewById(R.id.common_view_title_button_image_right);
        baseContentContainer=(LinearLayout) baseContainer.findViewById(R.id.common_view_content);
        // The left image button starts hidden; the left side stays empty until a subclass sets a
        // text button.
        baseImageButtonLeft.setVisibility(View.GONE);
        return baseContainer;
    }

    protected void initSubView(){

    }


    protected void initOther(){
    }

    @Override
    public void onClick(View v) {
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the framework's teardown, so a subclass's unLoad sees the view hierarchy
        // already being destroyed.
        unLoad();
    }

    protected void unLoad(){

    }


    public View setContentLayout(int res){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The XML root's layout attributes are lost with a null root, and no params are set. The
        // view therefore gets the content container's default LinearLayout params when added.
        contentView = inflater.inflate(res, null);
        if (contentView != null) {
            baseContentContainer.addView(contentView);
        }
        return contentView;
    }


    /**
     * 隐藏标题栏
     */
    protected void hideTitle(){
        if(baseTitleView != null){
            baseTitleView.setVisibility(View.GONE);
        }

    }
    /**
     * 恢复标题栏
     */
    protected void showTitle(){
        if(baseTitleView != null){
            baseTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加字符串到标题栏
     */
    protected void setTitle(String title){
        if(baseTitleText != null){
            baseTitleText.setText(title);
        }
    }

    protected void hideButtonLeft(){
        if(baseImageButtonLeft != null){
            baseImageButtonLeft.setVisibility(View.GONE);
        }
    }
    protected void hideImageButtonRight(){
        if(baseImageButtonRight != null){
            baseImageButtonRight.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the image button on the same side so the two left buttons never show together, then
     * shows the text button with the listener. baseButtonLeft has no null check, so this must
     * follow onCreateView.
     */
    protected void setTextButtonLeft(String buttonText,View.OnClickListener listener){
        if(baseImageButtonLeft != null && baseImageButtonLeft.getVisibility() == View.VISIBLE){
            baseImageButtonLeft.setVisibility(View.GONE);
        }
        baseButtonLeft.setText(buttonText);
        baseButtonLeft.setVisibility(View.VISIBLE);
        baseButtonLeft.setOnClickListener(listener);
    }

    /**
     * Mirrors setTextButtonLeft for the right side: the right image button is hidden before the
     * text button is shown.
     */
    protected void setTextButtonRight(String buttonText,View.OnClickListener listener){
        if(baseImageButtonRight != null && baseImageButtonRight.getVisibility() == View.VISIBLE){
            baseImageButtonRight.setVisibility(View.GONE);
        }
        baseButtonRight.setText(buttonText);
        baseButtonRight.setVisibility(View.VISIBLE);
        baseButtonRight.setOnClickListener(listener);
    }


}
