/*
 * Shows another user's profile screen. On create it reads the target id from the launching intent,
 * registers on the EventBus, asks MyModel for that user's full info and shows a loading view; the
 * MY_USER_ALL_INFO event then fills the header, album grid and detail rows. Views register this
 * activity as their click listener, so clicks come back to onClick, which opens photos, help
 * pages, video, chat or the wish list. A private-photo flow runs entirely through events: a
 * button-click event starts an eligibility check, whose result either reveals the photo or shows a
 * dialog chosen by gender and coin balance, and a purchase-success event reveals it too. unLoad,
 * called from onDestroy, unregisters from the bus.
 */
package com.ixvilia.dsjy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.common.PhotoBrowerActivity;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.adapter.PersonAlbumsAdapter;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.AuthModel;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.util.CollectionUtils;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.EncryptUtils;
import com.ixvilia.dsjy.util.StringUtil;
import com.ixvilia.dsjy.view.MGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends PhotoBrowerActivity, from which it inherits contentView, baseContainer,
 * photoContainerView, setContentLayout, initPhotoBrower and a base onClick that this class chains
 * to first.
 */
public class PersonInfoActivity extends PhotoBrowerActivity {

    private final static String TAG = PersonInfoActivity.class.getSimpleName();
    /**
     * Id of the profile being shown, read from the "viewId" intent extra with 0 when absent; it is
     * sent with the profile request, reports, blocks, purchases and every screen opened from here.
     */
    private long userViewId;

    /**
     * Starts as an empty list bound to the adapter and is replaced by the response's photoList
     * once the profile loads; the photo click handler and both private-photo reveal paths search
     * this list by its "photoId" entries.
     */
    private List<Map<String, String>> albumList;
    private PersonAlbumsAdapter albumListViewAdapter;
    public MGridView albumListView;
    /**
     * Header, detail and wish-all containers are located once in onCreate and searched again for
     * child views each time the profile loads.
     */
    private View headerView;
    private View detailView;
    private View visitAllWishsView;

    /**
     * When false, each detail row with no value has its container hidden instead of showing a
     * fill-in prompt.
     */
    private boolean isMy = false;

    /**
     * Holds the latest private-photo dialog so each new eligibility result or purchase can dismiss
     * the previous one through DialogUtil.dismissDialog before another is built.
     */
    private MaterialDialog materialDialog;

    /**
     * Raw "user" map from the profile response; it stays null until MY_USER_ALL_INFO arrives, and
     * the VIP click path guards it with a null check before reading vipUrl.
     */
    private Map<String, String> userDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_person);
        // An empty list lets the grid adapter bind before any data exists; the load handler later
        // swaps in both a new list and a new adapter.
        albumList = new ArrayList<>(0);

        albumListViewAdapter = new PersonAlbumsAdapter(PersonInfoActivity.this, albumList);
        // These lookups search inside the inherited contentView, which setContentLayout has just
        // filled, so they must come after that call.
        albumListView = ButterKnife.findById(contentView, R.id.view_my_albums);
        albumListView.setAdapter(albumListViewAdapter);
        headerView = ButterKnife.findById(contentView, R.id.view_my_header);
        detailView = ButterKnife.findById(contentView, R.id.view_my_detail);
        visitAllWishsView = ButterKnife.findById(contentView, R.id.view_my_wish_all);

        // Read before init() because init() sends this id with the profile request.
        userViewId = getIntent().getLongExtra("viewId", 0L);

        init();
        initOther();

    }


    /**
     * Registers for events, requests the profile, sets a fixed title that the load handler later
     * replaces with the username, and builds the right-side actions menu.
     */
    private void init() {
        // Registering before getUserAllInfo means the reply event, delivered to onEventMainThread,
        // finds this screen already subscribed; unLoad undoes the registration.
        EventBus.getDefault().register(this);

        // Nothing is returned here; the result arrives as AmayaEvent.MY_USER_ALL_INFO, whose
        // handler dismisses the loading view shown at the end of this method.
        MyModel.instance().getUserAllInfo(String.valueOf(userViewId));
        setTitle("个人中心");

        // The list is rebuilt on every click, so the VIP-only option reflects the logged-in user's
        // level at the moment the menu is opened.
        setTextButtonRight("更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<>(2);
                list.add("拉黑");
                list.add("举报");
                // The third option is added only when the logged-in user's VIP level is at least
                // 1, so position 2 can be picked only by those users; at level 0 the list has two
                // items.
                if (XApplication.getUser_2().getVipLevel() >= 1) {
                    list.add("全网拉黑(大叔特权)");
                }
                DialogUtil.showNotitleListDialog(PersonInfoActivity.this, list, new
                        MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int
                                    position, CharSequence text) {
                                dialog.dismiss();
                                // Position 0 blocks through MyModel.AddBlack, shows a short toast
                                // and closes the screen at once.
                                if (position == 0) {
                                    MyModel.instance().AddBlack(userViewId);
                                    Toast.makeText(PersonInfoActivity.this, "已拉黑", Toast
                                            .LENGTH_SHORT).show();
                                    PersonInfoActivity.this.finish();

                                } else if (position == 1) {
                                    // Position 1 opens ReportActivity with type 1, the logged-in
                                    // user's id as reporter, and the viewed user's id as both
                                    // target and report id; this screen stays open.
                                    Intent intent = new Intent(PersonInfoActivity.this,
                                            ReportActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("fromUserid", XApplication.getUser_2()
                                                                              .getViewId());
                                    intent.putExtra("toUserid", userViewId);
                                    intent.putExtra("reportId", userViewId);
                                    startActivity(intent);
                                } else if (position == 2) {
                                    // Position 2 makes the same AddBlack call as position 0 but
                                    // confirms with a success dialog instead of a toast.
                                    MyModel.instance().AddBlack(userViewId);
                                    // The screen closes once the confirmation is dismissed.
                                    MaterialDialog blocked = DialogUtil.getSuccessAlertDialog(PersonInfoActivity.this,
                                            "拉黑成功", "已经拉黑,客服核实后,该用户账号将被永久禁用,感谢您的反馈!");
                                    blocked.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            PersonInfoActivity.this.finish();
                                        }
                                    });
                                    blocked.show();
                                }
                            }
                        });
            }


        });


        // Shown last so it covers the screen while the profile request is pending; both the
        // MY_USER_ALL_INFO handler and unLoad dismiss it.
        DialogUtil.showLodingView(PersonInfoActivity.this, "加载中");
    }

    /**
     * Releases what init() set up, the EventBus registration and any loading view still on screen,
     * so no event handler runs against this screen afterwards.
     */
    @Override
    protected void unLoad() {
        super.unLoad();
        EventBus.getDefault().unregister(this);
        DialogUtil.dismissLodingView();
    }

    /**
     * Builds the inherited photo browser popup over photoList starting at currentItem and shows it
     * pinned to the top of baseContainer; nothing is shown unless CollectionUtils.isNotEmpty
     * accepts the list.
     */
    private void initWithPhotoUrl(List<Map<String, String>> photoList, int currentItem) {
        if (CollectionUtils.isNotEmpty(photoList)) {
            PopupWindow photoBrowerPopupWindow = initPhotoBrower(this, photoList, currentItem);
            photoBrowerPopupWindow.showAtLocation(baseContainer, Gravity.TOP, 0, 0);
        }
    }

    /**
     * unLoad runs after the superclass teardown, stopping event delivery once the screen is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unLoad();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Fills the whole screen from the profile response; greenrobot EventBus delivers
     * onEventMainThread methods on the main thread, which these view updates need. The loading
     * view is dismissed first in every case, and an empty data map leaves every view untouched and
     * attaches no click listeners, including the chat button.
     */
    public void onEventMainThread(AmayaEvent.MY_USER_ALL_INFO result) {
        Map<String, Object> data = result.data;
        DialogUtil.dismissLodingView();

        if (data.size() > 0) {
            // Every field is read as a string from the "user" entry; numeric ones such as
            // vipLevel, age, affectionStatus and academic are parsed further down with
            // Integer.valueOf.
            userDetail = (Map<String, String>) data.get("user");
            String viewId = userDetail.get("viewId");
            String username = userDetail.get("username");
            String avatar = userDetail.get("avatar");
            String gender = userDetail.get("gender");
            String vipLevel = userDetail.get("vipLevel");
            String level = userDetail.get("level");
            String avatarStatus = userDetail.get("avatarStatus");
            String videoStatus = userDetail.get("videoStatus");

            String constellation = userDetail.get("constellation");
            String age = userDetail.get("age");
            String sign = userDetail.get("sign");
            ImageView playVideoView = ButterKnife.findById(headerView, R.id.view_header_video_play);
            View videoStatusView = ButterKnife.findById(headerView,
                    R.id.view_header_video_status_container);
            // Video controls appear only when videoStatus is exactly "2"; any other value,
            // including a missing one, hides both views and gives the play button no listener.
            if ("2".equals(videoStatus)) {
                videoStatusView.setVisibility(View.VISIBLE);
                playVideoView.setVisibility(View.VISIBLE);
                playVideoView.setOnClickListener(this);
            } else {
                videoStatusView.setVisibility(View.GONE);
                playVideoView.setVisibility(View.GONE);
            }

            // The loaded username replaces the fixed title set in init().
            setTitle(username);


            //genderAgeContainer
            LinearLayout genderAgeContainer = ButterKnife.findById(headerView, R.id.view_header_gender_age_container);
            ImageView genderView = ButterKnife.findById(headerView, R.id.view_my_header_gender_icon);
            TextView ageText = ButterKnife.findById(headerView, R.id.view_my_header_age_text);
            TextView constellationText = ButterKnife.findById(headerView, R.id
                    .view_my_header_constellation_text);

            TextView levelText = ButterKnife.findById(headerView, R.id
                    .view_my_header_level);
            // The level text is shown and made clickable, opening the level help page through
            // onClick, only when a level string is present.
            if (StringUtil.isNotEmpty(level)) {
                levelText.setVisibility(View.VISIBLE);
                levelText.setText(level);
                levelText.setOnClickListener(this);
            } else {
                levelText.setVisibility(View.GONE);
            }

            //大叔图标展示
            ImageView iconView = ButterKnife.findById(headerView, R.id
                    .view_header_vip);
            // vipLevel 1, 2 and 3 pick the silver, golden and diamond icons, and any other number
            // hides the icon; for example "2" parses to 2 and shows the golden icon. The click
            // listener is attached whenever the string is non-empty, even when the icon ended up
            // hidden.
            if (StringUtil.isNotEmpty(vipLevel)) {
                int vipLevelInt = Integer.valueOf(vipLevel );
                if ( 1 == vipLevelInt) {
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
            //avatar
            ImageView avatarView = ButterKnife.findById(headerView, R.id
                    .view_header_avatar_image);
            // Avatar, activity-time button and signature all send clicks to onClick; the avatar
            // opens its enlarged image and the button requests the activity time.
            avatarView.setOnClickListener(this);
            //活跃度
            Button activeButton = ButterKnife.findById(headerView, R.id.my_header_active);
            activeButton.setOnClickListener(this);
            //签名
            TextView signView = ButterKnife.findById(headerView, R.id
                    .view_my_header_signature_text);
            signView.setOnClickListener(this);

            // Ages that parse to 0 or less show blank text: "0" gives an empty string while "28"
            // is shown unchanged.
            if (StringUtil.isNotEmpty(age) && Integer.valueOf(age) > 0) {
                ageText.setText(age);
            } else {
                ageText.setText("");
            }

            constellationText.setText(constellation);

            // Gender "1" gives the blue background, blue text and male icon, "2" the red ones and
            // female icon; any other value gives a white background, black text and a hidden
            // gender icon.
            if ("1".equals(gender)) {
                genderAgeContainer.setBackgroundResource(R.drawable.my_item_blue_corner_bg);
                genderView.setImageResource(R.mipmap.icon_male);
                ageText.setTextColor(getResources().getColor(R.color.blue_common));
                constellationText.setTextColor(getResources().getColor(R.color.blue_common));
            } else if ("2".equals(gender)) {
                genderAgeContainer.setBackgroundResource(R.drawable.my_item_red_corner_bg);
                genderView.setImageResource(R.mipmap.icon_female);
                ageText.setTextColor(getResources().getColor(R.color.red_d94848));
                constellationText.setTextColor(getResources().getColor(R.color.red_d94848));
            } else {
                genderAgeContainer.setBackgroundColor(getResources().getColor(R.color.white));
                genderView.setVisibility(View.GONE);
                ageText.setTextColor(getResources().getColor(R.color.black));
                constellationText.setTextColor(getResources().getColor(R.color.black));
            }

            // The avatar string is handed to the app-wide image loader, which loads it into the
            // header image.
            XApplication.getImageLoader().displayImage(avatar, avatarView);

            // An empty signature is replaced with a fixed default line before it is displayed.
            if (StringUtil.isEmpty(sign)) {
                sign = "好懒的家伙，确实什么都没填~";
            }

            signView.setText(sign);

            //相册
            albumList = (List<Map<String, String>>) data.get("photoList");
            // Both list and adapter are replaced rather than updating the list from onCreate, so
            // later lookups in onClick and in the private-photo handlers search this new list from
            // the response.
            albumListViewAdapter = new PersonAlbumsAdapter(PersonInfoActivity.this, albumList);
            albumListView.setAdapter(albumListViewAdapter);

            // The show-all-wishes view opens MyWishActivity for this user through onClick.
            visitAllWishsView.setOnClickListener(this);
            //设置详细信息
            //accountId
            TextView accountIdView = ButterKnife.findById(detailView, R.id.my_detail_accountid);
            // The account row shows the viewId string from the response.
            accountIdView.setText(viewId);


            //nickname
            TextView nicknameView = ButterKnife.findById(detailView, R.id.my_detail_nickname);
            // Each detail row follows the same three-way rule: with isMy false and the value
            // missing, the row's container is hidden; with the value missing otherwise, a fill-in
            // or choose prompt is shown; else the value itself is shown. Missing means empty,
            // blank or "0" depending on the field.
            if (!isMy) {
                ButterKnife.findById(detailView, R.id.my_detail_nickname_container).setVisibility
                        (View.GONE);
            } else if (StringUtil.isBlank(username)) {
                nicknameView.setText("请填写");
            } else {
                nicknameView.setText(username);
            }

            // The listener is attached whichever branch ran, including when its container was
            // hidden.
            nicknameView.setOnClickListener(this);

            //affection
            TextView affectionStatusView = ButterKnife.findById(detailView, R.id.my_detail_affection);
            // affectionStatus is parsed as an int where 0 means unset; other numbers go through
            // Affection, so 3 shows LIANAI's label and an unknown 9 falls back to BAOMI's.
            int affection = Integer.valueOf(userDetail.get("affectionStatus"));
            if (!isMy && affection == 0) {
                ButterKnife.findById(detailView, R.id.my_detail_affection_container).setVisibility(View.GONE);
            } else if (affection == 0) {
                affectionStatusView.setText("请选择");
            } else {
                affectionStatusView.setText(Affection.getValueByStatus(affection).getName());
            }

            affectionStatusView.setOnClickListener(this);


            //residence
            TextView residenceView = ButterKnife.findById(detailView, R.id.my_detail_residence);
            if (!isMy && StringUtil.isEmpty(userDetail.get("residence"))) {
                ButterKnife.findById(detailView, R.id.my_detail_residence_container).setVisibility(View.GONE);
            } else if (StringUtil.isEmpty(userDetail.get("residence"))) {
                residenceView.setText("请填写");
            } else {
                residenceView.setText(userDetail.get("residence"));
            }

            residenceView.setOnClickListener(this);

            // job
            TextView jobView = ButterKnife.findById(detailView, R.id.my_detail_job);

            if (!isMy && StringUtil.isEmpty(userDetail.get("job"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_job_container).setVisibility(View.GONE);
            } else if (StringUtil.isEmpty(userDetail.get("job"))) {
                jobView.setText("请填写");
            } else {
                jobView.setText(userDetail.get("job"));
            }
            jobView.setOnClickListener(this);

            //income
            TextView incomeView = ButterKnife.findById(detailView, R.id.my_detail_income);
            // Income, height and weight treat the string "0" as unset; set values get a unit
            // suffix, so income "50" shows "50 万以上" and height "175" shows "175 cm".
            if (!isMy && "0".equals(userDetail.get("income"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_income_container).setVisibility(View.GONE);
            } else if ("0".equals(userDetail.get("income"))) {
                incomeView.setText("请选择");
            } else {
                incomeView.setText(userDetail.get("income") + " 万以上");
            }
            incomeView.setOnClickListener(this);


            //height
            TextView heightView = ButterKnife.findById(detailView, R.id.my_detail_height);
            if (!isMy && "0".equals(userDetail.get("height"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_height_container).setVisibility(View.GONE);
            } else if ("0".equals(userDetail.get("height"))) {
                heightView.setText("请选择");
            } else {
                heightView.setText(userDetail.get("height") + " cm");
            }
            heightView.setOnClickListener(this);

            //weight
            TextView weightView = ButterKnife.findById(detailView, R.id.my_detail_weight);
            if (!isMy && "0".equals(userDetail.get("weight"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_weight_container).setVisibility(View.GONE);
            } else if ("0".equals(userDetail.get("weight"))) {
                weightView.setText("请选择");
            } else {
                weightView.setText(userDetail.get("weight") + " kg");
            }
            weightView.setOnClickListener(this);

            //birthday
            TextView birthdayView = ButterKnife.findById(detailView, R.id.my_detail_birthday);

            // Birthday is never hidden: with isMy false an empty value shows the same text as the
            // BAOMI labels, otherwise a choose prompt.
            if (!isMy && StringUtil.isEmpty(userDetail.get("birthday"))) {
                birthdayView.setText("保密");
            } else if (StringUtil.isEmpty(userDetail.get("birthday"))) {
                birthdayView.setText("请选择");
            } else {
                birthdayView.setText(userDetail.get("birthday"));
            }
            birthdayView.setOnClickListener(this);

            //学历
            TextView academicView = ButterKnife.findById(detailView, R.id.my_detail_academic);
            // Academic "0" is unset; other values are parsed and mapped through
            // Academic.getValueByStatus, so "4" shows MAOSILIANAI's label and an out-of-range
            // number shows BAOMI's.
            if (!isMy && "0".equals(userDetail.get("academic"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_academic_container).setVisibility(View.GONE);
            } else if ("0".equals(userDetail.get("academic"))) {
                academicView.setText("请选择");
            } else {
                academicView.setText(Academic.getValueByStatus(Integer.valueOf(userDetail.get
                        ("academic"))).getName());
            }
            academicView.setOnClickListener(this);

            //固定资产
            TextView propertyView = ButterKnife.findById(detailView, R.id.my_detail_property);

            // Property, like the nickname, is tested with StringUtil.isBlank, while the other
            // free-text rows use isEmpty.
            if (!isMy && StringUtil.isBlank(userDetail.get("property"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_property_container).setVisibility(View.GONE);
            } else if (StringUtil.isBlank(userDetail.get("property"))) {
                propertyView.setText("请填写");
            } else {
                propertyView.setText(userDetail.get("property"));
            }
            propertyView.setOnClickListener(this);

            // sports
            TextView sportsView = ButterKnife.findById(detailView, R.id.my_detail_sports);
            if (!isMy && StringUtil.isEmpty(userDetail.get("sports"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_sports_container).setVisibility(View.GONE);
            } else if (StringUtil.isEmpty(userDetail.get("sports"))) {
                sportsView.setText("请填写");
            } else {
                sportsView.setText(userDetail.get("sports"));
            }
            sportsView.setOnClickListener(this);


            //books
            TextView booksView = ButterKnife.findById(detailView, R.id.my_detail_books);
            // Here the hide check and the text choice are two separate if statements, so the books
            // text is set in every case, including after the container has been hidden.
            if (!isMy && StringUtil.isEmpty(userDetail.get("books"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_books_container).setVisibility(View.GONE);
            }

            if (StringUtil.isEmpty(userDetail.get("books"))) {
                booksView.setText("请填写");
            } else {
                booksView.setText(userDetail.get("books"));
            }
            booksView.setOnClickListener(this);

            //movies
            TextView moviesView = ButterKnife.findById(detailView, R.id.my_detail_movies);
            if (!isMy && StringUtil.isEmpty(userDetail.get("movies"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_movies_container).setVisibility(View.GONE);
            } else if (StringUtil.isEmpty(userDetail.get("movies"))) {
                moviesView.setText("请填写");
            } else {
                moviesView.setText(userDetail.get("movies"));
            }
            moviesView.setOnClickListener(this);

            //music
            TextView musicView = ButterKnife.findById(detailView, R.id.my_detail_musics);
            if (!isMy && StringUtil.isEmpty(userDetail.get("musics"))) {
                ButterKnife.findById(detailView, R.id
                        .my_detail_musics_container).setVisibility(View.GONE);
            } else if (StringUtil.isEmpty(userDetail.get("musics"))) {
                musicView.setText("请填写");
            } else {
                musicView.setText(userDetail.get("musics"));
            }
            musicView.setOnClickListener(this);


            // The interests header is hidden only when isMy is false and all four of music,
            // movies, books and sports are empty, which is exactly when every interest row above
            // was hidden.
            if (!isMy && StringUtil.isEmpty(userDetail.get("musics")) &&
                    StringUtil.isEmpty(userDetail.get("movies")) && StringUtil.isEmpty(userDetail.get("books"))
                    && StringUtil.isEmpty(userDetail.get("sports"))) {
                ButterKnife.findById(detailView, R.id
                        .my_interest_header).setVisibility(View.GONE);
            }

            // The chat button gets its listener only after a non-empty profile has loaded; it
            // opens ChatActivity for this user.
            ButterKnife.findById(contentView, R.id.person_chat_button).setOnClickListener(this);
        }
    }

    /**
     * Handles the reply to the invite-to-fill-profile request sent from onClick. A non-empty
     * result always triggers MyModel.invide for this user with 1; the "update" value then picks
     * the message: "1" shows an alert dialog, anything else, including a missing key that
     * String.valueOf turns into "null", shows a toast.
     */
    public void onEventMainThread(AmayaEvent.MY_DETAIL_PROGRESS data) {
        DialogUtil.dismissLodingView();
        Map<String, String> result = data.data;
        if (result.size() > 0) {
            String updateFlag = String.valueOf(result.get("update"));
            MyModel.instance().invide(userViewId, 1);

            if ("1".equals(updateFlag)) {
                DialogUtil.getAlertDialog(PersonInfoActivity.this, "邀请成功",
                        "基于公平原则,您先上传照片才能继续邀请").show();
            } else {
                Toast.makeText(PersonInfoActivity.this, "邀请成功",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    //活跃时间
    public void onEventMainThread(AmayaEvent.MY_ACTIVE_TIME_SUCCESS activeTimeSuccess) {
        // Replaces the fetching text that onClick put on the button with the returned time string;
        // the enabled state is left as onClick set it.
        String time = activeTimeSuccess.time;
        Button button = ButterKnife.findById(headerView, R.id.my_header_active);
        button.setText(time);
    }

    //private photo
    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK photoSelfButtonClickEvent) {
        // Only tag 1 starts the check: a loading view is shown and AuthModel is asked whether this
        // user's private photo may be seen, and AUTH_PHOTOSELF_ABLE carries the answer back to the
        // handler below.
        int tag = photoSelfButtonClickEvent.tag;
        if (tag == 1) {
            DialogUtil.showLodingView(PersonInfoActivity.this, "加载中...");
            long photoViewId = photoSelfButtonClickEvent.photoViewId;
            AuthModel.instance().checkPhotoselfAble(tag, userViewId, photoViewId);
        }
    }

    /**
     * Decides what happens to a private photo after the eligibility check. With surplusCount above
     * 0 and an album URL present, the photo is revealed in place. Otherwise the logged-in user's
     * gender picks the dialog: 2 gets a prompt to complete their info, 1 gets a purchase or top-up
     * dialog chosen by comparing balance with price. Other genders, and tags other than 1, only
     * dismiss the loading view.
     */
    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_ABLE photoSelfAbleEvent) {
        DialogUtil.dismissLodingView();
        int tag = photoSelfAbleEvent.tag;
        final long photoId = photoSelfAbleEvent.photoViewId;
        JSONObject data = photoSelfAbleEvent.data;
        if (tag == 1) {
            // fastjson's getIntValue reads a missing key as 0, so a response without surplusCount
            // takes the dialog path, and a missing balance or price compares as 0.
            int surplusCount = data.getIntValue("surplusCount");
            final int balance = data.getIntValue("balance");
            final int price = data.getIntValue("price");
            final String msg = data.getString("msg");
            final String timestamp = data.getString("timestamp");
            if (surplusCount > 0) {

                JSONObject album = data.getJSONObject("album");

                // The reveal happens only when the album object exists and its url is not blank;
                // otherwise nothing visible changes although surplusCount was positive.
                if (album != null && !StringUtil.isBlank(album.getString("url"))) {
                    final String url = album.getString("url");
                    DialogUtil.dismissLodingView();
                    DialogUtil.dismissDialog(materialDialog);
                    // The blurred cell is found inside the inherited photoContainerView by the tag
                    // "photoself_" plus the photo id, so id 42 looks for "photoself_42"; if no
                    // such cell is found, the album list is left unchanged too.
                    View blurView = photoContainerView.findViewWithTag("photoself_" + photoId);
                    if (blurView != null) {
                        View buyButton = blurView.findViewById(R.id.common_photoself_buy);

                        ImageView iamge = (ImageView) blurView.findViewById(R.id.common_photoself_image);
                        XApplication.getImageLoader().displayImage(url, iamge);
                        // The matching album entry is rewritten to type "0" with the clear URL so
                        // reopening the browser from albumList shows the unlocked image; ids are
                        // compared as strings and only the first match is changed.
                        for (Map<String, String> photo : albumList) {
                            if (String.valueOf(photoId).equals(photo.get("photoId"))) {
                                photo.put("type", "0");
                                photo.put("url", url);
                                break;
                            }
                        }
                        buyButton.setVisibility(View.GONE);
                    }
                }

            } else {
                // Gender 2 branch: both buttons close this screen, and the positive one also posts
                // MAIN_MY_ACTIVE; canceledOnTouchOutside(false) keeps the dialog up until a button
                // is pressed.
                if (XApplication.getUser_2().getGender() == 2) {
                    DialogUtil.dismissLodingView();
                    DialogUtil.dismissDialog(materialDialog);
                    materialDialog = DialogUtil.getDialogBuilder(this)
                                               .title("提示")
                                               .content(msg)
                                               .negativeText("取消")
                                               .positiveText("完善信息")
                                               .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                   @Override
                                                   public void onClick(@NonNull MaterialDialog
                                                                               dialog,
                                                                       @NonNull DialogAction
                                                                               which) {
                                                       dialog.dismiss();
                                                       PersonInfoActivity.this.finish();
                                                   }
                                               }).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull
                                        DialogAction which) {
                                    // The Handler is bound to the main thread here and the post
                                    // runs 300 ms later, so finish() below has already been called
                                    // by the time MAIN_MY_ACTIVE is posted.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
                                        }
                                    }, 300);

                                    PersonInfoActivity.this.finish();
                                }
                            }).canceledOnTouchOutside(false).build();
                    materialDialog.show();
                } else if (XApplication.getUser_2().getGender() == 1) {
                    DialogUtil.dismissLodingView();
                    DialogUtil.dismissDialog(materialDialog);
                    // A balance equal to the price counts as enough: balance 10 with price 10
                    // gives the purchase dialog, balance 9 gives the insufficient-coins dialog.
                    if (balance >= price) {
                        materialDialog = DialogUtil.getStackDialogBuilder(PersonInfoActivity.this)
                                          .title("扣币提醒")
                                          .content(msg)
                                          .titleColorRes(R.color.green_common)
                                          .positiveText("单次购买")
                                          .onPositive(new
                                                              MaterialDialog.SingleButtonCallback() {
                                                  @Override
                                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull
                                                          DialogAction which) {
                                                      dialog.dismiss();
                                                      DialogUtil
                                                              .showLodingView(PersonInfoActivity
                                                                      .this, "购买中...");
                                                      // The purchase is signed from the photo id, the
                                                      // "/v3/balance/photo" path and the timestamp taken
                                                      // from the eligibility response, so it can only
                                                      // follow that response; this screen handles the
                                                      // outcome through the AUTH_PHOTOSELF_PURCHUS events.
                                                      String sign = EncryptUtils.sign(photoId,
                                                              "/v3/balance/photo",
                                                              timestamp);
                                                      AuthModel.instance()
                                                               .purchusPhotoself(userViewId,
                                                                       photoId, sign);
                                                  }
                                              }
                                          )
                                          .negativeText("成为大叔")
                                          .onNegative(new
                                                              MaterialDialog.SingleButtonCallback() {
                                                  @Override
                                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull
                                                          DialogAction which) {
                                                      // Opens PayDashuActivity with this user's id as
                                                      // toUserViewId; this button does not dismiss the
                                                      // dialog itself.
                                                      Intent intent = new Intent
                                                              (PersonInfoActivity.this,
                                                                      PayDashuActivity.class);
                                                      intent.putExtra("toUserViewId", userViewId);
                                                      PersonInfoActivity.this.startActivity(intent);
                                                  }
                                              }
                                          )
                                          .neutralText("取消")
                                          .onNeutral(new
                                                             MaterialDialog.SingleButtonCallback() {
                                                 @Override
                                                 public void onClick(@NonNull MaterialDialog dialog, @NonNull
                                                         DialogAction which) {
                                                     dialog.dismiss();
                                                 }
                                             }
                                          )
                                          .build();
                        materialDialog.show();
                    } else {
                        // The insufficient-balance variant offers the VIP upgrade and a coin
                        // top-up, both passing this user's id as toUserViewId, plus a cancel
                        // button.
                        materialDialog = DialogUtil.getStackDialogBuilder(PersonInfoActivity.this)
                                          .title("愿望币不足")
                                          .content(msg)
                                          .titleColorRes(R.color.red_common)
                                          .positiveText("成为大叔")
                                          .onPositive(new
                                                              MaterialDialog.SingleButtonCallback() {
                                                  @Override
                                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull
                                                          DialogAction which) {
                                                      Intent intent = new
                                                              Intent
                                                              (PersonInfoActivity.this,
                                                                      PayDashuActivity
                                                                              .class);
                                                      intent.putExtra("toUserViewId",
                                                              userViewId);
                                                      PersonInfoActivity.this
                                                              .startActivity(intent);
                                                  }
                                              }
                                          )
                                          .negativeText("充值")
                                          .onNegative(new
                                                              MaterialDialog.SingleButtonCallback() {
                                                  @Override
                                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull
                                                          DialogAction which) {
                                                      Intent intent = new Intent
                                                              (PersonInfoActivity.this,
                                                                      PayCornActivity
                                                                              .class);
                                                      intent.putExtra("toUserViewId",
                                                              userViewId);
                                                      PersonInfoActivity.this
                                                              .startActivity(intent);
                                                  }
                                              }
                                          )
                                          .neutralText("取消")
                                          .onNeutral(new
                                                             MaterialDialog.SingleButtonCallback() {
                                                 @Override
                                                 public void onClick(@NonNull MaterialDialog dialog, @NonNull
                                                         DialogAction which) {
                                                     dialog.dismiss();
                                                 }
                                             }
                                          )
                                          .build();
                        materialDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Reveals a bought private photo the same way as the eligibility path: dismiss the loading
     * view and dialog, find the blurred cell by its "photoself_" tag, load the URL, mark the album
     * entry as type "0" with that url, and hide the buy button. Photo id and url come from the
     * event's JSON data.
     */
    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_PURCHUS_SUCCESS purchusEvent) {
        DialogUtil.dismissLodingView();
        DialogUtil.dismissDialog(materialDialog);

        Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();

        long photoId = purchusEvent.data.getLongValue("photoId");
        String url = purchusEvent.data.getString("url");

        View blurView = photoContainerView.findViewWithTag("photoself_" + photoId);
        if (blurView != null) {
            View buyButton = blurView.findViewById(R.id.common_photoself_buy);

            ImageView iamge = (ImageView) blurView.findViewById(R.id.common_photoself_image);
            XApplication.getImageLoader().displayImage(url, iamge);
            for (Map<String, String> photo : albumList) {
                if (String.valueOf(photoId).equals(photo.get("photoId"))) {
                    photo.put("type", "0");
                    photo.put("url", url);
                    break;
                }
            }
            buyButton.setVisibility(View.GONE);
        }
    }

    /**
     * A failed purchase only clears the loading view; the purchase dialog was already dismissed
     * when the purchase started.
     */
    public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_PURCHUS_ERROR purchusEvent) {
        DialogUtil.dismissLodingView();

    }


    /**
     * Handles every view that registered this activity as its listener, after the superclass
     * handler. Tag-based actions come first: the avatar opens its image, a tag of -2 sends the
     * invite-to-fill-profile request, the wish view opens the wish list, and any other tag is
     * matched against album photo ids. Then, separately, the view id picks among activity time,
     * level help, VIP help, video and chat.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();


        // String.valueOf turns a missing tag into the text "null", so this string itself is never
        // null.
        String tag = String.valueOf(v.getTag());

        if (StringUtil.isNotEmpty(tag)
                ) {
            // The avatar is tested before the tag is parsed as a number, so the avatar's tag is
            // never read by Integer.valueOf.
            if (viewId == R.id.view_header_avatar_image) {
                showBigPhotoByUrl(userDetail.get("avatar"));
            } else if (v.getTag() != null && Integer.valueOf(tag) == -2) {
                //邀请填资料
                MyModel.instance().userDetailProgress();
            } else if (viewId == R.id.view_my_wish_all) {
                Intent in = new Intent(this, MyWishActivity.class);
                in.putExtra("userViewId", userViewId);
                startActivity(in);
            } else if (StringUtil.isNotEmpty(tag)) {
                // Album photo views carry their photoId as tag; a match opens the browser over the
                // whole album at that photo's position, taken from indexOf on the list.
                for (Map<String, String> pic : albumList) {
                    if (pic.get("photoId").equals(tag)) {
                        showBigPhotoByIndex(albumList.indexOf(pic));
                    }
                }
            }
        }


        // Activity time is fetched only for female users or users with VIP level 1 and above; the
        // button is disabled and shows a fetching text until MY_ACTIVE_TIME_SUCCESS writes the
        // time. Everyone else gets a long toast and no request.
        if (viewId == R.id.my_header_active) {
            if (XApplication.getUser_2().getGender() == 2
                    || XApplication.getUser_2().getVipLevel() >= 1) {
                Button activeButton = ButterKnife.findById(headerView, R.id.my_header_active);
                activeButton.setText("获取中...");
                activeButton.setEnabled(false);
                MyModel.instance().getActiveTime(userViewId);
            } else {
                Toast.makeText(this, " \"活跃时间\" 仅大叔可见!", Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.view_my_header_level) {
            // The level help page opens at a fixed address, while the VIP help below uses the
            // per-user vipUrl from the profile.
            Intent intent = new Intent(PersonInfoActivity.this, WebViewActivity.class);
            intent.putExtra("title", "帮助");
            intent.putExtra("url", "http://help.example/assets/h5/user_help_lv.html");
            startActivity(intent);
        } else if (viewId == R.id.view_header_vip) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "帮助");
            // An empty string is sent as the url when the profile has not loaded yet.
            String vipUrl = userDetail == null ? "" : userDetail.get("vipUrl");
            intent.putExtra("url", vipUrl);

            startActivity(intent);
        } else if (viewId == R.id.view_header_video_play) {

            // Passes the viewed user's id and a record flag of false to VideoPlayActivity.
            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("viewId", userViewId);
            intent.putExtra("record", false);
            startActivity(intent);
        } else if (viewId == R.id.person_chat_button) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("userId", userViewId);
            startActivity(intent);
        }
    }


    /**
     * Wraps one URL in the same list-of-maps shape the album uses, with only a "url" key, and
     * opens the browser at index 0.
     */
    private void showBigPhotoByUrl(String url) {
        List<Map<String, String>> urlList = new ArrayList<>(1);
        Map<String, String> photo = new HashMap<>(4);
        photo.put("url", url);
        urlList.add(photo);
        initWithPhotoUrl(urlList, 0);
    }

    /**
     * Opens the browser over the current albumList starting at index, so it reflects any entries
     * already unlocked by the private-photo handlers.
     */
    private void showBigPhotoByIndex(int index) {

        initWithPhotoUrl(albumList, index);
    }

    /**
     * Maps the stored academic numbers 1 to 6 to display labels; the constant names are used as
     * they stand and only the labels reach the screen.
     */
    enum Academic {
        BAOMI(1, "保密"),
        DANSHEN(2, "中学骨干"),
        LIANAI(3, "大学学霸"),
        MAOSILIANAI(4, "大学学渣"),
        YIHUN(5, "硕士精英"),
        FENJU(6, "博士人才");
        Academic(int status, String name) {
            this.status = status;
            this.name = name;
        }

        private int status;

        private String name;

        public int getStatus() {
            return status;
        }

        /**
         * Enum constants are single shared instances, so these setters change the number or label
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
         * Linear scan over values(); an unknown status such as 0 or 7 returns BAOMI rather than
         * null.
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
         * Names come out in declaration order, so list index i matches status i + 1 because the
         * statuses run from 1 to 6 without gaps.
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
     * Same shape as Academic, for relationship status, with seven entries numbered 1 to 7.
     */
    enum Affection {
        BAOMI(1, "保密"),
        DANSHEN(2, "单身"),
        LIANAI(3, "恋爱"),
        MAOSILIANAI(4, "貌似恋爱"),
        YIHUN(5, "已婚"),
        FENJU(6, "分居"),
        LIYI(7, "离异");
        Affection(int status, String name) {
            this.status = status;
            this.name = name;
        }

        private int status;

        private String name;

        public int getStatus() {
            return status;
        }

        /**
         * As with Academic, these setters change the shared constant for every caller.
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
         * Unknown numbers such as 0 or 8 fall back to BAOMI; the affection row only calls this for
         * non-zero values.
         */
        public static Affection getValueByStatus(int status) {
            for (Affection affection : Affection.values()) {
                if (affection.getStatus() == status) {
                    return affection;
                }
            }

            return BAOMI;
        }

        public static List<String> getNameList() {
            // Seven names are added though the list starts with capacity 6, which ArrayList grows
            // as needed; index i again maps to status i + 1.
            List<String> nameList = new ArrayList<>(6);
            for (Affection affection : Affection.values()) {
                nameList.add(affection.getName());
            }
            return nameList;
        }
    }
}
