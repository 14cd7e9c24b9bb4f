package com.ixvilia.dsjy.activity.common.listener;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixvilia.dsjy.activity.common.BaseFragmentActivity;
import com.ixvilia.dsjy.adapter.ChatListAdapter;
import com.ixvilia.dsjy.model.beans.FaceImages;
import com.ixvilia.dsjy.util.DeviceUtil;
import com.ixvilia.dsjy.util.DisplayUtil;

import java.util.regex.Matcher;

/**
 * Activity base that tells subclasses when the soft keyboard shows or hides. Subclasses add this
 * as the global layout listener of their content view; the keyboard counts as shown while the
 * visible frame is short of the root view by more than the status bar (as in LoginActivity). As the
 * TextWatcher of an edit box it shows the face texts typed there as their images.
 */
public class BaseActivityWithKeyBoardDetective extends BaseFragmentActivity implements
        ViewTreeObserver.OnGlobalLayoutListener, TextWatcher {

    // 键盘是否显示
    protected boolean isShowKeyboard;
    // 状态栏高度
    private int statusBarHeight = DeviceUtil.getStatusBarHeight();
    // 虚拟键盘高度，未测得前为0
    private int keyboardHeight = 0;

    /**
     * 虚拟键盘高度；键盘还没弹出过时用默认的260dp
     */
    public int getKeyboardHeight() {
        return keyboardHeight > 0 ? keyboardHeight : DisplayUtil.dip2px(this, 260);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        View rootView = getWindow().getDecorView();
        // 获取窗口当前的可见区域（不包括被软键盘遮挡的部分）
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        if (heightDiff > statusBarHeight) {
            keyboardHeight = heightDiff - statusBarHeight;
            if (!isShowKeyboard) {
                isShowKeyboard = true;
                afterShowKeyboard(keyboardHeight);
            }
        } else if (isShowKeyboard) {
            isShowKeyboard = false;
            afterHideKeyboard();
        }
    }

    protected void afterShowKeyboard(int keyboardHeight) {
    }

    protected void afterHideKeyboard() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 输入框里的表情文字显示为20dp的表情图片
     */
    @Override
    public void afterTextChanged(Editable s) {
        int size = DisplayUtil.dip2px(this, 20);
        Matcher matcher = ChatListAdapter.EMOTION_URL.matcher(s);
        while (matcher.find()) {
            Integer face = FaceImages.getFaceMap().get(matcher.group());
            if (face != null && s.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length == 0) {
                Drawable drawable = getResources().getDrawable(face);
                drawable.setBounds(0, 0, size, size);
                s.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
