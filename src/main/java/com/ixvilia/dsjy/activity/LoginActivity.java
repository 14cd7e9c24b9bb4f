/*
 * Runs the sign-in screen: a phone number plus SMS code form, with QQ and WeChat sign-in entry
 * points. Clicks validate the input and hand off to LoginModel, which answers through EventBus
 * events handled by the onEventMainThread methods. Those handlers write viewId, token, nickname,
 * avatar and gender through SharedPrefrenceUtil, set the application user and move on to the
 * profile-setting or main screen. onCreate skips the form and goes straight on when a stored
 * viewId and token already exist. A 60-second countdown locks the code button after each request,
 * and a layout listener tracks whether the soft keyboard is showing.
 */
package com.ixvilia.dsjy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.dsjy.MainActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.LoginModel;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.PushUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.ixvilia.dsjy.util.StringUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {


    /**
     * Login type codes for LoginModel.thridLogin; within this class only the QQ value is ever
     * sent.
     */
    public static final int LOGIN_TYPE_WX = 2;
    public static final int LOGIN_TYPE_QQ = 3;
    private EditText phoneNumEdit;
    private EditText securityCodeEdit;
    private TextView getSecurityCodeTextBtn;
    private TextView noSecurityCodeTextBtn;
    private TextView loginTextBtn;
    private TextView userNegotiate;
    private View loginContainer;

    private String phoneNum;
    private TimeCount time;
    /**
     * Built in a field initializer, so it exists before onCreate runs; loginWX registers the app
     * id on it each time before sending an auth request.
     */
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(this,
            "WX_APP_ID_PLACEHOLDER", true);
    /**
     * Receives the raw QQ user-info JSON, or the error or cancel text, during QQ login.
     */
    private EditText result;
    private Tencent qqApi;
    /**
     * Set by loginQQ and reused by onActivityResult to route the QQ SDK's result back; it stays
     * null until loginQQ has run at least once.
     */
    private IUiListener listener;

    /**
     * Static, so the double-back-to-exit flag is shared by every instance; a Timer clears it 2
     * seconds after the first press.
     */
    private static boolean ifExist = false;
    // 键盘是否显示
    private boolean isShowKeyboard;
    // 状态栏高度
    private int statusBarHeight = DeviceUtil.getStatusBarHeight();
    // 虚拟键盘高度
    private int keyboardHeight = 0;

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // 第一位为1，第二位为1-9，其余9位为0-9
        String telRegex = "[1][1|2|3|4|5|6|7|8|9][\\d]{9}";
        // Null or empty input fails before any matching; otherwise String.matches needs the whole
        // string to fit, so 11 digits starting with 1 such as 13800000000 pass while a 10- or
        // 12-digit number fails.
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 已登录：资料已完善进主页，否则先完善资料
        if (SharedPrefrenceUtil.getLong(this, "viewId", 0) > 0 && StringUtil.isNotEmpty(SharedPrefrenceUtil.getString(this, "token", ""))) {
            // MainActivity when the stored my_setting flag is true, which this class sets only in
            // the LOGIN_SUCCESS handler; otherwise UserSettingActivity so the profile gets
            // completed first.
            startActivity(new Intent(this, SharedPrefrenceUtil.getBoolean(this, "my_setting", false) ? MainActivity.class : UserSettingActivity.class));
            finish();
            // Returning here skips the layout, the listeners and EventBus registration; time stays
            // null, which the null check in onDestroy relies on.
            return;
        }
        //标题去掉
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //键盘弹出时平移窗口而不压缩布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login);
        loginContainer = findViewById(R.id.login_container);
        loginContainer.setOnClickListener(this);
        // Each layout pass calls onGlobalLayout, which keeps the keyboard-showing state current.
        loginContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Must be registered before any login request goes out so the LOGIN_SUCCESS,
        // LOGIN_SUCCESS_USER_SETTING and LoginError events reach this activity; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A code countdown still running must not outlive the screen.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        phoneNumEdit = (EditText) findViewById(R.id.login_phonenum_edit);
        securityCodeEdit = (EditText) findViewById(R.id.login_securitycode_edit);
        getSecurityCodeTextBtn = (TextView) findViewById(R.id.login_securitycode_text_btn);
        noSecurityCodeTextBtn = (TextView) findViewById(R.id.login_nosecuritycode_text);
        loginTextBtn = (TextView) findViewById(R.id.login_login_text_btn);
        userNegotiate = (TextView) findViewById(R.id.login_user_negotiate);
        //输入类型只能数字
        phoneNumEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        securityCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        getSecurityCodeTextBtn.setOnClickListener(this);
        noSecurityCodeTextBtn.setOnClickListener(this);
        loginTextBtn.setOnClickListener(this);
        userNegotiate.setOnClickListener(this);

        // loginQQ and onActivityResult depend on qqApi being created here, so initView must run
        // before either can be used.
        result = (EditText) findViewById(R.id.result);
        qqApi = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this.getApplicationContext());
        // 60000 ms in total with 1000 ms ticks, so the code button counts down about sixty
        // seconds; the same timer is restarted for each code request.
        time = new TimeCount(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_container://点击空白处键盘收起
                hideKeyBoard();
                break;
            case R.id.login_login_text_btn:

                // The loading dialog is shown before validation, so each failing branch below must
                // dismiss it; on success it stays up until one of the EventBus handlers dismisses
                // it.
                DialogUtil.showLodingView(this, "加载中...");
                phoneNum = phoneNumEdit.getText().toString().trim();
                String securityCode = securityCodeEdit.getText().toString().trim();

                // The inner chain rechecks the conditions in order so only the first problem is
                // reported: empty number, then malformed number, then empty code.
                if (TextUtils.isEmpty(phoneNum) || !isMobileNO(phoneNum) || TextUtils.isEmpty(securityCode)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    } else if (!isMobileNO(phoneNum)) {
                        Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    } else if (TextUtils.isEmpty(securityCode)) {
                        Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    } else {
                        Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
                        DialogUtil.dismissLodingView();
                    }
                } else {
                    // The result arrives later as an AmayaEvent and is handled by one of the
                    // onEventMainThread methods below.
                    LoginModel.instance().phoneLogin(phoneNum, securityCode);
                }

                break;
            case R.id.login_user_negotiate:
                Intent protocolIntent = new Intent(this, WebViewActivity.class);
                protocolIntent.putExtra("title", "大叔交友用户协议");
                protocolIntent.putExtra("url", "http://api.app.example/assets/h5/user_protocol.html");
                startActivity(protocolIntent);
                break;
            case R.id.login_securitycode_text_btn:
                // Validated like the login branch but without the loading dialog; an invalid
                // number sends nothing and leaves the countdown untouched.
                phoneNum = phoneNumEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum) || !isMobileNO(phoneNum)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    } else if (!isMobileNO(phoneNum)) {
                        Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //获取短信验证码倒计时
                    time.start();

                    //获取验证码
                    LoginModel.instance().getSecurityCode(phoneNum);
                    // The toast appears as soon as the request is issued, not after the server
                    // confirms that a code went out.
                    Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_nosecuritycode_text:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "收不到验证码");
                intent.putExtra("url", "http://api.app.example/assets/h5/validate_not_send.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Using the container's window token hides the keyboard whichever field holds focus.
        imm.hideSoftInputFromWindow(loginContainer.getWindowToken(), 0);
    }

    /**
     * 接收Eventbus通知  登录成功，进入用户资料设置
     */
    public void onEventMainThread(AmayaEvent.LOGIN_SUCCESS_USER_SETTING data) {
        // Handles a login whose profile is not yet complete: it stores the session fields but
        // neither my_setting nor the VIP level, so the next cold start still routes to
        // UserSettingActivity.
        DialogUtil.dismissLodingView();
        UserBrief userBrief = data.userBrief;
        SharedPrefrenceUtil.putLong(LoginActivity.this, "viewId", userBrief.getViewId());
        SharedPrefrenceUtil.putString(LoginActivity.this, "token", userBrief.getToken());
        SharedPrefrenceUtil.putString(LoginActivity.this, "nickname", userBrief.getNickname());
        SharedPrefrenceUtil.putString(LoginActivity.this, "avatar", userBrief.getAvatar());
        SharedPrefrenceUtil.putInt(this, "my_gender", userBrief.getGender());

        MyModel.instance().getOfficeSession();
        XApplication.setUser(userBrief);
        Intent intent = new Intent(this, UserSettingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 接收Eventbus通知   登录成功，直接进入主页
     */
    public void onEventMainThread(AmayaEvent.LOGIN_SUCCESS data) {
        // Handles a login with a completed profile; unlike the profile-setting path it also stores
        // my_vip_level and sets my_setting to true, which lets onCreate go straight to
        // MainActivity next time.
        DialogUtil.dismissLodingView();
        UserBrief userBrief = data.userBrief;
        SharedPrefrenceUtil.putLong(LoginActivity.this, "viewId", userBrief.getViewId());
        SharedPrefrenceUtil.putString(LoginActivity.this, "token", userBrief.getToken());
        SharedPrefrenceUtil.putString(LoginActivity.this, "nickname", userBrief.getNickname());
        SharedPrefrenceUtil.putString(LoginActivity.this, "avatar", userBrief.getAvatar());
        SharedPrefrenceUtil.putInt(this, "my_gender", userBrief.getGender());
        SharedPrefrenceUtil.putInt(this, "my_vip_level", userBrief.getVipLevel());
        XApplication.setUser(userBrief);
        SharedPrefrenceUtil.putBoolean(this, "my_setting", true);

        MyModel.instance().getOfficeSession();
        // The callback may run after this activity has finished, which is why it writes and
        // reconnects through XApplication.getContext() rather than this.
        MyModel.instance().postDevice(new MyModel.MY_DEVICE_CALLBACK() {
            @Override
            public void success(String channelId, String appKey) {
                SharedPrefrenceUtil.putString(XApplication.getContext(), "channelId", channelId);
                SharedPrefrenceUtil.putString(XApplication.getContext(), "appKey", appKey);

                //更新推送客户端，以及tcp链接
                WebSocketService.reFreshWebSocket();
                //重建长链接
                PushUtil.reconnectedIfNotConnected(XApplication.getContext());
            }
        });

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shared failure event for phone and QQ login; the loading dialog is cleared before the alert
     * appears.
     */
    public void onEventMainThread(AmayaEvent.LoginError errorMessage) {
        DialogUtil.dismissLodingView();
        DialogUtil.getErrorAlertDialog(this, "登陆失败", errorMessage.msg).show();
    }

    /**
     * 登录回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the QQ SDK together with the listener from loginQQ;
        // if loginQQ never ran, that listener is null.
        if (qqApi != null)
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    /**
     * Two-step QQ login: the SDK login returns openid, access token and expiry, which are applied
     * to qqApi; the following user-info request's JSON is then sent with that openid to
     * LoginModel.thridLogin as type 3.
     */
    public void loginQQ(View view) {

        listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject jo = (JSONObject) o;
                    String openId = jo.getString("openid");
                    // Without an openid nothing further happens and no message is shown.
                    if (StringUtil.isNotEmpty(openId)) {
                        qqApi.setOpenId(openId);
                        qqApi.setAccessToken(jo.getString("access_token"), jo.getString("expires_in"));
                        IUiListener userInfoListener = new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                // The loading dialog appears only once user info is back; the
                                // EventBus handlers dismiss it.
                                DialogUtil.showLodingView(LoginActivity.this, "加载中...");
                                //第三方登陆，QQ登陆
                                LoginModel.instance().thridLogin(o.toString(), qqApi.getOpenId(), LOGIN_TYPE_QQ);
                                result.setText(o.toString());
                            }

                            @Override
                            public void onError(UiError uiError) {
                                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                result.setText("getinfo error:" + uiError.toString());
                            }

                            @Override
                            public void onCancel() {
                                result.setText("oncancel getinfo");
                            }
                        };
                        UserInfo info = new UserInfo(getApplicationContext(), qqApi.getQQToken());
                        info.getUserInfo(userInfoListener);
                    }
                } catch (JSONException e) {
                    // A missing openid, access_token or expires_in key ends up here, and the login
                    // stops without any message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(UiError uiError) {
                DialogUtil.dismissLodingView();
                Toast.makeText(LoginActivity.this, "获取QQ信息失败，请重试", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel() {
                DialogUtil.dismissLodingView();
                Toast.makeText(LoginActivity.this, "登陆取消", Toast.LENGTH_SHORT).show();

            }
        };
        qqApi.login(this, "all", listener);
    }

    public void loginWX(View view) {
        // Nothing happens when the WeChat app is not installed; the auth response is not handled
        // anywhere in this class.
        if (wxApi.isWXAppInstalled()) {
            wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            wxApi.sendReq(req);
        }
    }


    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        // 获取窗口当前的可见区域（不包括被软键盘遮挡的部分）
        loginContainer.getWindowVisibleDisplayFrame(r);
        // 获取屏幕的高度
        int screenHeight = loginContainer.getRootView().getHeight();
        // 计算虚拟键盘高度
        int heightDiff = screenHeight - (r.bottom - r.top);
        // keyboardHeight is recorded only once; for example a 1920 px root with a 1080 px visible
        // frame gives heightDiff 840, and with a 60 px status bar the stored height becomes 780.
        if (keyboardHeight == 0 && heightDiff > statusBarHeight) {
            // 获取虚拟键盘高度
            keyboardHeight = heightDiff - statusBarHeight;
        }
        // isShowKeyboard changes only on a transition, with the status bar height as the threshold
        // between shown and hidden.
        if (isShowKeyboard) {
            // 如果软键盘是弹出的状态，并且heightDiff小于等于状态栏高度，
            // 说明这时软键盘已经收起
            if (heightDiff <= statusBarHeight) {
                isShowKeyboard = false;
            }
        } else {
            // 如果软键盘是收起的状态，并且heightDiff大于状态栏高度，
            // 说明这时软键盘已经弹出
            if (heightDiff > statusBarHeight) {
                isShowKeyboard = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A first press shows a toast and returns false without calling super, so the default back
        // handling does not run; a second press within the window finishes and ends the process.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!ifExist) {
                ifExist = true;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();

                // The Timer thread clears the static flag after 2000 ms, so a press later than
                // that counts as a first press again.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ifExist = false;
                    }
                }, 2000);
                return false;
            } else {
                this.finish();
                System.exit(1);
            }
        }


        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each tick greys out and disables the code button and shows the whole seconds left, e.g.
     * 45300 ms left shows 45; onFinish restores the label, clickability and background.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getSecurityCodeTextBtn.setBackgroundResource(R.drawable.grey_btn);
            getSecurityCodeTextBtn.setClickable(false);
            getSecurityCodeTextBtn.setText(millisUntilFinished / 1000 + "秒后重发");

        }

        @Override
        public void onFinish() {
            getSecurityCodeTextBtn.setText("获取验证码");
            getSecurityCodeTextBtn.setClickable(true);
            getSecurityCodeTextBtn.setBackgroundResource(R.drawable.login_btn);

        }

    }

}
