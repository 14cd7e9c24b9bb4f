/*
 * Sets up the process-wide libraries when the app starts, and holds static state that the rest of
 * the app reads through static getters. onCreate stores the instance first, so getContext works
 * for every later step. It then configures the Volley wrapper, the image loader, xUtils, the Qiniu
 * upload manager, a repeating alarm that starts WebSocketService, a push reconnect and Qupai auth.
 * The location and the user are cached in static fields and rebuilt from SharedPreferences when
 * they are null. updateUser writes preferences and then drops and rebuilds the cached user, while
 * clearResource wipes preferences and the cached user. Every getter that reads preferences goes
 * through mContext, so it needs onCreate to have run.
 */
package com.ixvilia.dsjy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import com.ixvilia.dsjy.model.AmayaVolley;
import com.ixvilia.dsjy.model.beans.Loc;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.DatabaseUtils;
import com.ixvilia.dsjy.util.MyLog;
import com.ixvilia.dsjy.util.PushUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.ixvilia.dsjy.util.StringUtil;
import com.duanqu.qupai.upload.AuthService;
import com.duanqu.qupai.upload.QupaiAuthListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * Application
 */
public class XApplication extends MultiDexApplication {


    /**
     * Built once in initQiNiu during onCreate; getUploadManager returns null before that.
     */
    private static UploadManager uploadManager;

    /**
     * 定位信息
     */
    public static Loc loc;

    /**
     * Returns the cached location, or on the first call builds one from the preferences stored
     * under device_lat, device_lon, device_city and device_district and caches it. With nothing
     * stored, it yields lat 0.0, lon 0.0 and an empty city, district and location. A stored
     * coordinate that is not a decimal number makes Double.valueOf throw NumberFormatException.
     */
    public static Loc getLoc() {
        if (loc == null) {
            // This local shadows the static field, so the assignment below is what fills the
            // cache.
            Loc loc = new Loc();
            loc.setLat(Double.valueOf(SharedPrefrenceUtil.getString(getContext(), "device_lat","0.0")));
            loc.setLon(Double.valueOf(SharedPrefrenceUtil.getString(getContext(), "device_lon","0.0")));
            String city=SharedPrefrenceUtil.getString(getContext(), "device_city","");
            String district=SharedPrefrenceUtil.getString(getContext(), "device_district","");
            loc.setCity(city);
            loc.setDistrict(district);
            // The display text is the city followed by the district with no separator, so city "A"
            // and district "B" give "AB".
            loc.setLocation(city+district);

            XApplication.loc = loc;

        }
        return loc;
    }

    /**
     * Replaces the cache only and writes nothing to preferences; passing null makes the next
     * getLoc reload the stored values.
     */
    public static void setLoc(Loc loction) {
      loc = loction;
    }

    /**
     * 当前的用户信息 仅作为日常的用户显示！！，重要的传参需要自己写！！
     */
    private static UserBrief user;

    private static final String TAG = XApplication.class.getSimpleName();

    private static XApplication mContext;
    private static ImageLoader imageLoader;

    public static final String LIFE_KEY_HELP_CLICK = "key_help_click";

    /**
     * 生命周期的 缓存，存在几个 缓存key
     */
    private static Map<String, String> lifeCycle;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because PushUtil.reconnectedIfNotConnected and every static getter that
        // reads preferences go through getContext.
        mContext = this;
        AmayaVolley.init(this);
        initImageLoader();
        x.Ext.init(this);
        x.Ext.setDebug(false);
        initQiNiu();
        initPushService();
        PushUtil.reconnectedIfNotConnected(getContext());
        initQuPai();
    }

    private void initQiNiu() {
        // Files above 512 KiB (524288 bytes) are uploaded in 256 KiB pieces, so a 1 MiB file goes
        // up as 4 chunks; smaller files are sent in one request.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(512 * 1024)    // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时，单位秒
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(Zone.zone0)      // 设置区域
                .build();
        uploadManager = new UploadManager(config);
    }


    public void initImageLoader() {
        // These defaults apply to every display call that passes no options. RGB_565 uses 2 bytes
        // per pixel instead of 4, and EXACTLY_STRETCHED scales decoded images to the exact target
        // size.
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions dio = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 是否内存缓存
                .cacheOnDisk(true)// 是否SD卡缓存
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（方向，旋转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 图片色彩模式
                .showImageForEmptyUri(R.mipmap.image_default)
                .showImageOnFail(R.mipmap.image_default)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .build();
        // ImageLoaderConfiguration配置
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Priority 3 (NORM_PRIORITY 5 minus 2) keeps loading below normal work. Only one decoded
        // size per image URI stays in memory, and disk files are named by the MD5 of the URI, with
        // a 30 MiB (31457280 bytes) cap.
        config.threadPriority(Thread.NORM_PRIORITY - 2);// 线程优先级
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());// 硬盘缓存文件名
        config.diskCacheSize(30 * 1024 * 1024); // 30M 硬盘缓存最大值
        config.tasksProcessingOrder(QueueProcessingType.FIFO);// 先进先出(FIFO)
        config.defaultDisplayImageOptions(dio); // default

        imageLoader.init(config.build());
    }

    /**
     * 初始化推送服务
     */
    private void initPushService() {
        // Starts WebSocketService at once and again every 30000 ms (30 s), waking the device if
        // needed. The PendingIntent uses request code 0 and no flags, so a later call with the
        // same intent gets the same PendingIntent and replaces this alarm instead of adding a
        // second one.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, WebSocketService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        long triggerAtTime = SystemClock.elapsedRealtime();
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, 30000L, pi);
    }

    /**
     * 初始化视频
     */
    private void initQuPai() {
        AuthService authService = AuthService.getInstance();
        // Both callbacks only log at warn level; registering before startAuth lets this auth's
        // result reach the listener.
        authService.setQupaiAuthListener(new QupaiAuthListener() {
            @Override
            public void onAuthError(int errorCode, String message) {
                MyLog.w(TAG,"ErrorCode" + errorCode + "message" + message);
            }

            @Override
            public void onAuthComplte(int responseCode, String responseMessage) {
                MyLog.w(TAG,"responseCode : " + responseCode + ",message : " + responseMessage);
            }
        });
        // 请将AppID和AppKey替换为您自己申请的值
        String appID = "YOUR_QUPAI_APP_ID";
        String appKey = "YOUR_QUPAI_APP_KEY";
        // 工作区文件夹名称
        String workspaceName = "workspace";
        authService.startAuth(this, appID, appKey, workspaceName);
    }




    /**
     * 设置用户内容
     *
     * @param userBrief
     */
    public static void setUser(UserBrief userBrief) {
        // Only the in-memory cache changes; passing null makes the next getUser_2 rebuild the user
        // from preferences.
        user = userBrief;
    }


    /**
     * 从本地获取用户信息
     *
     * @return 获取全局的用户
     */
    public static UserBrief getUser_2() {
        // On a cache miss, builds a UserBrief from preferences with defaults of viewId 0, an empty
        // token, nickname and avatar, gender and VIP level 0, and a null level. After
        // clearResource, that default user is what callers get.
        if ( user == null) {
            long viewId = SharedPrefrenceUtil.getLong(getContext(), "viewId", 0);
            String token = SharedPrefrenceUtil.getString(getContext(), "token", "");
            String nickName = SharedPrefrenceUtil.getString(getContext(), "nickname", "");
            String avatar = SharedPrefrenceUtil.getString(getContext(), "avatar", "");
            int gener = SharedPrefrenceUtil.getInt(getContext(), "my_gender", 0);
            int vipLevel = SharedPrefrenceUtil.getInt(getContext(), "my_vip_level", 0);

            user = new UserBrief();
            user.setViewId(viewId);
            user.setToken(token);
            user.setNickname(nickName);
            user.setAvatar(avatar);
            user.setGender(gener);
            user.setVipLevel(vipLevel);
            user.setLevel(SharedPrefrenceUtil.getString(getContext(), "my_level", null));

        }
        return user;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static XApplication getContext() {
        return mContext;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static UploadManager getUploadManager() {
        return uploadManager;
    }



    /**
     * Persists only when the given user has the same viewId as the current one, loading the
     * current user from preferences if needed. A null argument or another user's brief is ignored,
     * and viewId and token are never touched here.
     */
    public static void updateUser(UserBrief userBrief) {
        if (userBrief != null && userBrief.getViewId() == getUser_2().getViewId()) {
            // 同步更新到本地资源
            updateUser(userBrief.getNickname(), userBrief.getAvatar(), userBrief.getGender(), userBrief.getVipLevel(),userBrief.getLevel());
        }
    }

    /**
     * 通知更新
     *
     * @param nickname  nickname
     * @param avatar    avatar
     * @param gender    性别 gender
     * @param vipLevel  vip等级 vipLevel
     * @param level     等级 level
     */

    public static void updateUser(String nickname, String avatar, int gender, int vipLevel,String level) {
        // 同步更新本地资源
        if (StringUtil.isNotBlank(avatar))
            SharedPrefrenceUtil.putString(getContext(), "avatar", avatar);
            // The avatar above and the nickname here are stored only when non-blank, so an empty
            // value keeps the old one. Gender, VIP level and level are always overwritten.
            if (StringUtil.isNotBlank(nickname))
        SharedPrefrenceUtil.putString(getContext(), "nickname", nickname);
        SharedPrefrenceUtil.putInt(getContext(), "my_gender", gender);
        SharedPrefrenceUtil.putInt(getContext(), "my_vip_level", vipLevel);
        SharedPrefrenceUtil.putString(getContext(),"my_level",level);
        // Dropping the cache and then calling getUser_2 reloads the user from the values just
        // written, with viewId and token kept as stored.
        setUser(null);
        getUser_2();

    }

    /**
     * 清除所有存储的资源
     */
    public static void clearResource() {
        // Clears every preference, so the next getUser_2 returns the default user with viewId 0
        // and an empty token; the cached location in loc is left as it is.
        SharedPrefrenceUtil.clearPreferences(getContext());
        setUser(null);
        //退出之后 数据库都重新开启
        DatabaseUtils.clearInstance();
        //退出之后，服务也都重新刷新
        WebSocketService.closeWebSocket();
        PushUtil.unInitPush();

    }

    /**
     * Created on first use with an initial capacity of 4 and kept for the life of the process;
     * clearResource does not empty it.
     */
    public static Map<String, String> getLifeCycle() {
        if (lifeCycle == null) {
            lifeCycle = new HashMap<>(4);
        }
        return lifeCycle;
    }

}
