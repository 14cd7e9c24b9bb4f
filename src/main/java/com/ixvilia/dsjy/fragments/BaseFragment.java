/*
 * A support-library fragment base that inflates a shared frame holding a title bar and a content
 * area, keeps references to the title views, and lets subclasses put their own layout into the
 * content area and adjust the bar. Every setter here works on views found in onCreateView, so it
 * must run after that. Before then most setters do nothing because of their null checks. onResume
 * and onPause report the page to MobclickAgent under the runtime class name, so each subclass is
 * counted as its own page.
 */
package com.ixvilia.dsjy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.dsjy.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
	private TextView titleTextView;
	private ImageView titleIconView;
    private Button buttonRight;
	private ImageButton iconButtonLeft;
	private ImageButton iconButtonRight;
	private LinearLayout contentContainer;
	private View container;
	private View contentView;

	/**
	 * Public and only stored by setOnClickListener; no view in this class is given it, so whoever
	 * reads it decides where it is attached.
	 */
	public View.OnClickListener onClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.container = inflater.inflate(R.layout.fragrement_base,container, false);
		this.titleTextView = (TextView) this.container.findViewById(R.id.base_title_text_center);
		this.titleIconView = (ImageView) this.container.findViewById(R.id.base_title_icon_center);
		this.iconButtonLeft = (ImageButton) this.container.findViewById(R.id.base_title_button_left);
		this.buttonRight = (Button) this.container.findViewById(R.id.base_title_text_right);
		this.iconButtonRight = (ImageButton) this.container.findViewById(R.id.base_title_button_right);
		this.contentContainer = (LinearLayout) this.container.findViewById(R.id.ly_content);

		return this.container;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
		// getClass() gives the concrete subclass, and onPause ends the page under the same name,
		// so each start/end pair matches.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(getClass().getName());
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}


	/**
	 * Needs an attached activity, since getActivity() supplies the inflater. Each call appends one
	 * more view to the content area, and contentView keeps only the latest.
	 */
	public View setContentLayout(int res){

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the XML root's layout attributes are dropped, so the MATCH_PARENT
		// params below take their place.
		contentView = inflater.inflate(res, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
				.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);

		if (contentContainer != null) {
			contentContainer.addView(contentView);
		}
		return contentView;

	}
	/**
	 * Unlike the int overload, this neither sets layout params nor updates contentView, so
	 * getLyContentView does not return this view.
	 */
	public void setContentLayout(View view){
		if (contentContainer != null) {
			contentContainer.addView(view);
		}
	}

	public View getLyContentView(){
		return contentView;
	}

	public ImageButton getbtn_left(){
		return this.iconButtonLeft;
	}

	public ImageButton getImageButtonRight(){
		return this.iconButtonRight;
	}

	public void setTitle(String title) {
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
	}

	/**
	 * The centre icon is made visible only here; the other setTitle overloads leave it as it is.
	 */
	public void setTitle(String title, int icon) {
		if (titleTextView != null) {
			titleTextView.setText(title);
			titleIconView.setImageResource(icon);
			titleIconView.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(int titleRes){
		titleTextView.setText(getString(titleRes));
	}

	/**
	 * Swaps the right text button for the icon button: the text one is hidden and the icon one
	 * shown with the given image.
	 */
	public void setRightButtonIcon(int icon) {
		if (buttonRight != null) {
            buttonRight.setVisibility(View.GONE);
			iconButtonRight.setVisibility(View.VISIBLE);
			iconButtonRight.setImageResource(icon);
		}
	}

	/**
	 * Hides the whole inflated root, content included, not only the title bar; hide_titleView does
	 * the same.
	 */
	public void hideTitleView() {
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	public void hidebtn_left() {
		if (iconButtonLeft != null) {
			iconButtonLeft.setVisibility(View.GONE);
		}
	}

    public void hidebtn_right(){

        if(buttonRight!=null){
            buttonRight.setVisibility(View.GONE);
        }
    }

	public void hide_titleView(){
		if(container != null){
			container.setVisibility(View.GONE);
		}
	}

}
