/*
 * Plays or records a profile video, depending on the "record" extra. Playback fetches the video
 * info for viewId and plays the owner's own video directly. For anyone else's video it checks
 * access and offers a one-time purchase when the balance covers the price. Recording runs the
 * system camera, reads the result into memory and asks for an upload token tagged QINIU_TAG. When
 * the token event arrives it uploads the bytes and then posts the resulting URL. Each failure on
 * the recording path closes the screen.
 */
package com.ixvilia.dsjy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.AmayaRequest;
import com.ixvilia.dsjy.model.AmayaUrls;
import com.ixvilia.dsjy.model.AmayaVolley;
import com.ixvilia.dsjy.model.AuthModel;
import com.ixvilia.dsjy.model.IAmayaListener;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.EncryptUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 形象视频。record=false 播放 "viewId" 用户的视频（他人的视频需有观看权限）；
 * record=true 用系统相机录制，上传七牛后提交给服务器，审核后才可播放。
 */
public class VideoPlayActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_VIDEO = 1;
    /**
     * 七牛 token 的 tag，MyFragment 用 3，MultiChatActivity 用 6
     */
    private static final int QINIU_TAG = 8;

    /**
     * User whose video is played; it is also sent to the access and purchase calls.
     */
    private long viewId;
    private VideoView videoView;
    private TextView statusText;
    /**
     * Recorded video held in memory between the camera result and the upload, which runs only
     * after the token event arrives.
     */
    private byte[] videoBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("形象视频");
        hideButtonRight();
        setContentLayout(R.layout.activity_video_play);
        videoView = (VideoView) findViewById(R.id.video_play_view);
        statusText = (TextView) findViewById(R.id.video_play_status);
        viewId = getIntent().getLongExtra("viewId", 0);
        EventBus.getDefault().register(this);
        // Playback mode loads at once. Recording mode starts the camera only on a fresh create, so
        // a recreated activity does not open the camera a second time.
        if (!getIntent().getBooleanExtra("record", false)) {
            loadVideo();
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadVideo() {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true, true,
                AmayaUrls.URL_GET_VIDEO_V2.replace("{toUserViewId}", String.valueOf(viewId)), new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                // Status "0" means there is no video. The owner's own video plays straight from
                // "url"; anyone else's goes through the access check with the returned
                // videoViewId.
                JSONObject info = JSON.parseObject(data);
                if ("0".equals(info.getString("status"))) {
                    statusText.setText("暂无形象视频");
                } else if (viewId == XApplication.getUser_2().getViewId()) {
                    play(info.getString("url"));
                } else {
                    checkAble(info.getLongValue("videoViewId"));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                statusText.setText(errorMessage);
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        AmayaVolley.submit(request);
    }

    /**
     * 他人的视频：有权限就播放，否则保持锁定，余额足够时可单次购买
     */
    private void checkAble(final long videoViewId) {
        // When access is denied the server message is shown. The purchase dialog appears only if
        // balance >= price: balance 30 with price 20 offers it, and balance 10 does not.
        AuthModel.instance().checkVideoAble(viewId, videoViewId, new AuthModel.AUTH_CALLBACK() {
            @Override
            public void result(JSONObject data) {
                if (data.getBooleanValue("able")) {
                    play(data.getString("url"));
                    return;
                }
                // The timestamp from this check is kept so the purchase is signed with the value
                // this check returned.
                final String timestamp = data.getString("timestamp");
                statusText.setText(data.getString("msg"));
                if (data.getIntValue("balance") >= data.getIntValue("price")) {
                    DialogUtil.getDialogBuilder(VideoPlayActivity.this)
                            .title("扣币提醒")
                            .content(data.getString("msg"))
                            .negativeText("取消")
                            .positiveText("单次购买")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The signature covers the video id, the purchase URL and that
                                    // timestamp; a successful purchase plays the URL it returns.
                                    String sign = EncryptUtils.sign(videoViewId, AmayaUrls.URL_POST_USER_VIDEO_PURCHUS_V3, timestamp);
                                    AuthModel.instance().purchusVideo(viewId, videoViewId, sign, new AuthModel.AUTH_CALLBACK() {
                                        @Override
                                        public void result(JSONObject data) {
                                            play(data.getString("url"));
                                        }

                                        @Override
                                        public void error(int code, String msg) {
                                            statusText.setText(msg);
                                        }
                                    });
                                }
                            }).show();
                }
            }

            @Override
            public void error(int code, String msg) {
                statusText.setText(msg);
            }
        });
    }

    /**
     * Hides the status text and streams from the URL with default playback controls.
     */
    private void play(String url) {
        statusText.setVisibility(View.GONE);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled capture or a reply without a content URI closes the
        // screen without uploading.
        if (requestCode != REQUEST_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the captured video in 8 KB chunks until read returns -1, so the whole file
            // ends up in videoBytes.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            videoBytes = out.toByteArray();
        } catch (IOException e) {
            Toast.makeText(this, "读取视频失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        DialogUtil.showLodingView(this, "上传中...");
        // The loading view stays up across the token request, the upload and the post, and each
        // end of that chain dismisses it.
        MyModel.instance().getQiNiuTokenWithTag(QINIU_TAG);
    }

    public void onEventMainThread(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS qiniuTokenSuccessEvent) {
        // Token events carry the requesting tag, and only QINIU_TAG is acted on, so token replies
        // for other tags are ignored.
        if (qiniuTokenSuccessEvent.tag == QINIU_TAG) {
            // Uploads the bytes under the key that came with the token. On success the public URL
            // is built from that key and sent to the server.
            XApplication.getUploadManager().put(videoBytes, qiniuTokenSuccessEvent.key, qiniuTokenSuccessEvent.token,
                    new UpCompletionHandler() {
                        public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                            // A failed upload ends as a failed token request does.
                            if (info.isOK()) {
                                postVideo("http://images.example/" + key);
                            } else {
                                onEventMainThread(new AmayaEvent.COMMON_QINIU_TOKEN_ERROR(QINIU_TAG));
                            }
                        }
                    }, null);
        }
    }

    public void onEventMainThread(AmayaEvent.COMMON_QINIU_TOKEN_ERROR qiniuTokenErrorEvent) {
        // Applies the same tag check, then dismisses the loading view, tells the user and closes
        // the screen.
        if (qiniuTokenErrorEvent.tag == QINIU_TAG) {
            DialogUtil.dismissLodingView();
            Toast.makeText(this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Sends the uploaded URL as "videoUrl". Success posts VIDEO_POST_INFO_SUCCESS, and both
     * outcomes close the screen.
     */
    private void postVideo(String videoUrl) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_VIDEO_V2, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                DialogUtil.dismissLodingView();
                EventBus.getDefault().post(new AmayaEvent.VIDEO_POST_INFO_SUCCESS());
                finish();
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                DialogUtil.dismissLodingView();
                Toast.makeText(VideoPlayActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        request.addParam("videoUrl", videoUrl);
        AmayaVolley.submit(request);
    }
}
