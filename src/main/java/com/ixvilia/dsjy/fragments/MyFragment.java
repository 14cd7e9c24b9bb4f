/*
 * Shows a user profile screen, either the signed-in user's own or another user's, and lets the
 * owner edit it. Creating the view registers the fragment with EventBus and requests the profile.
 * The MY_USER_ALL_INFO handler then fills the header, album grid and detail rows from a map of
 * strings, and onClick dispatches taps by view id or, for album cells, by tag. Photo uploads run
 * in stages: a gallery or camera result stores the chosen files in fields, a Qiniu token is
 * requested, a token event compresses and uploads the bytes, and the upload completion registers
 * the resulting URL, after which a MY_PHOTO_ADD_SUCCESS event appends the album row. The fields
 * userDetail, albumList, photoInfoList and isMy carry state between these handlers, and
 * unregistering in onDestroyView ends event delivery.
 */
package com.ixvilia.dsjy.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.CBCameraActivity;
import com.ixvilia.dsjy.activity.MySettingActivity;
import com.ixvilia.dsjy.activity.MyWishActivity;
import com.ixvilia.dsjy.activity.PayCornActivity;
import com.ixvilia.dsjy.activity.VideoPlayActivity;
import com.ixvilia.dsjy.activity.common.PhotoSelfBrowerFragrement;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.adapter.MyAlbumsAdapter;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.AuthModel;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.PayModel;
import com.ixvilia.dsjy.util.DateUtil;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.GalleryFinalUtil;
import com.ixvilia.dsjy.util.ImageUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.ixvilia.dsjy.util.StringUtil;
import com.ixvilia.dsjy.view.MGridView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base fragment supplies the title bar, setContentLayout, setTitle, the photo browser popup
 * and photoContainerView. Implementing OnClickListener lets header, detail and album views all
 * send taps into the single onClick dispatcher below.
 */
public class MyFragment extends PhotoSelfBrowerFragrement implements View.OnClickListener {

    private static final String TAG = MyFragment.class.getSimpleName();

    /**
     * True only when the shown profile belongs to the signed-in user. initData sets it, and setMy
     * can override it. It decides whether empty fields show an editable placeholder or are hidden,
     * and whether onClick lets edits through.
     */
    private boolean isMy = false;
    /**
     * Id of the profile being shown. It stays 0 when the no-argument constructor is used unless
     * setUserViewId runs before the view is created. It is sent with the profile request, the
     * photo unlock check, the video screen and the wish list screen.
     */
    private long userViewId;
    public MGridView albumListView;
    private View viewContainer;
    private View headerView;
    private View detailView;
    private View visitAllWishsView;
    /**
     * Album rows, each a map with "photoId", "type" and "url" strings. Loading and deleting
     * replace the whole list, an add appends to it, and an unlock rewrites one row in place. The
     * photo browser is handed this same list.
     */
    private List<Map<String, String>> albumList;
    private MyAlbumsAdapter albumListViewAdapter;
    /**
     * Stays null until the first MY_USER_ALL_INFO event with non-empty data. The click branches
     * that read it, other than the VIP one, rely on the profile having loaded first.
     */
    private Map<String, String> userDetail;
    /**
     * Camera file path, set by MY_PHOTO_SELF_SUCCESS and read only when the tag 3 token event
     * arrives to upload it.
     */
    private String photoSelfPath;
    /**
     * Files picked in the gallery. Both gallery callbacks set this before asking for tokens, and
     * both token handlers read it, so it must be assigned before either token event is delivered.
     */
    private List<PhotoInfo> photoInfoList;

    /**
     * Leaves userViewId at 0, so setUserViewId has to be called before onCreateView for the right
     * profile to load.
     */
    public MyFragment() {
    }

    /**
     * The annotation silences Android lint's check on fragments with a non-default constructor.
     * The id is kept only in the field, not in the fragment's argument bundle.
     */
    @SuppressLint("ValidFragment")
    public MyFragment(long userViewId) {
        this.userViewId = userViewId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view comes first, and setContentLayout then puts fragment_my into it. Every
        // fragment_my id looked up below is searched from viewContainer, so those lookups only
        // work after that call.
        viewContainer = super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.fragment_my);
        // Starts with an empty list so the adapter has data before the profile arrives. The render
        // handler swaps in the server's list later.
        albumList = new ArrayList<>(0);
        albumListViewAdapter = new MyAlbumsAdapter(this, albumList);
        albumListView = (MGridView) ButterKnife.findById(viewContainer, R.id.view_my_albums);
        albumListView.setAdapter(albumListViewAdapter);

        // header detail section
        headerView = ButterKnife.findById(viewContainer, R.id.view_my_header);
        detailView = ButterKnife.findById(viewContainer, R.id.view_my_detail);
        visitAllWishsView = ButterKnife.findById(viewContainer, R.id.view_my_wish_all);
        // init is called last because it registers for events and requests data. The handlers it
        // enables dereference headerView, detailView and visitAllWishsView, which must already be
        // found by then.
        init();

        return viewContainer;
    }

    private void init() {
        // Each view creation registers once here, and onDestroyView unregisters through unLoad,
        // which keeps the registration paired with the view's lifetime. While registered, the
        // public onEventMainThread methods receive events of their parameter types on the main
        // thread.
        EventBus.getDefault().register(this);
        setTitle("个人中心");
        hidebtn_left();
        Button moreBtn = ButterKnife.findById(viewContainer, R.id.base_title_text_right);
        moreBtn.setVisibility(View.VISIBLE);
        // A View holds only one click listener, so the one set a few lines down replaces this one.
        // A tap on the button therefore opens the settings screen and never reaches onClick.
        moreBtn.setOnClickListener(this);
        moreBtn.setGravity(Gravity.CENTER);

        moreBtn.setText("设置");
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MySettingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The request result is not returned here. The screen fills in when MY_USER_ALL_INFO is
        // handled, and that handler dismisses the loading view shown next.
        initData(userViewId);
        DialogUtil.showLodingView(getActivity(), "加载中");
    }

    /**
     * Undoes init: it stops event delivery and closes any loading view still open, for example
     * when the view is destroyed while a request is pending.
     */
    private void unLoad() {
        EventBus.getDefault().unregister(this);
        DialogUtil.dismissLodingView();
    }

    /**
     * isMy is only ever set to true here, never cleared. init passes userViewId, so the parameter
     * and the field used in the request hold the same id.
     */
    private void initData(long viewId) {
        if (viewId == XApplication.getUser_2().getViewId()) {
            isMy = true;
        }
        MyModel.instance().getUserAllInfo(String.valueOf(userViewId));
    }

    /**
     * An empty list shows nothing. Otherwise the browser popup opens at the top of the fragment on
     * the item at currentItem, which is an index into photoList.
     */
    private void initWithPhotoUrl(List<Map<String, String>> photoList, int currentItem) {
        if (photoList.size() > 0) {
            PopupWindow photoBrowerPopupWindow = initPhotoBrower(getActivity(), photoList, currentItem);
            photoBrowerPopupWindow.showAtLocation(viewContainer, Gravity.TOP, 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The right title button is visible only between onStart and onStop, and it is hidden
        // again whenever the fragment stops.
        ButterKnife.findById(viewContainer, R.id.base_title_text_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        ButterKnife.findById(viewContainer, R.id.base_title_text_right).setVisibility(View.GONE);
    }

    /**
     * Renders the whole profile. data.get("user") and data.get("photoList") are cast without
     * checks, so the values read below are treated as strings. gender and affectionStatus, and
     * vipLevel when non-empty, are parsed with Integer.valueOf, so they must be numeric text.
     */
    public void onEventMainThread(AmayaEvent.MY_USER_ALL_INFO result) {
        Map<String, Object> data = result.data;
        // The loading view closes even when data is empty. In that case nothing below runs and the
        // screen stays as it was.
        DialogUtil.dismissLodingView();
        if (data.size() > 0) {
            userDetail = (Map<String, String>) data.get("user");

            String viewId = userDetail.get("viewId");
            String username = userDetail.get("username");
            String avatar = userDetail.get("avatar");
            String gender = userDetail.get("gender");
            String vipLevel = userDetail.get("vipLevel");
            String level = userDetail.get("level");
            String avatarStatus = userDetail.get("avatarStatus");
            String videoStatus = userDetail.get("videoStatus");
            String balanceMsg = userDetail.get("balanceMsg");
            String withdrawMsg = userDetail.get("withdrawMsg");
            String withdraw = userDetail.get("withdraw");
            String withdrawTips = userDetail.get("withdrawTips");

            // video element
            ImageView videoPlay = (ImageView) ButterKnife.findById(headerView, R.id.view_header_video_play);
            videoPlay.setOnClickListener(this);
            videoPlay.setVisibility(View.VISIBLE);
            TextView videoStatusView = (TextView) ButterKnife.findById(headerView, R.id.view_header_video_status);
            View videoStatusContainerView = ButterKnife.findById(headerView, R.id.view_header_video_status_container);

            // Video status codes, judged by the texts shown: "2" passed, "3" rejected, "1" under
            // review. Codes 1 and 2 get the play icon. Code 3 and any other or missing value get
            // the record icon, and an unknown value also hides the status line.
            if ("2".equals(videoStatus)) {
                videoStatusView.setText("形象视频已通过");
                videoStatusView.setTextColor(getResources().getColor(R.color.green_00cc00));
                videoStatusContainerView.setVisibility(View.VISIBLE);
                videoPlay.setImageResource(R.mipmap.icon_video_play);
            } else if ("3".equals(videoStatus)) {
                videoStatusView.setText("形象视频被拒绝");
                videoStatusView.setTextColor(getResources().getColor(R.color.red_common));
                videoStatusContainerView.setVisibility(View.VISIBLE);
                videoPlay.setImageResource(R.mipmap.icon_video_record);
            } else if ("1".equals(videoStatus)) {
                videoStatusView.setText("形象视频审核中");
                videoStatusView.setTextColor(getResources().getColor(R.color.green_00cc00));
                videoStatusContainerView.setVisibility(View.VISIBLE);
                videoPlay.setImageResource(R.mipmap.icon_video_play);
            } else {
                videoPlay.setImageResource(R.mipmap.icon_video_record);
                videoStatusContainerView.setVisibility(View.GONE);
            }

            //avatar element
            ImageView avatarView = (ImageView) ButterKnife.findById(headerView, R.id.view_header_avatar_image);
            avatarView.setOnClickListener(this);
            View avatarDenyView = ButterKnife.findById(headerView, R.id.view_header_avatar_status_deny);
            // Only the exact string "0" loads the avatar URL. Any other value, null included,
            // shows the deny marker over the default image.
            if (!"0".equals(avatarStatus)) {
                avatarDenyView.setVisibility(View.VISIBLE);
                avatarView.setImageResource(R.mipmap.image_default);
            } else {
                XApplication.getImageLoader().displayImage(avatar, avatarView);
                avatarDenyView.setVisibility(View.GONE);
            }

            // username
            String sign = userDetail.get("sign");
            View albumDesc = viewContainer.findViewById(R.id.fragment_my_album_desc);

            // Gender 2 gets the female icon and shows the album description, and 1 gets the male
            // icon. Any other number leaves the title set in init and hides the description. A
            // null or non-numeric gender throws here.
            if (Integer.valueOf(gender) == 2) {
                setTitle(username, R.mipmap.icon_female);
                albumDesc.setVisibility(View.VISIBLE);
            } else if (Integer.valueOf(gender) == 1) {
                setTitle(username, R.mipmap.icon_male);
                albumDesc.setVisibility(View.GONE);
            } else {
                albumDesc.setVisibility(View.GONE);
            }

            //level element
            TextView levelText = (TextView) ButterKnife.findById(headerView, R.id.view_my_header_level);

            if (StringUtil.isNotEmpty(level)) {
                levelText.setVisibility(View.VISIBLE);
                levelText.setText(level);
                levelText.setOnClickListener(this);
            } else {
                levelText.setVisibility(View.GONE);
            }

            //vip element
            ImageView iconView = (ImageView) ButterKnife.findById(headerView, R.id.view_header_vip);
            // VIP levels 1, 2 and 3 map to the silver, golden and diamond icons, and other numbers
            // hide the icon. The click listener is attached whenever vipLevel is non-empty, even
            // when the icon ends up hidden.
            if (StringUtil.isNotEmpty(vipLevel)) {
                int vipLevelInt = Integer.valueOf(vipLevel);
                if (1 == vipLevelInt) {
                    iconView.setImageResource(R.mipmap.icon_dashu_silver);
                    iconView.setVisibility(View.VISIBLE);
                } else if (2 == vipLevelInt) {
                    iconView.setImageResource(R.mipmap.icon_dashu_golden);
                    iconView.setVisibility(View.VISIBLE);
                } else if (3 == vipLevelInt) {
                    iconView.setImageResource(R.mipmap.icon_dashu_diamond);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
                iconView.setOnClickListener(this);
            } else {
                iconView.setVisibility(View.GONE);
            }

            // signature
            TextView signView = (TextView) ButterKnife.findById(headerView, R.id.view_my_header_signature_text);
            signView.setOnClickListener(this);
            // onClick compares the signature view's text with this exact placeholder to blank the
            // editor, so the two literals must stay identical.
            if (StringUtil.isEmpty(sign)) {
                sign = "好懒的家伙，什么都没填~";
            }
            signView.setText(sign);

            //albums
            albumList = (List<Map<String, String>>) data.get("photoList");
            albumListViewAdapter.setDataList(albumList);
            albumListViewAdapter.notifyDataSetChanged();
            visitAllWishsView.setOnClickListener(this);

            //compute detail element===============
            //balance element
            TextView balanceText = (TextView) ButterKnife.findById(headerView, R.id.my_header_balance);
            balanceText.setText(balanceMsg);

            //withdraw element
            TextView withDrawText = (TextView) ButterKnife.findById(headerView, R.id.my_header_withdraw_desc);
            withDrawText.setText(withdrawMsg);
            TextView withDrawButton = (TextView) ButterKnife.findById(headerView, R.id.my_header_withdraw_button);
            // withdrawMsg is shown both in the description and on the button. The branch below may
            // then replace the description text.
            withDrawButton.setText(withdrawMsg);
            TextView chargeButton = (TextView) ButterKnife.findById(headerView, R.id.my_header_charge_button);


            // This branch checks the signed-in user's gender, not the shown profile's. For gender
            // 2, withdraw "1" makes the button tappable with the withdrawable label, and any other
            // value hides the button. The charge button's visibility is left as the layout sets it
            // in this branch.
            if (XApplication.getUser_2().getGender() == 2) {
                withDrawText.setVisibility(View.VISIBLE);
                withDrawButton.setVisibility(View.VISIBLE);

                if ("1".equals(withdraw)) {
                    withDrawText.setText("可提现");
                    withDrawButton.setOnClickListener(this);
                } else {
                    withDrawButton.setVisibility(View.GONE);
                    withDrawText.setText(withdrawMsg);
                }
            } else {
                withDrawText.setVisibility(View.GONE);
                withDrawButton.setVisibility(View.GONE);
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setOnClickListener(this);
            }

            //grid basic section
            //accountId element
            TextView accountIdView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_accountid);
            accountIdView.setText(viewId);

            //nickname element
            TextView nicknameView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_nickname);
            // The detail rows below share one rule. On another user's profile, an unset field
            // hides its whole container. On one's own profile, it shows a placeholder that invites
            // editing. Unset means an empty string for text fields and "0" for picked values. The
            // nickname row is hidden on others' profiles even when set.
            if (!isMy) {
                ButterKnife.findById(detailView, R.id.my_detail_nickname_container).setVisibility(View.GONE);
            } else {
                if (StringUtil.isBlank(username)) {
                    nicknameView.setText("请填写");
                } else {
                    nicknameView.setText(username);
                }
            }
            nicknameView.setOnClickListener(this);

            //affection element
            TextView affectionStatusView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_affection);
            // Affection 0 means unset. Other numbers go through Affection.getValueByStatus, which
            // falls back to BAOMI for codes it does not know.
            int affection = Integer.valueOf(userDetail.get("affectionStatus"));
            if (!isMy && affection == 0) {
                ButterKnife.findById(detailView, R.id.my_detail_affection_container).setVisibility(View.GONE);
            } else {
                if (affection == 0) {
                    affectionStatusView.setText("请选择");
                } else {
                    affectionStatusView.setText(Affection.getValueByStatus(affection).getName());
                }
            }
            affectionStatusView.setOnClickListener(this);

            //residence element
            TextView residenceView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_residence);
            if (!isMy && StringUtil.isEmpty(userDetail.get("residence"))) {
                ButterKnife.findById(detailView, R.id.my_detail_residence_container).setVisibility(View.GONE);
            } else {
                if (StringUtil.isEmpty(userDetail.get("residence"))) {
                    residenceView.setText("请填写");
                } else {
                    residenceView.setText(userDetail.get("residence"));
                }
            }
            residenceView.setOnClickListener(this);

            //job element
            TextView jobView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_job);
            if (!isMy && StringUtil.isEmpty(userDetail.get("job"))) {
                ButterKnife.findById(detailView, R.id.my_detail_job_container).setVisibility(View.GONE);
            } else {
                if (StringUtil.isEmpty(userDetail.get("job"))) {
                    jobView.setText("请填写");
                } else {
                    jobView.setText(userDetail.get("job"));
                }
            }
            jobView.setOnClickListener(this);

            //income element
            TextView incomeView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_income);
            if (!isMy && "0".equals(userDetail.get("income"))) {
                ButterKnife.findById(detailView, R.id.my_detail_income_container).setVisibility(View.GONE);
            } else {
                if ("0".equals(userDetail.get("income"))) {
                    incomeView.setText("请选择");
                } else {
                    // Income is a count of 万 (ten thousands). A stored "20" shows as "20 万以上".
                    incomeView.setText(userDetail.get("income") + " 万以上");
                }
            }
            incomeView.setOnClickListener(this);

            //height element
            TextView heightView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_height);
            if (!isMy && "0".equals(userDetail.get("height"))) {
                ButterKnife.findById(detailView, R.id.my_detail_height_container).setVisibility(View.GONE);
            } else {
                if ("0".equals(userDetail.get("height"))) {
                    heightView.setText("请选择");
                } else {
                    // The stored number is shown with its unit, so "170" becomes "170 cm". Weight
                    // below works the same way in kg.
                    heightView.setText(userDetail.get("height") + " cm");
                }
            }
            heightView.setOnClickListener(this);

            //weight element
            TextView weightView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_weight);
            if (!isMy && "0".equals(userDetail.get("weight"))) {
                ButterKnife.findById(detailView, R.id.my_detail_weight_container).setVisibility(View.GONE);
            } else {
                if ("0".equals(userDetail.get("weight"))) {
                    weightView.setText("请选择");
                } else {
                    weightView.setText(userDetail.get("weight") + " kg");
                }
            }
            weightView.setOnClickListener(this);

            //birthday element
            TextView birthdayView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_birthday);
            // Unlike the other rows, an empty birthday on another user's profile keeps its row and
            // shows the private marker instead of hiding.
            if (!isMy && StringUtil.isEmpty(userDetail.get("birthday"))) {
                birthdayView.setText("保密");
            } else {
                if (StringUtil.isEmpty(userDetail.get("birthday"))) {
                    birthdayView.setText("请选择");
                } else {
                    birthdayView.setText(userDetail.get("birthday"));
                }
            }
            birthdayView.setOnClickListener(this);

            //academic element
            TextView academicView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_academic);
            if (!isMy && "0".equals(userDetail.get("academic"))) {
                ButterKnife.findById(detailView, R.id.my_detail_academic_container).setVisibility(View.GONE);
            } else {
                if ("0".equals(userDetail.get("academic"))) {
                    academicView.setText("请选择");
                } else {
                    // The academic code is parsed and looked up in Academic. For example, "5"
                    // shows YIHUN's name, and an unknown code shows BAOMI's.
                    academicView.setText(Academic.getValueByStatus(Integer.valueOf(userDetail.get("academic"))).getName());
                }
            }
            academicView.setOnClickListener(this);

            //propery element
            TextView propertyView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_property);

            if (!isMy && StringUtil.isBlank(userDetail.get("property"))) {
                ButterKnife.findById(detailView, R.id.my_detail_property_container).setVisibility(View.GONE);
            } else {
                if (StringUtil.isBlank(userDetail.get("property"))) {
                    propertyView.setText("请填写");
                } else {
                    propertyView.setText(userDetail.get("property"));
                }
            }
            propertyView.setOnClickListener(this);

            //interests section=======================================================
            //sports element
            TextView sportsView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_sports);
            if (!isMy && StringUtil.isEmpty(userDetail.get("sports"))) {
                ButterKnife.findById(detailView, R.id.my_detail_sports_container).setVisibility(View.GONE);
            } else {
                if (StringUtil.isEmpty(userDetail.get("sports"))) {
                    sportsView.setText("请填写");
                } else {
                    sportsView.setText(userDetail.get("sports"));
                }
            }
            sportsView.setOnClickListener(this);

            //books element
            TextView booksView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_books);
            // For books, the hiding check stands apart from the text assignment. On another user's
            // profile, an empty value hides the container and the placeholder is still written
            // into the hidden view.
            if (!isMy && StringUtil.isEmpty(userDetail.get("books"))) {
                ButterKnife.findById(detailView, R.id.my_detail_books_container).setVisibility(View.GONE);
            }
            if (StringUtil.isEmpty(userDetail.get("books"))) {
                booksView.setText("请填写");
            } else {
                booksView.setText(userDetail.get("books"));
            }
            booksView.setOnClickListener(this);

            //movies element
            TextView moviesView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_movies);
            if (!isMy && StringUtil.isEmpty(userDetail.get("movies"))) {
                ButterKnife.findById(detailView, R.id.my_detail_movies_container).setVisibility(View.GONE);
            } else {
                if (StringUtil.isEmpty(userDetail.get("movies"))) {
                    moviesView.setText("请填写");
                } else {
                    moviesView.setText(userDetail.get("movies"));
                }
            }
            moviesView.setOnClickListener(this);

            //music element
            TextView musicView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_musics);
            if (!isMy && StringUtil.isEmpty(userDetail.get("musics"))) {
                ButterKnife.findById(detailView, R.id.my_detail_musics_container).setVisibility(View.GONE);
            } else {
                if (StringUtil.isEmpty(userDetail.get("musics"))) {
                    musicView.setText("请填写");
                } else {
                    musicView.setText(userDetail.get("musics"));
                }
            }
            musicView.setOnClickListener(this);

            // The interests header hides only on another user's profile, and only when all four
            // interest fields are empty. If any one of them has text, the header stays.
            if (!isMy && StringUtil.isEmpty(userDetail.get("musics")) && StringUtil.isEmpty(userDetail.get("movies")) && StringUtil.isEmpty(userDetail.get("books")) && StringUtil.isEmpty(userDetail.get("sports"))) {
                ButterKnife.findById(detailView, R.id.my_interest_header).setVisibility(View.GONE);
            }
        }
    }

    /*============================================================================================================*/

    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK photoSelfButtonClickEvent) {
        // Only tag 5 is acted on. It shows the loading view and asks AuthModel whether this photo
        // of the shown user can be unlocked. The answer is handled by AUTH_PHOTOSELF_ABLE below.
        int tag = photoSelfButtonClickEvent.tag;

        if (tag == 5) {
            DialogUtil.showLodingView(getActivity(), "加载中...");

            long photoViewId = photoSelfButtonClickEvent.photoViewId;
            AuthModel.instance().checkPhotoselfAble(tag, userViewId, photoViewId);
        }
    }

    /**
     * Unlocks a blurred album photo when the answer has a positive surplusCount and an album URL
     * that is not blank. The photo's cell is found by its tag: photoId 42 gives "photoself_42".
     * Every other outcome only closes the loading view.
     */
    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_ABLE photoSelfAbleEvent) {
        DialogUtil.dismissLodingView();

        int tag = photoSelfAbleEvent.tag;
        long photoId = photoSelfAbleEvent.photoViewId;
        JSONObject data = photoSelfAbleEvent.data;

        if (tag == 5) {
            int surplusCount = data.getIntValue("surplusCount");

            if (surplusCount > 0) {
                JSONObject album = data.getJSONObject("album");

                if (album != null && !StringUtil.isBlank(album.getString("url"))) {
                    String url = album.getString("url");
                    DialogUtil.dismissLodingView();

                    // photoContainerView comes from the base fragment. When no view carries the
                    // tag, the list row is left unchanged too.
                    View blurView = photoContainerView.findViewWithTag("photoself_" + photoId);
                    if (blurView != null) {
                        View buyButton = blurView.findViewById(R.id.common_photoself_buy);
                        ImageView iamge = (ImageView) blurView.findViewById(R.id.common_photoself_image);
                        XApplication.getImageLoader().displayImage(url, iamge);

                        //change photo url for browser image
                        for (Map<String, String> photo : albumList) {
                            // photoId is a long here but a string in the rows, so it is converted
                            // before comparing. Setting type "0" and the clear URL makes the
                            // big-photo browser show the unlocked image. The loop stops at the
                            // first match.
                            if (String.valueOf(photoId).equals(photo.get("photoId"))) {
                                photo.put("type", "0");
                                photo.put("url", url);
                                break;
                            }
                        }
                        buyButton.setVisibility(View.GONE);
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * 上传自拍照(相机拍摄的)
     */
    public void onEventMainThread(AmayaEvent.MY_PHOTO_SELF_SUCCESS photoSelfEvent) {
        // Keeps the camera file path and asks for a token tagged 3. The COMMON_QINIU_TOKEN_SUCCESS
        // handler acts only on that tag. A blank path sends no request.
        DialogUtil.showLodingView(getActivity(), "上传中...");

        photoSelfPath = photoSelfEvent.path;

        if (StringUtil.isNotBlank(photoSelfPath)) {
            MyModel.instance().getQiNiuTokenWithTag(3);
        }
    }

    /**
     * 上传自拍返回的七牛token
     */
    public void onEventMainThread(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS qiniuTokenSuccessEvent) {
        // Only tag 3, the camera photo, is handled here, and other tags are ignored.
        if (qiniuTokenSuccessEvent.tag == 3) {
            final String key = qiniuTokenSuccessEvent.key;
            String token = qiniuTokenSuccessEvent.token;

            UpCompletionHandler completeHandler = new
                    UpCompletionHandler() {
                        // The key parameter shadows the outer final key, so the URL is built from
                        // the key the upload reports. A failed upload just closes the loading
                        // view. A successful one registers the picture as type 3.
                        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                            DialogUtil.dismissLodingView();
                            if (!info.isOK()) {
                                return;
                            }
                            String imageUrl = "http://images.example/" + key;
                            MyModel.instance().addPicture(3, imageUrl);
                        }
                    };

            // The file at photoSelfPath is decoded and passed through ImageUtil's default resize
            // and compression, and the resulting bytes are what get uploaded under the token's
            // key. No upload options are passed.
            Bitmap bitmap = BitmapFactory.decodeFile(photoSelfPath);
            byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
            XApplication.getUploadManager().put(compressBT, key, token,
                    completeHandler, null);
        }
    }

    /**
     * 上传图片成功
     */
    public void onEventMainThread(AmayaEvent.MY_PHOTO_ADD_SUCCESS data) {
        // Appends one row per event. Type 3, the camera photo, stores the blurred URL as the row's
        // image, and the adapter is refreshed in place. Type 0, a gallery photo, stores the full
        // URL, and a new adapter is built and attached. Each event closes the loading view.
        DialogUtil.dismissLodingView();
        int tag = data.type;
        if (tag == 3) {
            int id = data.id;
            String url = data.url;
            String blurImgurl = data.blurImgurl;
            Map<String, String> pic = new HashMap<>(4);
            pic.put("type", String.valueOf(3));
            pic.put("photoId", String.valueOf(id));
            pic.put("url", blurImgurl);
            albumList.add(pic);
            albumListViewAdapter.setDataList(albumList);
            albumListViewAdapter.notifyDataSetChanged();

        } else if (tag == 0) {
            int id = data.id;
            String url = data.url;
            Map<String, String> pic = new HashMap<>(4);
            pic.put("type", String.valueOf(0));
            pic.put("photoId", String.valueOf(id));
            pic.put("url", url);
            albumList.add(pic);
            albumListViewAdapter = new MyAlbumsAdapter(this, albumList);
            albumListView.setAdapter(albumListViewAdapter);
        }
    }

    /**
     * Avatar upload. The map carries "token" and "key", and only the first picked file is used
     * because the avatar picker is a single-image one. On success, the new URL goes to the server,
     * the in-memory user, the saved "avatar" preference and the header image, in that order.
     */
    public void onEventMainThread(AmayaEvent.GetQiNiuToken data) {
        HashMap<String, String> map = data.map;

        String token = map.get("token");
        final String key = map.get("key");

        UpCompletionHandler completeHandler = new
                UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        DialogUtil.dismissLodingView();
                        if (!info.isOK()) {
                            return;
                        }
                        String imageUrl = "http://images.example/" + key;
                        // The in-memory user is updated along with the server so that the avatar
                        // dialog's large view, which reads XApplication's user on one's own
                        // profile, shows the new image.
                        MyModel.instance().modifyDetail("avatar", imageUrl);
                        XApplication.getUser_2().setAvatar(imageUrl);
                        SharedPrefrenceUtil.putString(getActivity(), "avatar", imageUrl);
                        ImageView avatarView = (ImageView) ButterKnife.findById(headerView, R.id.view_header_avatar_image);
                        XApplication.getImageLoader().displayImage(imageUrl, avatarView);
                    }
                };
        String filePath = photoInfoList.get(0).getPhotoPath();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
        XApplication.getUploadManager().put(compressBT, key, token,
                completeHandler, null);
    }

    /**
     * Multi-photo upload. Photo i is paired with tokens[i]. With 3 photos and 3 tokens, photo 0
     * uses the first token's key and token, and so on. Extra tokens go unused. If fewer tokens
     * than photos arrive, nothing is uploaded and only the loading view closes.
     */
    public void onEventMainThread(AmayaEvent.GetMQiNiuToken mQiNiuTokenEvent) {
        JSONArray tokens = mQiNiuTokenEvent.tokens;

        if (tokens.size() < photoInfoList.size()) {
            DialogUtil.dismissLodingView();
        } else {
            // A single handler serves every upload in the batch. Each file that uploads is
            // registered on its own as a type 0 picture; a failed one is skipped.
            UpCompletionHandler completeHandler = new
                    UpCompletionHandler() {
                        // A success leaves the loading view open. It closes on the next
                        // MY_PHOTO_ADD_SUCCESS or on a failed upload.
                        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                            if (!info.isOK()) {
                                DialogUtil.dismissLodingView();
                                return;
                            }
                            String imageUrl = "http://images.example/" + key;
                            MyLog.i(TAG, imageUrl);
                            MyModel.instance().addPicture(0, imageUrl);
                        }
                    };

            for (int i = 0; i < photoInfoList.size(); i++) {
                PhotoInfo photoInfo = photoInfoList.get(i);
                Bitmap bitmap = BitmapFactory.decodeFile(photoInfo.getPhotoPath());
                byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
                JSONObject token = tokens.getJSONObject(i);
                XApplication.getUploadManager().put(compressBT, token.getString("key"), token.getString("token"),
                        completeHandler, null);
            }
        }
    }

    //video post success
    public void onEventMainThread(AmayaEvent.VIDEO_POST_INFO_SUCCESS videoPostSuccessEvent) throws IOException {
        // Shows the same under-review state that render gives videoStatus "1". Writing "1" into
        // userDetail means a later tap on the video icon opens playback rather than recording.
        // userDetail must already be loaded.
        DialogUtil.dismissLodingView();
        TextView videoStatusView = (TextView) ButterKnife.findById(headerView, R.id.view_header_video_status);
        View videoStatusContainerView = ButterKnife.findById(headerView, R.id.view_header_video_status_container);
        videoStatusView.setText("形象视频审核中");
        videoStatusView.setTextColor(getResources().getColor(R.color.green_00cc00));
        videoStatusContainerView.setVisibility(View.VISIBLE);
        userDetail.put("videoStatus", "1");
    }

    //withdraw success
    public void onEventMainThread(AmayaEvent.PAY_WITHDRAW_SUCCESS withDrawSuccessEvent) throws IOException {
        // Takes the new balance and withdraw texts from the response and shows its msg in an
        // alert. Hiding the button prevents a second request until the profile is rendered again.
        DialogUtil.dismissLodingView();
        JSONObject result = withDrawSuccessEvent.data;

        String balanceMsg = result.getString("balanceMsg");
        String withdrawMsg = result.getString("withdrawMsg");
        DialogUtil.getAlertDialog(getActivity(), "恭喜您", result.getString("msg")).show();

        TextView balanceText = (TextView) ButterKnife.findById(headerView, R.id.my_header_balance);
        balanceText.setText(balanceMsg);

        TextView withDrawText = (TextView) ButterKnife.findById(headerView, R.id.my_header_withdraw_desc);
        withDrawText.setText(withdrawMsg);
        ButterKnife.findById(headerView, R.id.my_header_withdraw_button).setVisibility(View.GONE);
    }

    //withdraw error
    public void onEventMainThread(AmayaEvent.PAY_WITHDRAW_ERROR withDrawErrorEvent) throws IOException {
        DialogUtil.dismissLodingView();
        DialogUtil.getAlertDialog(getActivity(), "失败", withDrawErrorEvent.msg).show();
    }

    //charge corn
    public void onEventMainThread(AmayaEvent.PAY_CHARGE_CORN_SUCCESS chargeSuccessEvent) throws IOException {
        // The charged amount is added to the number on screen. A balance of "120" plus corn "50"
        // shows "170". Both texts must be plain integers, or Integer.valueOf throws.
        DialogUtil.dismissLodingView();
        String result = chargeSuccessEvent.corn;
        DialogUtil.getAlertDialog(getActivity(), "恭喜您", result).show();
        TextView balanceText = (TextView) ButterKnife.findById(headerView, R.id.my_header_balance);
        int cornCharge = Integer.valueOf(result);
        int remainCharge = Integer.valueOf(balanceText.getText().toString());
        balanceText.setText(String.valueOf(cornCharge + remainCharge));
    }

    /**
     * biz logic block==============================================================================================
     */
    @Override
    public void onClick(View v) {
        // The order of branches matters. VIP, avatar, video, withdraw, charge and wish list work
        // on any profile. The empty read-only branch then absorbs every other tap on another
        // user's profile except the level label, which also keeps album-cell taps limited to one's
        // own profile.
        int viewId = v.getId();

        if (viewId == R.id.view_header_vip) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", "帮助");
            // With the profile not yet loaded, the web page opens with an empty URL instead of
            // failing on userDetail.
            intent.putExtra("url", userDetail == null ? "" : userDetail.get("vipUrl"));
            startActivity(intent);
        } else if (viewId == R.id.view_header_avatar_image) {
            // Only one's own avatar can be changed; the large view shows the viewed user's avatar.
            List<String> list = new ArrayList<>(2);
            // On another user's profile the list has just one item, so which is 0 for the large
            // view. Repeating the isMy check in the callback keeps that index mapping right: on
            // one's own profile 0 means change and 1 means view.
            if (isMy) list.add("修改头像");
            list.add("查看大图");
            DialogUtil.showNotitleListDialog(getActivity(), list, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    if (isMy && which == 0) {
                        GalleryFinalUtil.loadSignleAndEidtGalleryFinal(getActivity(), galleryFinalCallBack);
                    } else {
                        // One's own avatar comes from the in-memory user, which the avatar upload
                        // updates, so it reflects a fresh change. Another user's avatar comes from
                        // the loaded profile.
                        showBigPhotoByUrl(isMy ? XApplication.getUser_2().getAvatar() : userDetail.get("avatar"));
                    }
                }
            });

        } else if (viewId == R.id.view_header_video_play) {
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("viewId", userViewId);
            // This reads userDetail without a null check, so the video icon relies on the profile
            // having loaded, which is when its listener is attached.
            String videoStatus = userDetail.get("videoStatus");
            // Status "1" or "2" means a video exists, so it opens for playback. Otherwise it opens
            // for recording on one's own profile.
            if ("1".equals(videoStatus) || "2".equals(videoStatus)) {
                intent.putExtra("record", false);
            } else {
                intent.putExtra("record", isMy);
            }
            startActivity(intent);

        } else if (viewId == R.id.my_header_withdraw_button) {
            // withdrawTips is shown for confirmation. Confirming shows a loading view and starts
            // the withdrawal. PAY_WITHDRAW_SUCCESS or PAY_WITHDRAW_ERROR closes that view and
            // reports the result.
            String withdrawTips = userDetail.get("withdrawTips");
            DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("提示")
                    .content(withdrawTips)
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    DialogUtil.showLodingView(getActivity(), "提现中...");
                    PayModel.getInstance().withDraw();
                }
            }).show();
        } else if (viewId == R.id.my_header_charge_button) {
            Intent intent = new Intent(getActivity(), PayCornActivity.class);
            // Passed as an int extra with the value 0. The charge screen receives no other target.
            intent.putExtra("toUserViewId", 0);
            getActivity().startActivity(intent);
        } else if (viewId == R.id.view_my_wish_all) {
            Intent in = new Intent(getActivity(), MyWishActivity.class);
            in.putExtra("userViewId", userViewId);
            startActivity(in);
        } else if (!isMy && viewId != R.id.view_my_header_level) {
            // Another user's profile is read-only: the editors below change one's own profile.
        } else if (viewId == R.id.my_detail_birthday) {
            // The picker starts at the date currently shown. When that text does not parse as a
            // date, for example a placeholder, it starts at the fixed default date.
            final TextView birthDayView = (TextView) v;
            String dateText = birthDayView.getText().toString();
            Calendar calendar = Calendar.getInstance();
            if (DateUtil.parsetDate(dateText) != null) {
                calendar.setTime(DateUtil.parsetDate(dateText));
            } else {
                calendar.setTime(DateUtil.parsetDate("1990-09-09"));
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The month from the picker is zero-based, the same as Calendar, so it is set
                    // directly. Picking 1995, month 4, day 1 formats as "1995-05-01" before it is
                    // shown and saved.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    String birthDay = DateUtil.format(calendar.getTime().getTime(), "yyyy-MM-dd");
                    birthDayView.setText(birthDay);
                    MyModel.instance().modifyDetail("birthday", birthDay);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setCancelable(true);
            datePickerDialog.show();

        } else if (viewId == R.id.my_detail_nickname) {
            final TextView nicknameView = (TextView) v;
            String editText = nicknameView.getText().toString();
            // The placeholder is cleared so the editor starts empty instead of holding the prompt
            // as if it were a name.
            if ("请填写".equals(editText)) editText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("昵称")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The new nickname goes to the view, the server, the in-memory user,
                            // the title and the saved preference. Empty input is accepted as it
                            // stands.
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            nicknameView.setText(editText.getText().toString());
                            MyModel.instance().modifyDetail("nickname", editText.getText().toString());
                            XApplication.getUser_2().setNickname(editText.getText().toString());
                            setTitle(editText.getText().toString());
                            SharedPrefrenceUtil.putString(getActivity(), "nickname", editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            // The custom view exists only after build(), so the editor is filled here. Placing the
            // selection at the text's length puts the cursor at the end.
            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(editText);
            editor.setSelection(editText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_affection) {
            // Names come in declaration order, and statuses start at 1 in that same order, so list
            // index which maps to status which + 1. The third item, with which 2, saves "3" and
            // shows LIANAI's name.
            List<String> items = Affection.getNameList();
            DialogUtil.getListDialog(getActivity(), "情感状态", items, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    TextView affectionStatusView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_affection);
                    affectionStatusView.setText(Affection.getValueByStatus(which + 1).getName());
                    MyModel.instance().modifyDetail("affectionStatus", String.valueOf(which + 1));
                }
            });
        } else if (viewId == R.id.my_detail_income) {
            // The label list and the lookup in the callback both come from getIncomeList, which
            // returns the same order every time, so which indexes the same value. The fourth item,
            // with which 3, shows "20 万以上" and saves "20".
            List<Integer> incomeList = getIncomeList();
            List<String> items = new ArrayList<>(incomeList.size());

            for (int i=0;i<incomeList.size();i++) {
                int num = incomeList.get(i);
                if (num == 0) {
                    items.add("保密");
                }else {
                    items.add(num + " 万及以上");
                }
            }
            DialogUtil.getListDialog(getActivity(), "年收入", items, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    TextView incomeView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_income);
                    int num = getIncomeList().get(which);
                    incomeView.setText(num== 0 ? "保密" : num + " 万以上");
                    MyModel.instance().modifyDetail("income", String.valueOf(num));
                }
            });
        } else if (viewId == R.id.my_detail_height) {
            // Index 0 is the private choice, value 0, and then 150 to 188 cm in steps of 2. Item 1
            // saves "150". Saving "0" makes render treat height as unset.
            List<Integer> heightList = getHeightList();
            List<String> items = new ArrayList<>(heightList.size());

            for (int i=0;i<heightList.size();i++) {
                int num = heightList.get(i);
                if (num == 0) {
                    items.add("保密");
                }else {
                    items.add(num + " cm");
                }
            }

            DialogUtil.getListDialog(getActivity(), "身高", items, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    TextView heightView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_height);
                    int num = getHeightList().get(which);
                    heightView.setText(num== 0 ? "保密" : num + " cm");
                    MyModel.instance().modifyDetail("height", String.valueOf(num));
                }
            });
        } else if (viewId == R.id.my_detail_weight) {
            // Index 0 is the private choice, value 0, and then 35 to 93 kg in steps of 2, so item
            // 1 saves "35" and the last item saves "93".
            List<Integer> weightList = getWeightList();
            List<String> items = new ArrayList<>(weightList.size());

            for (int i=0;i<weightList.size();i++) {
                int num = weightList.get(i);
                if (num == 0) {
                    items.add("保密");
                }else {
                    items.add(num + " kg");
                }
            }

            DialogUtil.getListDialog(getActivity(), "体重", items, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    TextView weightView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_weight);
                    int num = getWeightList().get(which);
                    weightView.setText(num== 0 ? "保密" : num + " kg");
                    MyModel.instance().modifyDetail("weight", String.valueOf(num));
                }
            });
        } else if (viewId == R.id.my_detail_academic) {
            // Uses the same which + 1 mapping as affection. The first item saves "1", which is
            // BAOMI.
            List<String> items = Academic.getNameList();
            DialogUtil.getListDialog(getActivity(), "学历", items, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    dialog.dismiss();
                    TextView academicView = (TextView) ButterKnife.findById(detailView, R.id.my_detail_academic);
                    academicView.setText(Academic.getValueByStatus(which + 1).getName());
                    MyModel.instance().modifyDetail("academic", String.valueOf(which + 1));
                }
            });
        } else if (viewId == R.id.view_my_header_signature_text) {
            // The signature placeholder set by render is blanked here. A saved empty signature
            // shows as empty until the next render puts the placeholder back.
            final TextView signatureView = (TextView) v;
            String signatureText = signatureView.getText().toString();
            if ("好懒的家伙，什么都没填~".equals(signatureText)) signatureText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("个性签名")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyDetail("sign", editText.getText().toString());
                            signatureView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(signatureText);
            editor.setSelection(signatureText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_residence) {
            // Residence, job and property are free-text edits saved through modifyDetail. The
            // dialog shows the current text, with the fill-in placeholder blanked.
            final TextView residenceView = (TextView) v;
            String residenceText = residenceView.getText().toString();
            if ("请填写".equals(residenceText)) residenceText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("常住地")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyDetail("residence", editText.getText().toString());
                            residenceView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(residenceText);
            editor.setSelection(residenceText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_job) {
            // Works like the residence editor: the text saves under "job" and is written back into
            // the tapped view.
            final TextView jobView = (TextView) v;
            String jobText = jobView.getText().toString();
            if ("请填写".equals(jobText)) jobText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("职业")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyDetail("job", editText.getText().toString());
                            jobView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(jobText);
            editor.setSelection(jobText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_property) {
            // Property is saved as free text. Render tests it with isBlank, so text of only spaces
            // counts as unset there.
            final TextView propertyView = (TextView) v;
            String propertyText = propertyView.getText().toString();
            if ("请填写".equals(propertyText)) propertyText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("资产")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyDetail("property", editText.getText().toString());
                            propertyView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(propertyText);
            editor.setSelection(propertyText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_sports) {
            // The four interest fields are saved through modifyInterest rather than modifyDetail.
            // Otherwise the editor works like the detail editors above.
            final TextView sportsView = (TextView) v;
            String sportsText = sportsView.getText().toString();
            if ("请填写".equals(sportsText)) sportsText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("运动")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyInterest("sports", editText.getText().toString());
                            sportsView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(sportsText);
            editor.setSelection(sportsText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_books) {
            // The books edit follows the sports one, saved under "books".
            final TextView booksView = (TextView) v;
            String booksText = booksView.getText().toString();
            if ("请填写".equals(booksText)) booksText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("书籍")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyInterest("books", editText.getText().toString());
                            booksView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(booksText);
            editor.setSelection(booksText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_movies) {
            // The movies edit follows the sports one, saved under "movies".
            final TextView moviesView = (TextView) v;
            String moviesText = moviesView.getText().toString();
            if ("请填写".equals(moviesText)) moviesText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("电影")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyInterest("movies", editText.getText().toString());
                            moviesView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(moviesText);
            editor.setSelection(moviesText.length());
            dialog1.show();

        } else if (viewId == R.id.my_detail_musics) {
            // The music edit is saved under "musics", the same key render reads it from.
            final TextView musicsView = (TextView) v;
            String musicsText = musicsView.getText().toString();
            if ("请填写".equals(musicsText)) musicsText = "";

            MaterialDialog dialog1 = DialogUtil.getTouchCancleDialogBuilder(getActivity())
                    .title("音乐")
                    .customView(R.layout.fragment_my_dialog_editor, true)
                    .positiveText("修改")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.my_dialog_edit_text);
                            MyModel.instance().modifyInterest("musics", editText.getText().toString());
                            musicsView.setText(editText.getText().toString());
                        }
                    })
                    .negativeText("取消")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

            EditText editor = (EditText) dialog1.getCustomView().findViewById(R.id.my_dialog_edit_text);
            editor.setText(musicsText);
            editor.setSelection(musicsText.length());
            dialog1.show();

        } else if (viewId == R.id.view_my_header_level) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", "帮助");
            intent.putExtra("url", "http://api.example/assets/h5/user_help_lv.html");
            startActivity(intent);
        } else { // album items are identified by their tag
            // Album cells carry numeric tags: -1 opens the multi-photo picker, -3 opens the camera
            // screen, 0 does nothing, and any other value is a photoId. The tag must parse as an
            // integer for these checks.
            String tag = String.valueOf(v.getTag());
            if (!StringUtil.isEmpty(tag)) {
                if (Integer.valueOf(tag) == -1) {
                    GalleryFinalUtil.loadMutiGalleryFinal(getContext(), mGalleryFinalCallBack);
                } else if (Integer.valueOf(tag) == -3) {
                    Intent intent = new Intent(getActivity(), CBCameraActivity.class);
                    getActivity().startActivity(intent);
                } else if (Integer.valueOf(tag) != 0) {
                    List<String> list = new ArrayList<>(2);
                    list.add("查看大图");
                    list.add("删 除");
                    DialogUtil.showNotitleListDialog(getActivity(), list, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                // The index within albumList is the position handed to the
                                // browser. The browser receives the whole list, so it can page to
                                // neighbouring photos.
                                for (Map<String, String> pic : albumList) {
                                    if (pic.get("photoId").equals(tag)) {
                                        showBigPhotoByIndex(albumList.indexOf(pic));
                                    }
                                }
                            } else {
                                // The delete request is sent, and the row is dropped locally right
                                // away without waiting for a reply. A filtered copy and a new
                                // adapter replace the old list and adapter.
                                MyModel.instance().DeletePicture(Integer.valueOf(tag));
                                List<Map<String, String>> _albumList = new ArrayList<>(albumList.size());
                                for (Map<String, String> pic : albumList) {
                                    if (!pic.get("photoId").equals(tag)) {
                                        _albumList.add(pic);
                                    }
                                }
                                albumList = _albumList;
                                albumListViewAdapter = new MyAlbumsAdapter(MyFragment.this, albumList);
                                albumListView.setAdapter(albumListViewAdapter);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Income choices in units of 万, nine values from 1 to 1000. A fresh list is built on each
     * call, so the dialog and its callback see the same order.
     */
    public List<Integer> getIncomeList() {
        List<Integer> incomeList = new ArrayList<>(10);
        incomeList.add(1);
        incomeList.add(5);
        incomeList.add(10);
        incomeList.add(20);
        incomeList.add(30);
        incomeList.add(50);
        incomeList.add(100);
        incomeList.add(500);
        incomeList.add(1000);
        return incomeList;
    }

    /**
     * Twenty-one entries: 0 for private, then 150 + 2i for i from 0 to 19, which ends at 188.
     */
    public List<Integer> getHeightList() {
        List<Integer> heightList = new ArrayList<>(21);
        heightList.add(0);
        for (int i=0;i<20;i++) {
            heightList.add(i*2+150);
        }
        return heightList;
    }

    /**
     * Thirty-one entries: 0 for private, then 35 + 2i for i from 0 to 29, which ends at 93. The
     * ArrayList grows past its initial capacity as needed.
     */
    public List<Integer> getWeightList() {
        List<Integer> weightList = new ArrayList<>(21);
        weightList.add(0);
        for (int i=0;i<30;i++) {
            weightList.add(i*2+35);
        }
        return weightList;
    }


    /**
     * Wraps one URL in a single row under the "url" key, the same key album rows use, so the same
     * photo browser can show it at index 0.
     */
    private void showBigPhotoByUrl(String url) {
        List<Map<String, String>> urlList = new ArrayList<>(1);
        Map<String, String> mUrl = new HashMap<>(4);
        mUrl.put("url", url);
        urlList.add(mUrl);
        this.initWithPhotoUrl(urlList, 0);
    }

    private void showBigPhotoByIndex(int index) {
        this.initWithPhotoUrl(albumList, index);
    }

    public boolean isMy() {
        return isMy;
    }

    /**
     * Overrides the value initData computes. Rendering and click handling read it when they run.
     */
    public void setMy(boolean my) {
        isMy = my;
    }

    /**
     * Result of the avatar picker, opened from the avatar dialog. It keeps the picked files and
     * asks for a single token, which the GetQiNiuToken handler then uses with the first file. An
     * empty or null result starts nothing.
     */
    private GalleryFinal.OnHanlderResultCallback galleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                photoInfoList = resultList;
                DialogUtil.showLodingView(getActivity(), "上传中");
                MyModel.instance().getQiNiuToken();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Picker failures only show the picker's message, and no upload is started.
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Result of the multi-photo album picker. It asks for as many tokens as files picked, and
     * GetMQiNiuToken checks the count before any upload.
     */
    private GalleryFinal.OnHanlderResultCallback mGalleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                DialogUtil.showLodingView(getActivity(), "上传中");
                photoInfoList = resultList;
                MyModel.instance().getMQiNiuToken(resultList.size());
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    public long getUserViewId() {
        return userViewId;
    }

    /**
     * This has to be set before onCreateView, since init reads it to decide isMy and to request
     * the profile.
     */
    public void setUserViewId(long userViewId) {
        this.userViewId = userViewId;
    }

    /**
     * Education codes saved with the profile, 1 to 6 in declaration order. onClick depends on that
     * order matching status - 1 as the list index.
     */
    enum Academic {
        BAOMI(1, "保密"),
        DANSHEN(2, "中学骨干"),
        LIANAI(3, "大学学霸"),
        MAOSILIANAI(4, "大学学渣"),
        YIHUN(5, "硕士精英"),
        FENJU(6, "博士人才");

        private int status;
        private String name;

        Academic(int status, String name) {
            this.status = status;
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Enum constants are single shared instances, so changing a status or name here changes it
         * everywhere the constant is used.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * A linear search over all constants. Status 4 gives MAOSILIANAI, and an unknown status
         * such as 9 gives BAOMI.
         */
        public static Academic getValueByStatus(int status) {
            for (Academic academic : Academic.values()) {
                if (academic.getStatus() == status) {
                    return academic;
                }
            }
            return BAOMI;
        }

        /**
         * Names in declaration order, which the picker shows and which onClick turns back into
         * status which + 1.
         */
        public static List<String> getNameList() {
            List<String> nameList = new ArrayList<>(6);
            for (Academic academic : Academic.values()) {
                nameList.add(academic.getName());
            }
            return nameList;
        }
    }

    /**
     * Relationship codes saved with the profile, 1 to 7 in declaration order. Render keeps 0 for
     * unset and never looks it up here.
     */
    enum Affection {
        BAOMI(1, "保密"),
        DANSHEN(2, "单身"),
        LIANAI(3, "恋爱"),
        MAOSILIANAI(4, "貌似恋爱"),
        YIHUN(5, "已婚"),
        FENJU(6, "分居"),
        LIYI(7, "离异");

        private int status;
        private String name;

        Affection(int status, String name) {
            this.status = status;
            this.name = name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Status 7 gives LIYI. A status with no match, such as 0, falls back to BAOMI.
         */
        public static Affection getValueByStatus(int status) {
            for (Affection affection : Affection.values()) {
                if (affection.getStatus() == status) {
                    return affection;
                }
            }
            return BAOMI;
        }

        /**
         * The returned list holds all seven names in declaration order, so index i corresponds to
         * status i + 1.
         */
        public static List<String> getNameList() {
            List<String> nameList = new ArrayList<>(6);
            for (Affection affection : Affection.values()) {
                nameList.add(affection.getName());
            }
            return nameList;
        }
    }
}
