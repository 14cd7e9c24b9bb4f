/*
 * Runs a group chat screen for one session, looked up by the "sessionViewId" intent extra, and
 * finishes at once if no stored session matches. Messages first come from the local database, then
 * an initial server pull replaces both the list and the stored rows, and pull-to-refresh puts
 * older server messages in front. Incoming messages, send results, upload progress, emoji taps and
 * link taps all arrive as EventBus events, from registration in initOther until unload runs in
 * onDestroy. Text is saved locally and then pushed over the web socket. An image goes through
 * gallery pick, an upload-token request tagged 6, a placeholder row, the upload, and only then the
 * send. The emoji and "more" boards take the keyboard's place by switching the window between pan
 * and resize soft-input modes.
 */
package com.ixvilia.dsjy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.activity.common.listener.BaseActivityWithKeyBoardDetective;
import com.ixvilia.dsjy.adapter.FacePagerAdapter;
import com.ixvilia.dsjy.adapter.MultiChatListAdapter;
import com.ixvilia.dsjy.fragments.FaceFragment;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.ChatModel;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.FaceClickEvent;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.beans.BodyExtend;
import com.ixvilia.dsjy.model.beans.FaceImages;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.CollectionUtils;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.DateUtil;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.GalleryFinalUtil;
import com.ixvilia.dsjy.util.ImageUtil;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.StringUtil;
import com.ixvilia.dsjy.util.UUIDGenerator;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 群聊天activity
 */
public class MultiChatActivity extends BaseActivityWithKeyBoardDetective implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    /**
     * Log tag used by the MyLog calls in this class.
     */
    public static final String TAG = MultiChatActivity.class.getSimpleName();
    /**
     * Notice panel that updateNotice fills in; it only becomes visible when a stored notice parses
     * and binds completely.
     */
    private View noticeContainer;
    /**
     * Loaded once in onCreate; when it is null the activity finishes before initSubView and
     * initOther run, so most later code reads it without a null check.
     */
    private Session session;
    /**
     * Session key from the intent; it filters incoming messages and identifies the session in
     * server pulls and chat deletion.
     */
    private String sessionViewId;

    private PtrFrameLayout mPtrFrameLayout;
    private ListView chatListView;
    private MultiChatListAdapter chatListAdapter;
    /**
     * Backing list of the adapter. Each time it is reassigned, the new list is also handed to
     * chatListAdapter.setChatList, so later add calls show up in the list view.
     */
    private List<ChatMsg<UserBrief>> chatList;

    private ImageView faceButton;
    private RelativeLayout faceBoard;
    private ImageView moreButton;
    private RelativeLayout moreBoard;

    private EditText editor;
    private TextView sender;

    private ImageButton albumButton;
    private CirclePageIndicator facePagerIndicator;
    private ViewPager facePager;
    // 滑动超过该距离时隐藏所有面板
    public static final int touchMoveDistance = 15;
    /**
     * Static, so the last recorded Y survives across instances of this activity; onTouch only
     * updates it when a move crosses the threshold.
     */
    public static double mPreviousY = 0;
    /**
     * Maps face key text to an integer face value; setFaceEditText searches it by value to find
     * the text to insert.
     */
    private Map<String, Integer> faceMap;

    /**
     * Path of the gallery image waiting for an upload token; while it is null, token events are
     * ignored.
     */
    private String imagePath = null;
    /**
     * Baseline that the upload progress handler compares each reported percent against.
     */
    private double uploadRate = 0.0;// 上传的进度

    /**
     * 放大图片用的视图容器
     */
    private PhotoView bigPhotoView;
    /**
     * Adds zoom and tap handling to bigPhotoView; it is created once in initSubView.
     */
    private PhotoViewAttacher bigPhotoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mchat);
        // The extra may be absent, in which case the lookup runs with null.
        sessionViewId = getIntent().getStringExtra("sessionViewId");
        session = DatabaseUtils.instance().getSessionBySessionViewId(sessionViewId);
        // With no session, the toast and finish() skip all view setup and listener registration.
        if (session == null) {
            Toast.makeText(MultiChatActivity.this, "系统异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initSubView();
            initOther();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        noticeContainer = this.findViewById(R.id.view_chat_notice);
        mPtrFrameLayout = (PtrFrameLayout) this.findViewById(R.id.chat_list_ptr);
        chatListView = (ListView) this.findViewById(R.id.chat_list);

        faceButton = (ImageView) this.findViewById(R.id.view_control_bar_smile);
        faceBoard = (RelativeLayout) this.findViewById(R.id.chat_face_viewpager_container);
        moreButton = (ImageView) this.findViewById(R.id.view_control_bar_more);
        moreBoard = (RelativeLayout) this.findViewById(R.id.view_control_more_container);
        editor = (EditText) this.findViewById(R.id.view_control_bar_editor);
        sender = (TextView) this.findViewById(R.id.view_control_bar_sender);
        albumButton = (ImageButton) this.findViewById(R.id.view_control_more_album);
        facePager = (ViewPager) this.findViewById(R.id.chat_face_viewpager);
        facePagerIndicator = (CirclePageIndicator) this
                .findViewById(R.id.chat_face_viewpager_indicator);

        bigPhotoView = (PhotoView) this.findViewById(R.id.bigPhotoView);
        // Tapping the zoom overlay hides it and restores the title, undoing what onItemClick does
        // for image messages.
        bigPhotoViewAttacher = new PhotoViewAttacher(bigPhotoView);
        bigPhotoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View v, float x, float y) {
                // 让点击图片消失
                bigPhotoView.setVisibility(View.GONE);
                showTitle();
            }
        });
        // 设置图片缩放风格
        bigPhotoViewAttacher.setScaleType(ImageView.ScaleType.CENTER);

        // Shows any notice already stored in the session extension before the server pull can
        // update it.
        this.updateNotice();

    }

    @Override
    protected void initOther() {
        super.initOther();
        // From here until unload, every onEventMainThread method below receives its event type on
        // the main thread.
        EventBus.getDefault().register(this);
        // Hooks this activity's layout listener to the content view, which drives
        // afterShowKeyboard and afterHideKeyboard.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        moreButton.setOnClickListener(this);
        editor.setOnClickListener(this);
        sender.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        // Must be set before any FaceClickEvent reaches setFaceEditText.
        faceMap = FaceImages.getFaceMap();

        // Three emoji pages. Each fragment gets its face list and the keyboard height so a page
        // fits the board, which showFaceBoard sizes to the same height.
        FaceFragment faceFragment1 = new FaceFragment();
        Bundle board1 = new Bundle();
        // putIntegerArrayList needs an ArrayList, so this cast throws ClassCastException if the
        // face list is another List type.
        board1.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList1());
        board1.putInt("height", getKeyboardHeight());
        faceFragment1.setArguments(board1);

        FaceFragment faceFragment2 = new FaceFragment();
        Bundle board2 = new Bundle();
        board2.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList2());
        board2.putInt("height", getKeyboardHeight());
        faceFragment2.setArguments(board2);

        FaceFragment faceFragment3 = new FaceFragment();
        Bundle board3 = new Bundle();
        board3.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList3());
        board3.putInt("height", getKeyboardHeight());
        faceFragment3.setArguments(board3);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(faceFragment1);
        fragments.add(faceFragment2);
        fragments.add(faceFragment3);

        // One pager page per fragment, in the order added.
        facePager.setAdapter(new FacePagerAdapter(getSupportFragmentManager(), fragments));
        facePager.addOnPageChangeListener(this);

        facePagerIndicator.setViewPager(facePager);
        facePagerIndicator.setFillColor(getResources().getColor(R.color.gray_a1a1a1));

        // Text changes call onTextChanged, which swaps the more button and the send button.
        editor.addTextChangedListener(this);
        editor.requestFocus();

        chatListView.setOnItemClickListener(this);
        // Touch events only hide the boards; onTouch returns false, so scrolling and item clicks
        // still reach the list.
        chatListView.setOnTouchListener(this);

        this.setTitle(session.getTitle());
        // 加载本地数据库数据
        chatList = this.loadDataBySessionIdAndLastChatId(session.getView_id(), "");
        // 初始化适配器
        chatListAdapter = new MultiChatListAdapter(this, chatList);
        chatListView.setAdapter(chatListAdapter);
        // Jumps to the last row only when there are at least two rows.
        if (chatListAdapter.getCount() > 1) {
            chatListView.setSelection(chatListAdapter.getCount() - 1);
        }
        chatListAdapter.notifyDataSetChanged();

        // Pull Down to Refresh
        final MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPtrFrameLayout(mPtrFrameLayout);

        // The header stays at least 1000 ms and takes 500 ms to close.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        // 默认第一次要刷新
        mPtrFrameLayout.autoRefresh(false);
        mPtrFrameLayout.setPinContent(false);
        mPtrFrameLayout.setBackgroundColor(0xfff1f1f1);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the chat list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, chatListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // With an empty list, no request is made and the refreshComplete after this block
                // closes the header.
                if (chatList.size() > 0) {
                    // Walks forward and stops at the first non-empty server id; for ids "", "a1",
                    // "b2" it picks "a1". If every id is empty, it keeps the last message's value.
                    String chatIdServer = "";// 取第一条带服务器ID的消息，从服务器拉取更早的消息
                    for (ChatMsg chatMsg : chatList) {
                        chatIdServer = chatMsg.getChatIdServer();
                        if (StringUtil.isNotEmpty(chatIdServer)) {
                            break;
                        }
                    }
                    ChatModel.instance().pullMultihatUnLineMsg(sessionViewId, chatIdServer,
                            new ChatModel.MSESSION_UNLINEMSG_CALLBACK() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs) {
                                    // Closes the header again when the server answers, because the
                                    // call after the request may already have closed it.
                                    mPtrFrameLayout.refreshComplete();
                                    if (CollectionUtils.isNotEmpty(chatMsgs)) {
                                        List<ChatMsg<UserBrief>> newChatList = new ArrayList<ChatMsg<UserBrief>>(
                                                chatList.size() + chatMsgs.size());

                                        // Saves each sender so later database loads can attach a
                                        // user, since loadDataBySessionIdAndLastChatId drops
                                        // messages without one.
                                        for (ChatMsg<UserBrief> chatMsg : chatMsgs) {
                                            UserBrief userBrief = chatMsg.get_extend();
                                            if (userBrief != null) {
                                                DatabaseUtils.instance().saveUser(userBrief.getViewId(), userBrief);
                                            }
                                            // 处理公告逻辑
                                            if (chatMsg.getBody().getType() == 21) {// 群公告，更新群公告内容
                                                if (StringUtil.isNotEmpty(session.getExtension())) {
                                                    // Writes the same three keys, userBrief, time and
                                                    // htmlContent, that updateNotice reads back from the
                                                    // "notice" entry.
                                                    com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                                                    result.put("userBrief", chatMsg.get_extend());
                                                    result.put("time", chatMsg.getTime());
                                                    result.put("htmlContent", chatMsg.getBody().getHtmlContent());
                                                    // 更新扩展字段
                                                    session.updateExtension("notice", JSONUtil.toJSONString(result));
                                                    MultiChatActivity.this.updateNotice();
                                                }
                                            }
                                        }
                                        // Fetched older messages go first, then the current ones;
                                        // the field and the adapter both switch to the new list.
                                        newChatList.addAll(chatMsgs);
                                        newChatList.addAll(chatList);
                                        chatList = newChatList;

                                        chatListAdapter.setChatList(newChatList);
                                        chatListAdapter.notifyDataSetChanged();
                                        // Keeps the view at the last prepended message; with 20
                                        // fetched, row 19 is selected, just above the former top
                                        // row.
                                        chatListView.setSelection(chatMsgs.size() - 1);

                                    } else {
                                        // An empty result means nothing older is available.
                                        Toast.makeText(MultiChatActivity.this, "最后一条了",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                }
                // Runs right after the request is issued, so the header closes without waiting for
                // the callback.
                mPtrFrameLayout.refreshComplete();
            }
        });
        chatListView.setOnTouchListener(this);

        // Adds a title-bar "clear" button that asks for confirmation before wiping the history.
        this.setTextButtonRight("清空", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.getDialogBuilder(MultiChatActivity.this).title("提醒")
                        .content("确定清空当前会话的 所有聊天内容 吗?").negativeText("取消").positiveText("清空")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (session != null) {
                                    // Removes the stored rows first, then empties the in-memory
                                    // list and rebinds that same list object.
                                    DatabaseUtils.instance().deleteChat(session.getView_id());
                                    chatList.clear();
                                    chatListAdapter.setChatList(chatList);
                                    chatListAdapter.notifyDataSetChanged();
                                }
                            }
                        }).canceledOnTouchOutside(true).show();

            }
        });

        // Shows a loading title until the pull callback restores the session title.
        this.setTitle("收取中...");
        // Initial pull with an empty server id. A non-empty result replaces both the displayed
        // list and the stored history for this session.
        ChatModel.instance().pullMultihatUnLineMsg(sessionViewId, "",
                new ChatModel.MSESSION_UNLINEMSG_CALLBACK() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs) {

                        MultiChatActivity.this.setTitle(session.getTitle());

                        if (CollectionUtils.isNotEmpty(chatMsgs)) {
                            if (chatMsgs.size() > 0) {
                                // The list is replaced, not merged, and the database rows are
                                // deleted before each fetched message is saved back, so the stored
                                // history matches what was fetched.
                                chatList = chatMsgs;
                                DatabaseUtils.instance().deleteChat(sessionViewId);
                                for (ChatMsg<UserBrief> chatMsg : chatMsgs) {
                                    DatabaseUtils.instance().saveChat(chatMsg.toChat());
                                    UserBrief userBrief = chatMsg.get_extend();
                                    if (userBrief != null) {
                                        DatabaseUtils.instance().saveUser(userBrief.getViewId(), userBrief);
                                    }
                                    // 处理公告逻辑
                                    if (chatMsg.getBody().getType() == 21) {// 群公告，更新群公告内容
                                        if (StringUtil.isNotEmpty(session.getExtension())) {
                                            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                                            result.put("userBrief", chatMsg.get_extend());
                                            result.put("time", chatMsg.getTime());
                                            result.put("htmlContent", chatMsg.getBody().getHtmlContent());
                                            // 更新扩展字段
                                            session.updateExtension("notice", JSONUtil.toJSONString(result));
                                            MultiChatActivity.this.updateNotice();
                                        }
                                    }
                                }
                            }
                            // Rebinds and scrolls only when the server returned messages;
                            // otherwise the local list stays on screen.
                            chatListAdapter.setChatList(chatList);
                            chatListAdapter.notifyDataSetChanged();
                            chatListView.setSelection(chatListView.getBottom());
                        }

                    }
                });

    }

    /**
     * Clears the unread count and posts MSESSION_CHANGED so other subscribers can refresh this
     * session, then stops event delivery.
     */
    private void unload() {
        if (session != null) {
            DatabaseUtils.instance().clearUnreadBySessionId(session.getView_id());
            EventBus.getDefault().post(new AmayaEvent.MSESSION_CHANGED(session));
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so this session's unread count is cleared every time the
        // screen is destroyed.
        unload();
    }

    /**
     * 更新群公告面板
     */
    private void updateNotice() {
        // Any failure in parsing or binding is caught and ignored, and the panel is only made
        // visible at the end of the try, so a missing or broken notice leaves it as it was.
        try {
            // The extension is a JSON string whose "notice" entry is itself a JSON string, written
            // by session.updateExtension in initOther.
            com.alibaba.fastjson.JSONObject extension = JSONUtil.parseObject(session.getExtension());
            com.alibaba.fastjson.JSONObject notice = JSONUtil.parseObject(extension
                    .getString("notice"));
            UserBrief userBrief = JSONUtil.parse(notice.getString("userBrief"), UserBrief.class);
            long time = notice.getLongValue("time");
            String content = notice.getString("htmlContent");

            ImageView noticeAvatar = (ImageView) noticeContainer.findViewById(R.id.mchat_item_jump_avatar);
            TextView nickname = (TextView) noticeContainer.findViewById(R.id.mchat_item_jump_nickname);
            ImageView genderIcon = (ImageView) noticeContainer.findViewById(R.id.mchat_item_jump_gender);
            ImageView vipIcon = (ImageView) noticeContainer.findViewById(R.id.mchat_item_jump_dashu_icon);
            TextView timeLabel = (TextView) noticeContainer.findViewById(R.id.mchat_item_jump_time);
            TextView htmlContent = (TextView) noticeContainer.findViewById(R.id.mchat_item_jump_content);

            XApplication.getImageLoader().displayImage(userBrief.getAvatar(), noticeAvatar);
            // The tag carries the publisher's view id, which onClick reads back as a long for the
            // mchat_item_jump_avatar case.
            noticeAvatar.setTag(userBrief.getViewId());
            noticeAvatar.setOnClickListener(this);

            nickname.setText(userBrief.getNickname());
            // Gender 2 gets the female icon; every other value gets the male icon.
            if (userBrief.getGender() == 2) {
                genderIcon.setImageResource(R.mipmap.icon_female);
            } else {
                genderIcon.setImageResource(R.mipmap.icon_male);
            }
            if (userBrief != null) {
                // VIP levels 1, 2 and 3 show silver, golden and diamond icons; any other level
                // hides the icon.
                if (1 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if(2== userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if(3== userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
            } else {
                vipIcon.setVisibility(View.GONE);
            }
            // 显示时间
            timeLabel.setText(DateUtil.format(time, "HH:mm"));
            // 设置HTML文本
            htmlContent.setText(this.getClickableHtml(content));
            // LinkMovementMethod is needed for the ClickableSpans from getClickableHtml to receive
            // taps.
            htmlContent.setMovementMethod(LinkMovementMethod.getInstance());

            noticeContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 从本地数据库加载会话消息，只保留能找到用户信息的消息
     *
     * @param sessionId
     * @param chatIdServer
     * @return
     */
    private List<ChatMsg<UserBrief>> loadDataBySessionIdAndLastChatId(String sessionId,
                                                                      String chatIdServer) {
        // This local holds the database rows and hides the field of the same name inside this
        // method.
        List<Chat> chatList = null;
        List<ChatMsg<UserBrief>> chatMsgList = null;

        chatList = DatabaseUtils.instance().selectChatList(sessionId, chatIdServer);

        if (chatList != null && chatList.size() > 0) {
            chatMsgList = new ArrayList<ChatMsg<UserBrief>>(chatList.size());
            // Iterates from the last row to the first, so the result is in the reverse of the
            // order selectChatList returns.
            for (int i = chatList.size() - 1; i >= 0; i--) {
                ChatMsg<UserBrief> chatMsg = (ChatMsg<UserBrief>) chatList.get(i).chatToChatMsg();
                if (chatMsg != null) {
                    // 填充显示的用户数据
                    UserBrief userBrief = DatabaseUtils.instance()
                            .getUserByViewId(chatMsg.getAppUserId());
                    if (userBrief != null) {
                        chatMsg.set_extend(userBrief);
                        chatMsgList.add(chatMsg);
                    }
                }
            }
        }

        // Never returns null: with no rows, or no usable rows, callers get an empty list they can
        // add to.
        if (chatMsgList == null) {
            chatMsgList = new ArrayList<ChatMsg<UserBrief>>(64);
        }
        return chatMsgList;
    }

    /**
     * 发现消息回来了
     *
     * @param receiveMessageEvent
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(AmayaEvent.MCHAT_RECEIVED receiveMessageEvent) {
        final ChatMsg chatMsg = receiveMessageEvent.chatMsg;
        // Skips messages from other sessions and messages whose sender id equals the logged-in
        // user's id, because sent messages are already added locally in onClick and in the image
        // upload path.
        if (chatMsg != null && sessionViewId != null && chatMsg.getSessionId() != null
                && chatMsg.getSessionId().equals(sessionViewId)
                && chatMsg.getAppUserId() != XApplication.getUser_2().getViewId()) {
            final UserBrief userBrief = DatabaseUtils.instance().getUserByViewId(
                    chatMsg.getAppUserId());
            // For an unknown sender, the profile is fetched first and the message is added only
            // when that fetch succeeds.
            if (userBrief == null) {
                MyModel.instance().getUserBrief(chatMsg.getAppUserId(),
                        new MyModel.MY_USERBRIEF_CALLBACK() {

                            @Override
                            public void success(UserBrief userBrief) {
                                chatMsg.set_extend(userBrief);
                                chatList.add(chatMsg);
                                chatListAdapter.notifyDataSetChanged();
                                listViewToLast();
                            }
                        });
            } else {
                chatMsg.set_extend(userBrief);
                chatList.add(chatMsg);
                chatListAdapter.notifyDataSetChanged();
                listViewToLast();
            }
        }
    }

    /**
     * 消息发送结果返回
     *
     * @param resultEvent
     */
    public void onEventMainThread(AmayaEvent.MESSAGE_SEND_RESULT resultEvent) {
        // The result and chat id are read from static fields of the event class, not from the
        // resultEvent instance.
        boolean result = AmayaEvent.MESSAGE_SEND_RESULT.result;
        String chatId = AmayaEvent.MESSAGE_SEND_RESULT.chatId;
        if (!result) {// 失败
            // On failure, the stored row with this chat id gets status 5 and a null time; a
            // successful send leaves the row as saved.
            DatabaseUtils.instance().updateChatStatusAndTimeByChatId(5, null, chatId);
        }
    }

    /**
     * 选择表情
     *
     * @param event
     */
    public void onEventMainThread(FaceClickEvent event) {
        // The event text is parsed as an int; 100 means delete, and any other value is a face to
        // insert.
        int msg = Integer.parseInt(event.getMsg());// 获取选中的表情的key
        if (msg == 100) {
            String textOld = editor.getText().toString().substring(0, editor.getSelectionStart());// 获取光标坐标左面的内容
            // With the cursor at position 0, nothing lies to its left, so delete does nothing.
            if (!StringUtil.isEmpty(textOld)) {
                String textNew = null;
                // When the text before the cursor ends in "]", everything from the last "[" onward
                // is removed. For "hi[ok]" the last "[" is at 2, leaving "hi" with the cursor at
                // 2. If no "[" exists, index stays 0 and the whole left part goes.
                if (textOld.endsWith("]")) {
                    int index = 0;
                    for (int i = 0; i < textOld.length(); i++) {
                        char item = textOld.charAt(i);
                        if (item == '[') {
                            index = i;
                        }
                    }
                    textNew = textOld.substring(0, index)
                            + editor.getText().toString().substring(editor.getSelectionStart());
                    editor.setText(textNew);
                    editor.setSelection(index);
                } else {
                    // Otherwise one character is removed: for "abc" before the cursor, the text
                    // becomes "ab" plus the rest, with the cursor at 2.
                    textNew = textOld.substring(0, textOld.length() - 1)
                            + editor.getText().toString().substring(editor.getSelectionStart());
                    editor.setText(textNew);
                    editor.setSelection(textOld.length() - 1);
                }
            }
        } else {
            this.setFaceEditText(msg);
        }
    }

    /**
     * 表情列表Key的编辑框设置
     *
     * @param faceValue
     */
    @SuppressWarnings("rawtypes")
    public void setFaceEditText(int faceValue) {

        // Linear scan for the first entry whose value equals faceValue; if none matches, nothing
        // is inserted.
        Iterator<Map.Entry<String, Integer>> iter = faceMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            // 通过Map.Entry获取相应的值
            if (Integer.parseInt(String.valueOf(entry.getValue())) == faceValue) {
                String key = entry.getKey().toString();
                // 将选中的表情显示在输入框中，根据光标位置插入
                int index = editor.getSelectionStart();
                // The key is inserted at the cursor.
                editor.getText().insert(index, key);
                // 设置后移动光标
                editor.setSelection(editor.getText().toString().indexOf(']', index) + 1);
                break;
            }
        }
    }

    /**
     * 重新布局后延迟100毫秒滚动到列表底部
     */
    private void listViewToLast() {
        // Lays out again and waits 100 ms so newly added rows are measured before the scroll.
        chatListView.requestLayout();
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatListView.getBottom());
            }
        }, 100);
    }

    private void listViewToFirst() {
        chatListView.setSelection(0);
    }

    /**
     * These three pager callbacks have empty bodies; they exist to satisfy
     * ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds the message, saves it locally, then sends its JSON over the web socket. When buildMsg
     * returns null, nothing is saved or sent. The send outcome arrives later as
     * MESSAGE_SEND_RESULT.
     */
    private ChatMsg sendAndSaveMsg(int msgType, Body body) {
        ChatMsg chatMsg = buildMsg(msgType, body);
        if (chatMsg != null) {
            DatabaseUtils.instance().saveChat(chatMsg.toChat());
            WebSocketService.sendMsg(JSONUtil.toJSONString(chatMsg));
        }
        return chatMsg;
    }

    /**
     * Returns null when there is no session. Otherwise each message gets a fresh UUID chat id, the
     * current user as sender, status 1, interval 0 and the current time in milliseconds. Callers
     * pass type 1 for text and 2 for images.
     */
    private ChatMsg buildMsg(int type, Body body) {
        MyLog.i(TAG, "type : " + type + "," + "content : " + body.getContent());
        ChatMsg chatMsg = null;
        if (body != null && session != null) {
            chatMsg = new ChatMsg();
            chatMsg.setType(type);// 聊天消息
            chatMsg.setAppKey("dashu");
            chatMsg.setBody(body);
            chatMsg.setChatId(UUIDGenerator.getUUID());
            chatMsg.setAppUserId(XApplication.getUser_2().getViewId());
            chatMsg.setSessionId(session.getView_id());
            chatMsg.setStatus(1);
            chatMsg.setTimeInterval(0);
            chatMsg.setTime(new Date().getTime());
        }
        return chatMsg;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Passes the event to the activity's own touch handling before checking the move distance.
        super.onTouchEvent(ev);
        // Hides the boards once a drag moves more than 15 px from the last recorded Y, either way.
        // From 0, a move to 20 hides them and records 20, and a later move to 30 does nothing.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            double currentY = ev.getY();
            double distanceY = currentY - mPreviousY;
            if (distanceY < -touchMoveDistance) {
                mPreviousY = currentY;
                hideAllBoard();
            } else if (distanceY > touchMoveDistance) {
                mPreviousY = currentY;
                hideAllBoard();
            }
        }
        // Returning false leaves the event to the list, so it still scrolls and reports item
        // clicks.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (chatList.size() > 0 && chatList.size() < position) {
            return;
        }
        ChatMsg<UserBrief> chatMsg = chatList.get(position);
        // Type 2 opens the stored image in the zoom overlay; type 3 opens the message URL in
        // WebViewActivity with the session title.
        if (chatMsg.getType() == 2) {
            // 显示大图
            String url = chatMsg.getBody().getContent();
            // A default image shows while the loader fetches the real one.
            bigPhotoView.setImageResource(R.mipmap.image_default);
            XApplication.getImageLoader().displayImage(url, bigPhotoView);
            bigPhotoView.setVisibility(View.VISIBLE);
            // The title stays hidden until the overlay is tapped.
            hideTitle();
        } else if (chatMsg.getType() == 3) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", session.getTitle());
            intent.putExtra("url", chatMsg.getBody().getUrl());
            startActivity(intent);
        }

        hideAllBoard();// 隐藏所有面板
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // Any text swaps the more button for the send button, so sending is only offered when the
        // editor is not empty.
        if (s.length() > 0) {
            moreButton.setVisibility(View.GONE);
            sender.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sender.setVisibility(View.GONE);
        }
    }

    /**
     * If a board is open, pan mode lets the keyboard cover the board's space instead of resizing
     * the layout; afterShowKeyboard then hides the boards and restores resize mode.
     */
    public void keyBoardClick() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (moreBoard.getVisibility() == View.VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        editor.requestFocus();
    }

    private void hideKeyBoard() {
        // Relies on the base class's keyboard flag; when it is false, no hide request is made.
        if (isShowKeyboard) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    private void hideAllBoard() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            faceBoard.setVisibility(View.GONE);
        }
        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        }
        // Resize mode is restored so a later keyboard shrinks the chat area instead of covering
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (isShowKeyboard) {
            hideKeyBoard();
        }
    }

    private void showFaceBoard() {
        // If the face board is already visible, only the more board is hidden; onClick uses
        // hideAllBoard for that toggle instead.
        if (faceBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        } else {
            if (moreBoard.getVisibility() == View.VISIBLE) {
                moreBoard.setVisibility(View.GONE);
            }
            // Pan mode plus a board sized to the keyboard height makes the board take exactly the
            // space the keyboard had.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewGroup.LayoutParams faceboardParams = faceBoard.getLayoutParams();
            faceboardParams.height = getKeyboardHeight();
            faceBoard.setLayoutParams(faceboardParams);
            faceBoard.setVisibility(View.VISIBLE);
            if (isShowKeyboard) {
                hideKeyBoard();
            }
            listViewToLast();
        }
    }

    private void showMoreBoard() {
        // Tapping again while the more board is open closes it and restores resize mode.
        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            if (faceBoard.getVisibility() == View.VISIBLE) {
                faceBoard.setVisibility(View.GONE);
            }
            // Same sizing as the face board, so switching between the keyboard and either board
            // keeps the chat list the same height.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewGroup.LayoutParams moreboardParams = moreBoard.getLayoutParams();
            moreboardParams.height = getKeyboardHeight();
            moreBoard.setLayoutParams(moreboardParams);
            moreBoard.setVisibility(View.VISIBLE);
            if (isShowKeyboard) {
                hideKeyBoard();
            }
            listViewToLast();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, then the view id picks the action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chat_avatar: {// 对方头像
                if (session != null && v.getTag() != null) {
                    Intent intentPerson = new Intent(this,
                            PersonInfoActivity.class);
                    // The avatar tag must hold a numeric view id; a non-numeric tag throws
                    // NumberFormatException here.
                    intentPerson.putExtra("viewId", Long.valueOf(String.valueOf(v.getTag())));
                    startActivity(intentPerson);
                    hideKeyBoard();
                }
                break;
            }
            case R.id.chat_avatar_my: {// 自己头像
                Intent intentMy = new Intent(this,
                        PersonInfoActivity.class);
                intentMy.putExtra("viewId", XApplication.getUser_2().getViewId());
                startActivity(intentMy);
                hideKeyBoard();
                break;
            }
            case R.id.base_title_button_left: {
                // The activity is asked to finish before the keyboard is hidden.
                finish();
                hideKeyBoard();
                break;
            }
            case R.id.mchat_item_jump_avatar: {// 公告发布者头像
                Intent intentNotice = new Intent(this,
                        PersonInfoActivity.class);
                intentNotice.putExtra("viewId", Long.valueOf(String.valueOf(v.getTag())));
                startActivity(intentNotice);
                hideKeyBoard();
                break;
            }
            case R.id.view_control_bar_editor:
                keyBoardClick();
                break;
            case R.id.view_control_bar_smile: // 笑脸切换
                if (faceBoard.getVisibility() == View.VISIBLE) {
                    hideAllBoard();
                } else {
                    showFaceBoard();
                }
                break;
            case R.id.view_control_bar_more: // 加号切换
                if (moreBoard.getVisibility() == View.VISIBLE) {
                    hideAllBoard();
                } else {
                    showMoreBoard();
                }
                break;
            // Sends the editor text as a type 1 message and adds it to the list only if it was
            // built and sent.
            case R.id.view_control_bar_sender: // 点击发送
                Body body = new Body();
                body.setContent(editor.getText().toString());
                ChatMsg chatMsg = sendAndSaveMsg(1, body);
                if (chatMsg != null) {
                    // 创建本地用户数据
                    chatMsg.set_extend(XApplication.getUser_2());
                    // 加入数组刷新数据
                    chatList.add(chatMsg);
                    chatListAdapter.notifyDataSetChanged();
                    // Clearing the editor triggers onTextChanged, which brings the more button
                    // back.
                    editor.setText("");
                    listViewToLast();
                }
                break;
            case R.id.view_control_more_album: // 相册
                // Opens a single-image picker; the result comes back through galleryFinalCallBack.
                GalleryFinalUtil.loadSignleGalleryFinal(this, galleryFinalCallBack);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the first picked path, resets the progress baseline and requests an upload token with
     * tag 6. The token arrives as COMMON_QINIU_TOKEN_SUCCESS, handled below with the same tag.
     */
    private GalleryFinal.OnHanlderResultCallback galleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                MultiChatActivity.this.imagePath = resultList.get(0).getPhotoPath();// 单选
                MultiChatActivity.this.uploadRate = 0.0;
                MyModel.instance().getQiNiuTokenWithTag(6);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(MultiChatActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard and finishes, and the key event is still passed to super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            hideKeyBoard();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void afterShowKeyboard(int keyboardHeight) {
        MyLog.i(TAG, "afterShowKeyboard");
        // 键盘显示，隐藏其他面板
        if (faceBoard.getVisibility() == View.VISIBLE) {
            faceBoard.setVisibility(View.GONE);
        }

        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        chatListView.setSelection(chatListView.getBottom());

    }

    @Override
    protected void afterHideKeyboard() {
        MyLog.i(TAG, "afterHideKeyboard");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 拿到七牛上传的key和token后上传选中的图片
     *
     * @param tokenEvent
     */
    public void onEventMainThread(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS tokenEvent) throws IOException {
        // Tokens with other tags, or with no pending image, are ignored.
        if (6 == tokenEvent.tag && imagePath != null) {
            // 上传并且压缩图片
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            Bitmap bitmapSetImage = ImageUtil.zoomAndCompressForBitmapByDefault(bitmap);
            byte[] bitmapSetImageData = ImageUtil.bitmapToBytes(bitmapSetImage);

            // If decoding or compression yields null, nothing is shown or uploaded, and imagePath
            // stays set.
            if (bitmap != null && bitmapSetImage != null && bitmapSetImageData != null) {
                // 设置当前消息在列表显示，暂未发出去
                // 点击图片本地放大的时候为file:// + 本地图片路径
                final Body body = new Body();
                // The placeholder row points at the local file so it can show before the upload.
                // The complete handler later changes this same body object to the server URL.
                body.setContent("file://" + imagePath);
                body.setHeight((double) bitmap.getHeight());
                body.setWidth((double) bitmap.getWidth());
                final ChatMsg<UserBrief> msg = buildMsg(2, body);
                if (msg != null) {
                    // The extension wraps the current user and carries the upload rate set by the
                    // handlers below.
                    final BodyExtend extend = new BodyExtend(XApplication.getUser_2());
                    msg.set_extend(extend);
                    chatList.add(msg);
                    chatListAdapter.notifyDataSetChanged();
                    listViewToLast();

                    if (bitmapSetImageData != null) {
                        uploadRate = 0;
                        UpCompletionHandler completeHandler = new UpCompletionHandler() {

                            @Override
                            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                                // A failed upload sends nothing, and its row stays masked.
                                if (!info.isOK()) {
                                    return;
                                }
                                // 给body重新设置一下正式大图的url
                                String imageUrl = "http://images.example/" + key;
                                // The remote URL is the fixed base string followed by the upload
                                // key.
                                body.setContent(imageUrl);
                                // 用服务器链接发消息
                                sendAndSaveMsg(2, body);

                                extend.setUploadingRate(1.0);
                                // Posting the final rate makes the QiNiuUploading handler refresh
                                // the list.
                                EventBus.getDefault()
                                        .post(new AmayaEvent.QiNiuUploading(1.0, body.getContent()));

                            }
                        };

                        // Only the progress handler is set in these options.
                        UploadOptions progressOptions = new UploadOptions(null, null, false,
                                new UpProgressHandler() {
                                    public void progress(String key, double percent) {
                                        // With the baseline at 0, a percent of 0.03 is not
                                        // reported and 0.4 is; 1.0 is left to the complete
                                        // handler.
                                        if (percent < 1 && (percent - uploadRate) > 0.05) {// 1就不提示了,已经成功了
                                            extend.setUploadingRate(percent);
                                            EventBus.getDefault().post(
                                                    new AmayaEvent.QiNiuUploading(percent, body.getContent()));
                                        }
                                    }
                                }, null);
                        // Uploads the compressed bytes using the key and token carried by the
                        // event.
                        XApplication.getUploadManager()
                                .put(bitmapSetImageData, tokenEvent.key, tokenEvent.token,
                                        completeHandler, progressOptions);
                    }
                }
            }
        }
    }

    /**
     * 上传七牛进度更新
     *
     * @param data
     */
    public void onEventMainThread(AmayaEvent.QiNiuUploading data) throws IOException {
        // An empty list is not refreshed.
        if (!CollectionUtils.isEmpty(chatList)) {
            chatListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 消息HTML里有链接被点击
     */
    public void onEventMainThread(AmayaEvent.CHAT_HTML_MESSAGE_CLICK htmlHrefClickEvent) {
        String url = htmlHrefClickEvent.url;
        Map<String, String> params = new HashMap<String, String>(4);
        try {
            // Takes the query after the first "?" and splits it into "k=v" pairs, keeping the part
            // after the first "=". "x?code=1&toUserViewId=42" gives code 1 and toUserViewId 42. A
            // URL without "?" throws and is logged by the catch.
            for (String item : url.split("\\?")[1].split("\\&")) {
                if (StringUtil.isNotBlank(item)) {
                    params.put(item.split("=")[0], item.split("=")[1]);
                }
            }
            // 可以根据不同code值跳转不同界面
            if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MYCENTER) {
                // 关闭当前页面并切换到个人中心
                // The event is posted 300 ms later, after this activity has been asked to finish.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
                    }
                }, 300);
                finish();
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_PERSION_INFO) {
                // 到用户个人主页
                Intent intent = new Intent(this,
                        PersonInfoActivity.class);
                // A missing or non-numeric toUserViewId throws before the activity starts.
                intent.putExtra("viewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_CORN) {
                // 到充值棒子
                Intent intent = new Intent(this,
                        PayCornActivity.class);
                intent.putExtra("toUserViewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_DASHU) {
                // 到充值大叔
                Intent intent = new Intent(this,
                        PayDashuActivity.class);
                intent.putExtra("toUserViewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MY_WISHES) {
                // 对方心愿单
                Intent in = new Intent(this, MyWishActivity.class);
                in.putExtra("userViewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(in);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_WEBVIEW) {
                // 跳到一个h5页面
                Intent intent = new Intent(this,
                        WebViewActivity.class);
                intent.putExtra("title", "大叔交友");
                // The web view gets the full tapped URL, query included.
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
    }


    /**
     * 给超链接设置点击事件
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        // The range and flags are read before removeSpan, because they are gone once the span is
        // removed.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        final String url = urlSpan.getURL();
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                // 处理跳转
                EventBus.getDefault().post(new AmayaEvent.CHAT_HTML_MESSAGE_CLICK(url));
            }
        };
        // The click handler replaces the link span over the same range with the same flags, so
        // each link posts its own url on tap.
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * 设置可点击Html文本
     */
    private CharSequence getClickableHtml(String html) {
        // Html.fromHtml turns anchors into URLSpans, and the loop swaps each one for a span that
        // posts CHAT_HTML_MESSAGE_CLICK.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        // Collects every URLSpan over the whole text before any is replaced.
        for (final URLSpan span : clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class)) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

}
