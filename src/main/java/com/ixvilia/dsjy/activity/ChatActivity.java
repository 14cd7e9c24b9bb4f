/*
 * One-to-one chat screen for the user whose view id arrives as the extra "userId". It finds or
 * creates the session, shows the locally stored messages oldest first, and merges messages from
 * the server: the latest when the screen opens, older ones on pull-down. The input stays locked
 * until the server's chat-permission check passes; otherwise a purchase or top-up dialog is
 * offered. Outgoing text is saved, shown with status 1 and sent over the web socket. EventBus
 * events then mark echoes as sent (2) and failures as 5, add incoming messages, insert face text,
 * and route clicks on links inside message HTML.
 */
package com.ixvilia.dsjy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.activity.common.listener.BaseActivityWithKeyBoardDetective;
import com.ixvilia.dsjy.adapter.ChatListAdapter;
import com.ixvilia.dsjy.adapter.FacePagerAdapter;
import com.ixvilia.dsjy.fragments.FaceFragment;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.AuthModel;
import com.ixvilia.dsjy.model.ChatModel;
import com.ixvilia.dsjy.model.ChatMsg;
import com.ixvilia.dsjy.model.FaceClickEvent;
import com.ixvilia.dsjy.model.beans.Body;
import com.ixvilia.dsjy.model.beans.FaceImages;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.model.db.Chat;
import com.ixvilia.dsjy.model.db.Session;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.EncryptUtils;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.StringUtil;
import com.ixvilia.dsjy.util.UUIDGenerator;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单聊activity，extra "userId" 为对方的viewId
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ChatActivity extends BaseActivityWithKeyBoardDetective implements View.OnClickListener {
    public static final String TAG = ChatActivity.class.getSimpleName();
    // Defaults to 0 when the extra is missing, and is passed unchanged to the session lookup,
    // session creation and permission check.
    private long toUserViewId;
    // Stays null until it is found in the database or created by the server. Every handler below
    // that reads it, such as pull-down, send, received messages and onDestroy, checks for null
    // first.
    private Session session;
    // 聊天权限：服务器说可以聊天之前输入框保持锁定
    private boolean chatAble = false;
    private MaterialDialog materialDialog;

    private PtrFrameLayout mPtrFrameLayout;
    private ListView chatListView;
    private ChatListAdapter chatListAdapter;
    // The adapter holds this same list. It is re-sorted by time after each merge, and every lookup
    // by chat id scans it in order.
    private List<ChatMsg> chatList = new ArrayList<ChatMsg>();

    private ImageView faceButton;
    private RelativeLayout faceBoard;
    private ViewPager facePager;
    private CirclePageIndicator facePagerIndicator;
    private EditText editor;
    private TextView sender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_chat);
        toUserViewId = getIntent().getLongExtra("userId", 0L);
        // Views must be looked up before initOther, which wires listeners and adapters onto them.
        initSubView();
        initOther();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.chat_list_ptr);
        chatListView = (ListView) findViewById(R.id.chat_list);
        faceButton = (ImageView) findViewById(R.id.view_control_bar_smile);
        faceBoard = (RelativeLayout) findViewById(R.id.chat_face_viewpager_container);
        editor = (EditText) findViewById(R.id.view_control_bar_editor);
        sender = (TextView) findViewById(R.id.view_control_bar_sender);
        facePager = (ViewPager) findViewById(R.id.chat_face_viewpager);
        facePagerIndicator = (CirclePageIndicator) findViewById(R.id.chat_face_viewpager_indicator);
    }

    @Override
    protected void initOther() {
        super.initOther();
        EventBus.getDefault().register(this);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        faceButton.setOnClickListener(this);
        sender.setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<Fragment>();
        // Builds one face page for each of the three face lists. Each page gets its ids and the
        // keyboard height, so the board matches the keyboard's size. The cast assumes FaceImages
        // returns ArrayList instances; any other list type throws ClassCastException here.
        for (List<Integer> faces : new List[]{FaceImages.getList1(), FaceImages.getList2(), FaceImages.getList3()}) {
            FaceFragment faceFragment = new FaceFragment();
            Bundle board = new Bundle();
            board.putIntegerArrayList("face", (ArrayList<Integer>) faces);
            board.putInt("height", getKeyboardHeight());
            faceFragment.setArguments(board);
            fragments.add(faceFragment);
        }
        facePager.setAdapter(new FacePagerAdapter(getSupportFragmentManager(), fragments));
        facePagerIndicator.setViewPager(facePager);

        // 下拉加载更早的消息
        MaterialHeader header = new MaterialHeader(this);
        header.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, chatListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (session == null) {
                    frame.refreshComplete();
                    return;
                }
                // The list is sorted by time, so this finds the oldest loaded message that has a
                // server id and uses it as the anchor. If none has one, the anchor stays empty,
                // the same value the initial load sends.
                String chatIdServer = "";// 取第一条带服务器ID的消息，从服务器拉取更早的消息
                for (ChatMsg chatMsg : chatList) {
                    if (StringUtil.isNotEmpty(chatMsg.getChatIdServer())) {
                        chatIdServer = chatMsg.getChatIdServer();
                        break;
                    }
                }
                ChatModel.instance().pullMultihatUnLineMsg(session.getView_id(), chatIdServer,
                        new ChatModel.MSESSION_UNLINEMSG_CALLBACK() {
                            @Override
                            public void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs) {
                                mPtrFrameLayout.refreshComplete();
                                // Older messages sort to the top, so selecting added - 1 keeps the
                                // previous first message just below the view. Example: with 5
                                // messages added at rows 0 to 4, row 4 is selected. When nothing
                                // new arrives, the toast says this is the last message.
                                int added = addPulledMsgs(chatMsgs);
                                if (added > 0) {
                                    chatListView.setSelection(added - 1);
                                } else {
                                    Toast.makeText(ChatActivity.this, "最后一条了", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        // When no local session exists, the title shows a loading text and the server creates one.
        // The single and multi callbacks both save the session and load it the same way.
        session = DatabaseUtils.instance().getSessionByUserViewId(toUserViewId);
        if (session != null) {
            loadSession();
        } else {
            this.setTitle("收取中...");
            ChatModel.instance().createSession(toUserViewId, new ChatModel.SESSION_INFO_FETCH_CALLBACK() {
                @Override
                public void dealSingleSessionInfo(Session singleSession) {
                    // From here on the screen uses the session returned by saveSession, not the
                    // server object.
                    session = DatabaseUtils.instance().saveSession(singleSession);
                    loadSession();
                }

                @Override
                public void dealMultiSessionInfo(Session multiSession) {
                    dealSingleSessionInfo(multiSession);
                }
            });
        }
    }

    /**
     * 有会话之后：显示本地消息，拉服务器最新消息，检查聊天权限
     */
    private void loadSession() {
        this.setTitle(session.getTitle());
        List<Chat> chats = DatabaseUtils.instance().selectChatList(session.getView_id());
        // 数据库按id倒序，列表按时间正序
        for (int i = chats.size() - 1; i >= 0; i--) {
            ChatMsg chatMsg = chats.get(i).chatToChatMsg();
            if (chatMsg != null) {
                chatList.add(chatMsg);
            }
        }
        chatListAdapter = new ChatListAdapter(this, chatList, session);
        chatListView.setAdapter(chatListAdapter);
        listViewToLast();
        // An empty anchor asks for the latest messages instead of older ones.
        ChatModel.instance().pullMultihatUnLineMsg(session.getView_id(), "",
                new ChatModel.MSESSION_UNLINEMSG_CALLBACK() {
                    @Override
                    public void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs) {
                        addPulledMsgs(chatMsgs);
                        listViewToLast();
                    }
                });
        // The result arrives in authCallback, which unlocks or locks the editor.
        AuthModel.instance().checkChatAble(toUserViewId, session.getView_id(), authCallback);
    }

    /**
     * 加入列表里还没有的服务器消息，按时间排序，返回加入的条数
     */
    private int addPulledMsgs(List<ChatMsg<UserBrief>> chatMsgs) {
        // Skips any pulled message whose chat id is already in the list, so server copies of rows
        // loaded from the database or sent here are not shown twice. Example: the list holds A and
        // B, the pull returns B and C, so only C is added and 1 is returned. Collections.sort is
        // stable, so messages with equal times keep their order.
        int added = 0;
        for (ChatMsg<UserBrief> chatMsg : chatMsgs) {
            if (findByChatId(chatMsg.getChatId()) == null) {
                // ChatListAdapter 把自己消息的 _extend 当作上传中图片的Map，服务器给的发送者信息不用
                chatMsg.set_extend(null);
                chatList.add(chatMsg);
                added++;
            }
        }
        Collections.sort(chatList, new Comparator<ChatMsg>() {
            @Override
            public int compare(ChatMsg lhs, ChatMsg rhs) {
                return lhs.getTime().compareTo(rhs.getTime());
            }
        });
        chatListAdapter.notifyDataSetChanged();
        return added;
    }

    // Returns the first message with an equal, non-null chat id. A null argument never matches and
    // gives null.
    private ChatMsg findByChatId(String chatId) {
        for (ChatMsg chatMsg : chatList) {
            if (chatMsg.getChatId() != null && chatMsg.getChatId().equals(chatId)) {
                return chatMsg;
            }
        }
        return null;
    }

    /**
     * 聊天权限检查和购买的结果：able为false时输入框保持锁定，并提示购买
     */
    private AuthModel.AUTH_CALLBACK authCallback = new AuthModel.AUTH_CALLBACK() {
        @Override
        public void result(JSONObject data) {
            DialogUtil.dismissLodingView();
            chatAble = data.getBooleanValue("able");
            editor.setEnabled(chatAble);
            if (!chatAble) {
                showPurchaseDialog(data);
            }
        }

        @Override
        public void error(int code, String msg) {
            DialogUtil.dismissLodingView();
            Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    // Dismisses any earlier dialog first, so only one is open at a time. The branch compares
    // balance with price; fastjson's getIntValue gives 0 for a missing key. Example: balance 30
    // and price 20 offer a purchase, while balance 10 offers a top-up that opens PayCornActivity.
    // The timestamp is captured as final so the purchase click can sign with it.
    private void showPurchaseDialog(JSONObject data) {
        final String timestamp = data.getString("timestamp");
        DialogUtil.dismissDialog(materialDialog);
        if (data.getIntValue("balance") >= data.getIntValue("price")) {
            materialDialog = DialogUtil.getDialogBuilder(this).title("扣币提醒").content(data.getString("msg"))
                    .negativeText("取消").positiveText("购买")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            DialogUtil.showLodingView(ChatActivity.this, "购买中...");
                            // 签名绑定对方id、接口路径和检查结果里的timestamp
                            String sign = EncryptUtils.sign(toUserViewId, "/v4/balance/chat", timestamp);
                            // The purchase result returns through authCallback: able true unlocks
                            // the editor, anything else brings the dialog back.
                            AuthModel.instance().purchusChat(toUserViewId, sign, authCallback);
                        }
                    }).build();
        } else {
            materialDialog = DialogUtil.getDialogBuilder(this).title("愿望币不足").content(data.getString("msg"))
                    .titleColorRes(R.color.red_common).negativeText("取消").positiveText("充值")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(ChatActivity.this, PayCornActivity.class);
                            intent.putExtra("toUserViewId", toUserViewId);
                            startActivity(intent);
                        }
                    }).build();
        }
        materialDialog.show();
    }

    /**
     * 单聊消息：对方的新消息加入列表，自己消息的回显把状态改为已发送
     */
    public void onEventMainThread(AmayaEvent.SCHAT_RECEIVED receiveMessageEvent) {
        ChatMsg chatMsg = receiveMessageEvent.chatMsg;
        // Ignores events with no message, events that arrive before the session is known, and
        // messages for other sessions.
        if (chatMsg == null || session == null || !session.getView_id().equals(chatMsg.getSessionId())) {
            return;
        }
        ChatMsg sent = findByChatId(chatMsg.getChatId());
        // A message with a matching chat id is this screen's own send coming back, so it is marked
        // as sent (2) and not added a second time.
        if (sent != null) {
            sent.setStatus(2);
        } else {
            chatMsg.set_extend(null);
            chatList.add(chatMsg);
            chatListAdapter.notifyDataSetChanged();
            listViewToLast();
        }
    }

    /**
     * 消息发送失败，状态改为5并提示
     */
    public void onEventMainThread(AmayaEvent.MESSAGE_SEND_RESULT resultEvent) {
        // The chat id and result are read from static fields of the event class, not from the
        // event object. Ids not in this list and successful results change nothing.
        ChatMsg chatMsg = findByChatId(AmayaEvent.MESSAGE_SEND_RESULT.chatId);
        if (!AmayaEvent.MESSAGE_SEND_RESULT.result && chatMsg != null) {
            chatMsg.setStatus(5);
            Toast.makeText(this, "消息发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选择表情：100 删除光标前的一个表情或字符，其他插入表情文字
     */
    public void onEventMainThread(FaceClickEvent event) {
        // The face id comes as text; a non-numeric value throws NumberFormatException.
        int msg = Integer.parseInt(event.getMsg());
        Editable text = editor.getText();
        int index = editor.getSelectionStart();
        if (msg == 100) {
            String textOld = text.toString().substring(0, index);
            if (!StringUtil.isEmpty(textOld)) {
                // When the text before the cursor ends with "]", everything from the last "[" up
                // to the cursor is deleted as one face token, starting from 0 if there is no "[".
                // Otherwise one character is deleted. Example: "ab[xy]" with the cursor at 6
                // deletes 2 to 6 and leaves "ab"; "abc" with the cursor at 3 leaves "ab".
                text.delete(textOld.endsWith("]") ? Math.max(textOld.lastIndexOf('['), 0) : index - 1, index);
            }
        } else {
            // Scans the map in reverse, from face id back to its text, and inserts the first match
            // at the cursor. An unknown id inserts nothing.
            for (Map.Entry<String, Integer> entry : FaceImages.getFaceMap().entrySet()) {
                if (entry.getValue() == msg) {
                    text.insert(index, entry.getKey());
                    break;
                }
            }
        }
    }

    /**
     * 消息HTML里有链接被点击，按code跳转
     */
    public void onEventMainThread(AmayaEvent.CHAT_HTML_MESSAGE_CLICK htmlHrefClickEvent) {
        String url = htmlHrefClickEvent.url;
        Map<String, String> params = new HashMap<String, String>(4);
        try {
            // Takes the text after the first "?", splits it on "&", and splits each pair on "=".
            // Example: "x?code=2&toUserViewId=7" gives code "2" and toUserViewId "7". A URL
            // without "?", a pair without "=", or a missing code throws, is caught below, and
            // opens nothing.
            for (String item : url.split("\\?")[1].split("\\&")) {
                if (StringUtil.isNotBlank(item)) {
                    params.put(item.split("=")[0], item.split("=")[1]);
                }
            }
            Intent intent = null;
            switch (Integer.valueOf(params.get("code"))) {
                case AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MYCENTER:
                    // 关闭当前页面并切换到个人中心
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
                        }
                    }, 300);
                    finish();
                    break;
                case AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_PERSION_INFO:
                    intent = new Intent(this, PersonInfoActivity.class);
                    intent.putExtra("viewId", Long.parseLong(params.get("toUserViewId")));
                    break;
                case AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_CORN:
                    intent = new Intent(this, PayCornActivity.class);
                    intent.putExtra("toUserViewId", Long.parseLong(params.get("toUserViewId")));
                    break;
                case AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_DASHU:
                    intent = new Intent(this, PayDashuActivity.class);
                    intent.putExtra("toUserViewId", Long.parseLong(params.get("toUserViewId")));
                    break;
                case AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MY_WISHES:
                    intent = new Intent(this, MyWishActivity.class);
                    intent.putExtra("userViewId", Long.parseLong(params.get("toUserViewId")));
                    break;
                case AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_WEBVIEW:
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", "大叔交友");
                    // The web view gets the whole clicked URL, query included.
                    intent.putExtra("url", url);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any parse or launch failure is only logged, with the exception message used as the
            // tag.
            MyLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle its own views first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chat_avatar: // 对方头像
            case R.id.chat_avatar_my: { // 自己头像
                Intent intentPerson = new Intent(this, PersonInfoActivity.class);
                // Both avatars open a profile: the other user's view id for chat_avatar, otherwise
                // the current user's.
                intentPerson.putExtra("viewId", v.getId() == R.id.chat_avatar ? toUserViewId
                        : XApplication.getUser_2().getViewId());
                startActivity(intentPerson);
                hideKeyBoard();
                break;
            }
            case R.id.view_control_bar_smile: // 表情面板切换
                if (faceBoard.getVisibility() == View.VISIBLE) {
                    faceBoard.setVisibility(View.GONE);
                } else {
                    // Hides the keyboard and sizes the board to the keyboard height, so the face
                    // board takes the keyboard's place.
                    hideKeyBoard();
                    faceBoard.getLayoutParams().height = getKeyboardHeight();
                    faceBoard.setVisibility(View.VISIBLE);
                    listViewToLast();
                }
                break;
            case R.id.view_control_bar_sender: // 点击发送
                if (session == null) {
                    break;
                }
                // While locked, pressing send does not send. It reruns the permission check, which
                // can show the dialog again, and the typed text stays in the editor.
                if (!chatAble) {// 没有聊天权限，重新检查并提示购买
                    AuthModel.instance().checkChatAble(toUserViewId, session.getView_id(), authCallback);
                    break;
                }
                // Blank text is ignored, and the editor is cleared only after a send.
                if (StringUtil.isNotBlank(editor.getText().toString())) {
                    sendMsg(editor.getText().toString());
                    editor.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 文字消息先存本地、加入列表，再发给socket；发送失败由MESSAGE_SEND_RESULT通知
     */
    private void sendMsg(String content) {
        // Builds a text message (type 1) with status 1 and a random UUID as its chat id. That id
        // later matches the server echo in SCHAT_RECEIVED or a failure in MESSAGE_SEND_RESULT. The
        // message is saved and listed before it is handed to the socket.
        Body body = new Body();
        body.setContent(content);
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setType(1);
        chatMsg.setAppKey("dashu");
        chatMsg.setBody(body);
        chatMsg.setChatId(UUIDGenerator.getUUID());
        chatMsg.setAppUserId(XApplication.getUser_2().getViewId());
        chatMsg.setSessionId(session.getView_id());
        chatMsg.setStatus(1);
        chatMsg.setTimeInterval(0);
        chatMsg.setTime(new Date().getTime());
        DatabaseUtils.instance().saveChat(chatMsg.toChat());
        chatList.add(chatMsg);
        chatListAdapter.notifyDataSetChanged();
        listViewToLast();
        WebSocketService.sendMsg(JSONUtil.toJSONString(chatMsg));
    }

    private void listViewToLast() {
        // The 100 ms delay lets the list lay out new rows before it scrolls. On an empty list the
        // selection index is -1.
        chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatListView.getCount() - 1);
            }
        }, 100);
    }

    private void hideKeyBoard() {
        // isShowKeyboard is kept by the base class, and the keyboard is hidden only when it is up.
        if (isShowKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    @Override
    protected void afterShowKeyboard(int keyboardHeight) {
        // A keyboard that opens closes the face board, so the two never show together.
        faceBoard.setVisibility(View.GONE);
        listViewToLast();
    }

    /**
     * 退出时清空未读，通知会话列表刷新
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unread counts are cleared and SSESSION_CHANGED is posted only when a session was loaded.
        if (session != null) {
            DatabaseUtils.instance().clearUnreadBySessionId(session.getView_id());
            EventBus.getDefault().post(new AmayaEvent.SSESSION_CHANGED(session));
        }
        EventBus.getDefault().unregister(this);
    }
}
