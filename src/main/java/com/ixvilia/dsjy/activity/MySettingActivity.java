/*
 * Drives the settings screen: push toggle, blacklist, help, feedback, version check, image cache
 * cleaner, share and logout. The push switch is kept as an int in the userInfo.xml preferences and
 * mirrored to the server through MyModel.pushSwitch. onCreate registers with EventBus and asks
 * MyModel to check the version; the MY_SETTING_VERSION event fills isUpdate and version, which a
 * later tap on the version row reads to offer an update dialog. A download-success event then
 * hands the saved file to the system installer.
 */
package com.ixvilia.dsjy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.dsjy.MainActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.activity.common.BaseFragmentActivity;
import com.ixvilia.dsjy.activity.common.WebViewActivity;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.DownloadModel;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.Version;
import com.ixvilia.dsjy.util.CacheUtil;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.NotificationUtil;
import com.ixvilia.dsjy.view.TabAction;
import com.ixvilia.dsjy.view.ToggleButton;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MySettingActivity extends BaseFragmentActivity implements ToggleButton.OnToggleChanged {

    private ToggleButton pushToggle;
    private LinearLayout quit;
    private TabAction feelbackAction;
    private TabAction helpAction;
    private TabAction versionAction;
    private Long userId;
    private TextView versionText;
    private Version version;
    private TextView cacheSizeView;

    /**
     * 错误提示
     */

    private static final int DOWN_ERROR = 0;
    private static final int GET_UNDATAINFO_ERROR = 1;
    private static final int UPDATA_CLIENT = 2;


    /**
     * Created during construction on the main thread, so it posts to the main looper and can show
     * toasts for error codes sent from elsewhere.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_ERROR:
                    //下载apk失败
                    Toast.makeText(MySettingActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
                case GET_UNDATAINFO_ERROR:
                    //服务器超时
                    Toast.makeText(MySettingActivity.this, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    //安卓客户端更新
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_my_setting);

        pushToggle = (ToggleButton) findViewById(R.id.my_setting_setting_push);
        LinearLayout blackList = (LinearLayout) findViewById(R.id.my_setting_setting_blacklist);
        blackList.setOnClickListener(this);
        quit = (LinearLayout) findViewById(R.id.my_setting_setting_quit);
        quit.setOnClickListener(this);

        feelbackAction = (TabAction) findViewById(R.id.my_setting_feelback);
        helpAction = (TabAction) findViewById(R.id.my_setting_help);
        versionAction = (TabAction) findViewById(R.id.my_setting_version);
        versionText = (TextView) findViewById(R.id.version_code);
        cacheSizeView = (TextView) findViewById(R.id.my_setting_cache_cleaner_text);

        feelbackAction.setOnClickListener(this);
        helpAction.setOnClickListener(this);
        versionAction.setOnClickListener(this);

        //推送总开关
        SharedPreferences preferences = getSharedPreferences("userInfo.xml", MODE_PRIVATE);
        // Defaults to 1, so a fresh install shows push as on; only a stored 0 turns the toggle
        // off.
        int pushSwitch = preferences.getInt("pushSwitch", 1);
        if (pushSwitch == 0) {
            pushToggle.setToggleOff();
        } else {
            pushToggle.setToggleOn();
        }
        pushToggle.setOnToggleChanged(this);
        userId = XApplication.getUser_2().getViewId();
        setTitle("设置");
        hideButtonRight();

        //显示图片缓存大小
        long size = CacheUtil.getImageCacheSize();
        // Dividing by 1024 * 1024 with long division drops the remainder, e.g. 3000000 gives 2,
        // and anything below 1048576 shows 0.
        cacheSizeView.setText(String.valueOf(size / (1024 * 1024)) + " M");
        cacheSizeView.setOnClickListener(this);

        EventBus.getDefault().register(this);
        // The answer comes back as AmayaEvent.MY_SETTING_VERSION, which is why registration has to
        // happen just before this call.
        MyModel.instance().checkVersion(this);

        versionText.setText("V" + DeviceUtil.getAppVersion(this));

        View shareButton = findViewById(R.id.my_setting_share);
        shareButton.setOnClickListener(this);
        TextView view = (TextView) shareButton.findViewById(R.id.my_setting_share_desc);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_setting_setting_blacklist:
                //黑名单
                Intent intent = new Intent(this, BlackActivity.class);
                startActivity(intent);
                break;
            case R.id.my_setting_help:
                //帮助
                Intent helpIntent = new Intent(this, WebViewActivity.class);
                helpIntent.putExtra("title", "帮助");
                helpIntent.putExtra("url", "http://api.app.example/assets/h5/user_help.html");
                startActivity(helpIntent);
                break;
            case R.id.my_setting_feelback:
                Intent feelbackIntent = new Intent(this, FeelBackActivity.class);
                startActivity(feelbackIntent);
                break;
            case R.id.my_setting_version:
                // isUpdate stays false until the version event arrives, so an early tap reports
                // the installed version as the latest.
                if (isUpdate) {
                    showDialog(this, version);
                } else {
                    Toast.makeText(this, "当前版本是最新版", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.my_setting_cache_cleaner_text:
                CacheUtil.removeImageCache();
                // The label is set to zero directly rather than measured again after clearing.
                cacheSizeView.setText("0 M");
                Toast.makeText(this, "缓存已经清除", Toast.LENGTH_LONG).show();
                break;
            case R.id.my_setting_share:
                //分享
                DialogUtil.showLodingView(this, "加载中...");
                initShare();
                MyModel.instance().getSharedInfo();
                break;
            case R.id.my_setting_setting_quit:
                //退出登录
                XApplication.clearResource();
                this.finish();
                startActivity(new Intent(this, LoginActivity.class));
                MainActivity.instance().finish();
                break;
        }
    }

    /**
     * 接收Eventbus通知
     * 版本检查结果
     */
    public void onEventMainThread(AmayaEvent.MY_SETTING_VERSION data) {
        // Only an available update changes the label, turning it red and showing the new version
        // number; otherwise the installed version text stays.
        isUpdate = data.updata;
        version = data.version;
        if (isUpdate) {
            versionText.setTextColor(0xFFFF0000);
            versionText.setText("有新版：V" + version.getVersion());
        }
    }

    private void showDialog(Context context, Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.version_new_title);
        builder.setMessage("当前版本：V" + DeviceUtil.getAppVersion(context) + "\n 新版本：V" + version.getVersion() + "\n 最新版本大小:" + version.getSize() + "M");

        builder.setPositiveButton(R.string.update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Reads the field rather than the parameter; both refer to the same
                        // object, because the version row is the only caller and it passes that
                        // field.
                        DownloadModel.instance().downloadApk(MySettingActivity.this.version);
                    }
                }
        );


        builder.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }

                }
        );
        builder.show();
    }


    /**
     * 接收Eventbus通知
     * 安装客户端
     */
    public void onEventMainThread(AmayaEvent.MY_SETTING_DOWNLOAD_APK_SUCCESS data) {
        NotificationUtil.cancelNotification(this, 99);
        String path = data.path;
        // A VIEW intent carrying a file URI and the APK MIME type opens the system package
        // installer for the downloaded file.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");

        startActivity(intent);
    }


    @Override
    public void onToggle(boolean on) {
        //SharedPreference修改
        SharedPreferences preferences = getSharedPreferences("userInfo.xml", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Sends the new state to the server and stores the same 1 or 0 locally so that onCreate
        // restores it; commit writes synchronously before returning.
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
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


}
