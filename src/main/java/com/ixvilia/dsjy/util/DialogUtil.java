/*
 * Builds and shows MaterialDialog instances with shared styling: a light theme, green positive
 * buttons and gray negative buttons. The factories getDialogBuilder and
 * getTouchCancleDialogBuilder supply that base. The alert, success, error and stacked variants add
 * title, content and button settings to it before building. A single loading spinner lives in a
 * static field that showLodingView and dismissLodingView share, so each show replaces the previous
 * spinner. The get methods that return a MaterialDialog return it built but unshown, while the two
 * list methods show their dialog at once.
 */
package com.ixvilia.dsjy.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixvilia.dsjy.R;

import java.util.Collection;
import java.util.List;

/** 
 * dialog的操作工具类
 *
 */
public class DialogUtil {
    /**
     * Used as the log tag when dismissing a dialog throws.
     */
    private static final String TAG = DialogUtil.class.getSimpleName();

    /**
     * Holds the spinner from the latest showLodingView call; it is not reset to null after
     * dismissal, so isShowing is what decides whether dismiss runs.
     */
    private static MaterialDialog loadingView = null;

    /**
     * 显示加载圈
     *
     * @param context
     * @param message 提示文字，为空时不显示
     */
    public static void showLodingView(Context context, String message) {
        // Each call closes the dialog of an earlier call before it builds a new one and replaces
        // the shared reference, so dismissLodingView always closes the one left showing.
        dismissLodingView();
        // Indeterminate progress with a maximum of 0; passing false to progressIndeterminateStyle
        // selects the circular spinner rather than the horizontal bar.
        loadingView = new MaterialDialog.Builder(context).progress(true, 0)
                .progressIndeterminateStyle(false).build();
        // When message is empty no text is set, and the dialog shows only the spinner.
        if (StringUtil.isNotEmpty(message)) {
            loadingView.setContent(message);
        }
        loadingView.show();
    }

    /**
     * 关闭加载圈
     */
    public static void dismissLodingView() {
        // Exceptions from dismissing are caught and logged, so this can be called at any time,
        // including when no spinner was ever shown.
        try {
            if (loadingView != null && loadingView.isShowing()) {
                loadingView.dismiss();
            }
        } catch (Exception e) {
            MyLog.e(TAG, e);
        }
    }


    /**
     * Shows an untitled, centered list in the light theme that closes on an outside tap; a tap on
     * an item goes to listCallback with the item's position and text.
     */
    public static void showNotitleListDialog(Context context,
            Collection<String> items,
            MaterialDialog.ListCallback listCallback) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .items(items)
                .itemsGravity(GravityEnum.CENTER)
                .itemsColorRes(R.color.gray_313131)
                .itemsCallback(listCallback)
                .theme(Theme.LIGHT)
                .canceledOnTouchOutside(true)
                .build();
        // The window exists only after build(), so layout changes are made between build and show;
        // the width is written into the window's attributes object, converted from 300dp by
        // DisplayUtil.dip2px.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /*
         * 对话框居中，宽度设为300dp
         */
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DisplayUtil.dip2px(context, 300);
        dialog.show();
    }

    /**
     * 列表视图
     */
    public static void getListDialog(Context context,
            String title,
            List<String> list,
            MaterialDialog.ListCallback listCallback) {

        // Unlike showNotitleListDialog, this list has a title and start-aligned items, and it does
        // not set canceledOnTouchOutside; it is shown right away although its name starts with
        // get.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .items(list)
                .itemsGravity(GravityEnum.START)
                .itemsColorRes(R.color.gray_313131)
                .itemsCallback(listCallback)
                .theme(Theme.LIGHT)
                .build();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /*
         * 对话框居中，宽度设为300dp
         */
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DisplayUtil.dip2px(context, 300);
        dialog.show();

    }

    /**
     * 对话框构建器
     *
     * @param context
     */
    public static MaterialDialog.Builder getDialogBuilder(Context context) {
        // Base for the other factories: light theme, green positive and gray negative buttons, and
        // an outside tap does not dismiss; callers add content, then build and show.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).theme(
                Theme.LIGHT)
                .positiveColorRes(R.color.green_common)
                .negativeColorRes(R.color.gray_616161);

        dialogBuilder.canceledOnTouchOutside(false);
        return dialogBuilder;
    }

    /**
     * 对话框构建器（点击外部可取消）
     *
     * @param context
     */
    public static MaterialDialog.Builder getTouchCancleDialogBuilder(Context context) {
        // Same styling as getDialogBuilder; the only difference is that tapping outside dismisses
        // the dialog.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context).theme(
                Theme.LIGHT)
                .positiveColorRes(R.color.green_common)
                .negativeColorRes(R.color.gray_616161);

        dialogBuilder.canceledOnTouchOutside(true);
        return dialogBuilder;
    }

    /**
     * 提示对话框
     */
    public static MaterialDialog getAlertDialog(Context context, String title, String content) {

        // The later positiveColorRes replaces the green from getDialogBuilder with blue; the
        // positive button only dismisses, and the caller must call show() on the result.
        return DialogUtil.getDialogBuilder(context)
                .title(title)
                .content(content)
                .positiveText("确定")
                .positiveColorRes(R.color.blue_003399)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).canceledOnTouchOutside(false).build();
    }

    /**
     * 成功对话框[标题和按钮---绿色]
     *
     * @param context
     * @param title
     * @param msg
     */
    public static MaterialDialog getSuccessAlertDialog(Context context, String title, String msg) {

        // Title and positive button are both green, and the positive callback only dismisses; the
        // dialog is returned unshown.
        return getDialogBuilder(context)
                .title(title)
                .titleColorRes(R.color.green_common)
                .content(msg)
                .positiveText("确定")
                .positiveColorRes(R.color.green_common)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).canceledOnTouchOutside(false).build();
    }

    /**
     * 成功对话框[标题和按钮---绿色]
     *
     * @param context
     * @param title
     * @param msg
     * @param successCallback
     */
    public static MaterialDialog getSuccessAlertDialog(Context context,
            String title,
            String msg,
            MaterialDialog.SingleButtonCallback successCallback) {

        // Same green styling as the three-argument overload, but the positive button runs the
        // caller's successCallback instead of the dismiss-only callback.
        return getDialogBuilder(context)
                .title(title)
                .titleColorRes(R.color.green_common)
                .content(msg)
                .positiveText("确定")
                .positiveColorRes(R.color.green_common)
                .onPositive(successCallback).canceledOnTouchOutside(false).build();
    }

    /**
     * Returns an unbuilt builder whose buttons are always stacked vertically, centered, drawn with
     * the custom selector and given white text; only the neutral button has a callback, which
     * dismisses. Callers set the button texts and other callbacks, then build and show.
     */
    public static MaterialDialog.Builder getStackDialogBuilder(Context context) {
        return DialogUtil.getDialogBuilder(context).titleColorRes(R.color.gray_313131)
                .forceStacking(true)
                .btnSelectorStacked(R.drawable.md_btn_selector_custom)
                .btnStackedGravity(GravityEnum.CENTER)
                .positiveColorRes(R.color.white)
                .negativeColorRes(R.color.white)
                .neutralColorRes(R.color.white)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 错误提示对话框
     *
     * @param context
     * @param title
     * @param msg
     */
    public static MaterialDialog getErrorAlertDialog(Context context, String title, String msg) {

        // A red title marks the error; the positive button is gray rather than green and only
        // dismisses, and the dialog is returned unshown.
        return getDialogBuilder(context)
                .title(title)
                .titleColorRes(R.color.red_common)
                .content(msg)
                .positiveText("确定")
                .positiveColorRes(R.color.gray_313131)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).canceledOnTouchOutside(false).build();
    }

    /**
     * 关闭dialog
     *
     * @param materialDialog
     */
    public static void dismissDialog(MaterialDialog materialDialog) {
        // Tolerates null and logs any exception from dismiss, so it can close dialogs from the get
        // methods without checks at the call site.
        if (materialDialog != null) {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
                MyLog.e(TAG, e);
            }
        }
    }

}
