package com.ixvilia.dsjy.activity.common;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixvilia.dsjy.fragments.BaseFragment;

import java.util.List;
import java.util.Map;

/**
 * Fragment base with the same photo browser as PhotoBrowerActivity; its buy button posts
 * AUTH_PHOTOSELF_BUTTON_CLICK with tag 5.
 */
public class PhotoSelfBrowerFragrement extends BaseFragment {

    /**当前图片浏览器的翻页容器**/
    protected View photoContainerView;

    public PopupWindow initPhotoBrower(Activity activity, List<Map<String, String>> photos, int currentItem) {
        PopupWindow popupWindow = PhotoBrowerActivity.photoBrower(activity, photos, currentItem, 5);
        photoContainerView = popupWindow.getContentView();
        return popupWindow;
    }
}
