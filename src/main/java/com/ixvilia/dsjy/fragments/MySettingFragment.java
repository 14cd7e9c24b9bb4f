/*
 * Settings screen that wires each row to an action: opening the blacklist, help page or feedback
 * screen, checking for and installing a new version, clearing the image cache, sharing to QQ,
 * switching push on or off, and logging out. The version check is asynchronous:
 * MyModel.checkVersion() starts during view creation, and its result arrives as an EventBus event
 * that stores isUpdate and version, which the version row reads later. Choosing to update starts a
 * download through DownloadModel, and a separate success event launches the package installer on
 * the downloaded file. The push state lives under pushSwitch in the userInfo.xml preferences; it
 * is read when the view is created and written on every toggle.
 */
package com.ixvilia.dsjy.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ixvilia.dsjy.MainActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.BlackActivity;
import com.ixvilia.dsjy.activity.FeelBackActivity;
import com.ixvilia.dsjy.activity.LoginActivity;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.DownloadModel;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.Constants;
import com.ixvilia.dsjy.model.beans.Version;
import com.ixvilia.dsjy.util.CacheUtil;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.NotificationUtil;
import com.ixvilia.dsjy.view.TabAction;
import com.ixvilia.dsjy.view.ToggleButton;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

/***
 * 我的设置
 */
public class MySettingFragment extends BaseFragment implements View.OnClickListener, ToggleButton.OnToggleChanged {

    private ToggleButton              pushToggle;
    private LinearLayout              quit;
    private TabAction                 feelbackAction;
    private TabAction                 helpAction;
    private TabAction                 versionAction;
    private TextView versionText;
    private TextView                  cacheSizeView;
    private static final int DOWN_ERROR        = 0;                                                 // 下载出错信息
    private static final int GET_UNDATAINFO_ERROR = 1;                                                 // 获取更新数出错
    private static final int UPDATA_CLIENT     = 2;
    
    /**
     * Receives the outcome of a QQ share. It is built in onCreateView and also handed to
     * Tencent.onActivityResultData, so results that come back through onActivityResult reach it
     * too.
     */
    private IUiListener               listener;
    private Tencent qqApi;

    private Long                      userId;
    /**
     * Maps message codes to toasts: DOWN_ERROR and GET_UNDATAINFO_ERROR each show a failure
     * message, while UPDATA_CLIENT or any other code falls to default and does nothing.
     */
    Handler                           handler  = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_ERROR:
                    Toast.makeText(getActivity(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(getActivity(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays false until a MY_SETTING_VERSION event reports an update; while it is false, the
     * version row only shows an up-to-date toast.
     */
    private boolean                   isUpdate = false;
    /**
     * Set together with isUpdate by the version event, and read only when isUpdate is true.
     */
    private Version                   version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_my_setting);

        pushToggle = (ToggleButton) parentView.findViewById(R.id.my_setting_setting_push);
        LinearLayout blacklist = (LinearLayout) parentView.findViewById(R.id.my_setting_setting_blacklist);
        blacklist.setOnClickListener(this);
        quit = (LinearLayout) parentView.findViewById(R.id.my_setting_setting_quit);
        quit.setOnClickListener(this);
        feelbackAction = (TabAction) parentView.findViewById(R.id.my_setting_feelback);
        helpAction = (TabAction) parentView.findViewById(R.id.my_setting_help);
        versionAction = (TabAction) parentView.findViewById(R.id.my_setting_version);
        versionText = (TextView) parentView.findViewById(R.id.version_code);
        cacheSizeView = (TextView) parentView.findViewById(R.id.my_setting_cache_cleaner_text);
        feelbackAction.setOnClickListener(this);
        helpAction.setOnClickListener(this);
        versionAction.setOnClickListener(this);

        // A missing pushSwitch value defaults to 1, so push counts as on until the user turns it
        // off; only 0 means off.
        int ispush = getActivity().getSharedPreferences("userInfo.xml", Context.MODE_PRIVATE).getInt("pushSwitch", 1);
        // 开看推送
        if (ispush == 0) {
            pushToggle.setToggleOff();
        } else {
            pushToggle.setToggleOn();
        }
        pushToggle.setOnToggleChanged(this);
        userId = XApplication.getUser_2().getViewId();
        setTitle("设置");
        // The title bar's left button closes the hosting activity.
        ButterKnife.findById(parentView, R.id.base_title_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        hidebtn_right();

        long cacheSize = CacheUtil.getImageCacheSize();
        // The size is divided by 1024 twice with integer division, so fractions are dropped:
        // 5,500,000 becomes 5371, then 5, and is shown as 5 M.
        cacheSizeView.setText(String.valueOf(cacheSize / 1024 / 1024) + " M");
        cacheSizeView.setOnClickListener(this);
        // Registered before the version check starts, so the fragment is already listening when
        // the result event is posted; unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        MyModel.instance().checkVersion(getActivity());
        versionText.setText("V"+DeviceUtil.getAppVersion(getActivity()));

        View share = parentView.findViewById(R.id.my_setting_share);
        share.setOnClickListener(this);
        TextView desc = (TextView) share.findViewById(R.id.my_setting_share_desc);
        
        // A new Tencent instance is made each time the view is created; shareToQQ and
        // onActivityResult use it together with the listener below.
        qqApi = Tencent.createInstance(Constants.QQ_APPID, XApplication.getContext());
        listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                // A successful share only logs the returned object. The cast to JSONObject sits
                // inside the try, so a result of another type is caught and printed rather than
                // thrown.
                try {
                    JSONObject jo = (JSONObject) o;
                    MyLog.i("listener : ", o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(UiError uiError) {
                // Both failure and cancel close any loading dialog before reporting, so none is
                // left on screen after a share ends.
                DialogUtil.dismissLodingView();
                Toast.makeText(getActivity(), "分享失败，请重试", Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onCancel() {
                DialogUtil.dismissLodingView();
                Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
            }
        };
        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.my_setting_setting_blacklist:
                Intent intent = new Intent(getActivity(), BlackActivity.class);
                startActivity(intent);
                break;
            case R.id.my_setting_help:
                Intent webviewAction = new Intent(getActivity(), WebViewActivity.class);
                webviewAction.putExtra("title", "帮助");
                webviewAction.putExtra("url", "http://help.app.example/assets/h5/user_help.html");
                startActivity(webviewAction);
                break;
            case R.id.my_setting_feelback:
                Intent feedbackIntent = new Intent(getActivity(), FeelBackActivity.class);
                startActivity(feedbackIntent);
                break;

            case R.id.my_setting_version:
                // Until the version event arrives, isUpdate is false, so this branch shows the
                // up-to-date toast.
                if (isUpdate) {
                    showDialog(getActivity(), version);
                } else {
                    Toast.makeText(getActivity(), "当前版本是最新版", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.my_setting_cache_cleaner_text:
                // The label is set to 0 M directly instead of being measured again after removal.
                CacheUtil.removeImageCache();
                cacheSizeView.setText("0 M");
                Toast.makeText(getActivity(), "缓存已经清除", Toast.LENGTH_LONG).show();
                break;

            case R.id.my_setting_share:
                // Sends a fixed set of share fields to QQ; the outcome comes back through
                // listener, either directly or via onActivityResult.
                final Bundle params = new Bundle();
                params.putString("targetUrl", "http://connect.qq.com/");
                params.putString("title", "我在测试");
                params.putString("imageUrl", "http://img3.cache.netease.com/photo/0005/2013-03-07/8PBKS8G400BV0005.jpg");
                params.putString("summary", "测试");
                qqApi.shareToQQ(getActivity(), params, listener);
                break;

            case R.id.my_setting_setting_quit:
                // Clears the app's session resources, opens login, and closes both this activity
                // and the main activity. Because finish() only schedules the close, getActivity()
                // is still usable for the startActivity call that follows.
                XApplication.clearResource();
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                MainActivity.instance().finish();
                break;
        }
    }

    // 收到版本检查结果，有新版本时提示
    public void onEventMainThread(AmayaEvent.MY_SETTING_VERSION data) {
        // Stores the result for the version row's click handler. The label turns red and names the
        // new version only when an update exists; otherwise it is left as set in onCreateView.
        isUpdate = data.updata;
        version = data.version;
        if (isUpdate) {
            versionText.setTextColor(Color.RED);
            versionText.setText("有新版：V" + version.getVersion());
        }
    }

    private void showDialog(Context context, Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.version_new_title);
        // The message lists the installed version, the new version and the size reported by the
        // Version object, with M appended.
        builder.setMessage("当前版本：V" + DeviceUtil.getAppVersion(context) + "\n 新版本：V" + version.getVersion() + "\n 最新版本大小:" + version.getSize() + "M");
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Downloads using the version field, the same object passed in when the dialog is
                // opened from the version row. Installation happens separately, when a
                // MY_SETTING_DOWNLOAD_APK_SUCCESS event arrives.
                DownloadModel.instance().downloadApk(MySettingFragment.this.version);
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // 点击取消不处理操作
            }
        });
        builder.show();
    }

    // 下载完成，安装最新的版本
    public void onEventMainThread(AmayaEvent.MY_SETTING_DOWNLOAD_APK_SUCCESS data) {
        // Removes the notification with id 99, then passes the file at data.path to the system
        // installer through an ACTION_VIEW intent with the Android package MIME type.
        NotificationUtil.cancelNotification(getActivity(), 99);
        String path = data.path;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onToggle(boolean on) {
        // Each toggle updates the server setting through MyModel and writes the same pushSwitch
        // key read in onCreateView, using 1 for on and 0 for off; commit() writes synchronously.
        SharedPreferences userInfo = getActivity().getSharedPreferences("userInfo.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        if (on) {
            MyModel.instance().pushSwitch(1);
            editor.putInt("pushSwitch", 1);
        } else {
            MyModel.instance().pushSwitch(0);
            editor.putInt("pushSwitch", 0);
        }
        editor.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so the event handlers stop once the view
        // is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards QQ results to listener so that share outcomes returned through the activity
        // result reach onComplete, onError or onCancel; skipped when no Tencent instance exists.
        if(qqApi!=null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }
}
