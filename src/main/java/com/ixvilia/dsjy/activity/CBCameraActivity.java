/*
 * Opens the system camera and has it write the photo to a fixed file in the external cache. When
 * the result is OK it posts MY_PHOTO_SELF_SUCCESS with that path. The activity finishes in every
 * case, including cancel.
 */
package com.ixvilia.dsjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixvilia.dsjy.model.AmayaEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 用系统相机拍自拍照，拍好后发 MY_PHOTO_SELF_SUCCESS(path)，由 MyFragment 上传。
 */
public class CBCameraActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is the same on every creation, so it is still valid after recreation, and each
        // shot overwrites the same file. The camera starts only when savedInstanceState is null,
        // so a rotation does not launch a second capture.
        path = new File(getExternalCacheDir(), "photo_self.jpg").getAbsolutePath();
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new AmayaEvent.MY_PHOTO_SELF_SUCCESS(path));
        }
        finish();
    }
}
