/*
 * Opens the GalleryFinal image picker in one of three modes: single pick with forced square crop
 * and editing, single pick without editing, or multi-pick of up to nine images. Each method builds
 * the same theme, a function config for its mode, and a core config using a UILImageLoader. It
 * then calls GalleryFinal.init before opening the picker, so the latest call's settings become the
 * library's global configuration. All three use request code 1001 and send results to the given
 * callback.
 */
package com.ixvilia.dsjy.util;

import android.content.Context;
import android.graphics.Color;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.ixvilia.dsjy.activity.common.UILImageLoader;

/**
 * GalleryFinal的工具类
 *
 */
public class GalleryFinalUtil {

    /**
     * 图片选择:单选（拍完之后可以编辑图片）
     * @param context
     * @param callback
     */
    public static void loadSignleAndEidtGalleryFinal(Context context, GalleryFinal.OnHanlderResultCallback callback) {
        // All five theme colors use one RGB value, so the title bar, buttons, check marks and crop
        // controls match; the other two methods repeat the same value.
        ThemeConfig.Builder themeBuilder = new ThemeConfig.Builder();
        themeBuilder.setTitleBarBgColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setFabNornalColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setFabPressedColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setCheckSelectedColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setCropControlColor(Color.rgb(0xf7, 0xbe, 0x16));
        ThemeConfig theme = themeBuilder.build();

        //配置功能
        FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();
        functionBuilder.setEnableCamera(true);//设置开启拍照
        functionBuilder.setEnableEdit(true);//设置开启编辑
        functionBuilder.setEnableCrop(true);//设置开启裁剪
        functionBuilder.setEnableRotate(true);//设置开启旋转功能
        functionBuilder.setCropSquare(true);//裁剪正方形
        functionBuilder.setEnablePreview(false);//是否开启预览功能
        // With forced crop and square crop both on, each chosen or captured picture goes through a
        // square crop step before it reaches the callback.
        functionBuilder.setForceCrop(true);
        // A maximum of one keeps the selection to a single image, matching openGallerySingle
        // below.
        functionBuilder.setMutiSelectMaxSize(1);
        FunctionConfig functionConfig = functionBuilder.build();

        //配置imageloader
        ImageLoader imageloader = new UILImageLoader();

        //配置core
        CoreConfig.Builder coreBuilder = new CoreConfig.Builder(context, imageloader, theme);
        coreBuilder.setDebug(false);
        // The same functionConfig is also passed directly to the open call below; changing one
        // copy without the other leaves them out of step.
        coreBuilder.setFunctionConfig(functionConfig);
        coreBuilder.setNoAnimcation(true);//取消Gallery的页面进出动画
        CoreConfig coreConfig = coreBuilder.build();

        // init has to come before the open call: it installs this method's theme, loader and
        // functions as the static GalleryFinal configuration, replacing whatever an earlier call
        // set.
        GalleryFinal.init(coreConfig);
        GalleryFinal.openGallerySingle(1001, functionConfig, callback);
    }


    /**
     * 图片选择:单选（拍了就可以选择，不能编辑）
     * @param context
     * @param callback
     */
    public static void loadSignleGalleryFinal(Context context, GalleryFinal.OnHanlderResultCallback callback) {
        ThemeConfig.Builder themeBuilder = new ThemeConfig.Builder();
        themeBuilder.setTitleBarBgColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setFabNornalColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setFabPressedColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setCheckSelectedColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setCropControlColor(Color.rgb(0xf7, 0xbe, 0x16));
        ThemeConfig theme = themeBuilder.build();

        //配置功能
        FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();
        // The camera stays on, but edit, crop, rotate, square crop, preview and forced crop are
        // all off, so no crop or edit step runs before the callback.
        functionBuilder.setEnableCamera(true);//设置开启拍照
        functionBuilder.setEnableEdit(false);//是否开启编辑
        functionBuilder.setEnableCrop(false);//是否开启裁剪
        functionBuilder.setEnableRotate(false);//是否开启旋转功能
        functionBuilder.setCropSquare(false);//是否裁剪正方形
        functionBuilder.setEnablePreview(false);
        functionBuilder.setForceCrop(false);
        functionBuilder.setMutiSelectMaxSize(1);
        FunctionConfig functionConfig = functionBuilder.build();

        //配置imageloader
        ImageLoader imageloader = new UILImageLoader();

        //配置core
        CoreConfig.Builder coreBuilder = new CoreConfig.Builder(context, imageloader, theme);
        coreBuilder.setDebug(false);
        coreBuilder.setFunctionConfig(functionConfig);
        coreBuilder.setNoAnimcation(true);//取消Gallery的页面进出动画
        CoreConfig coreConfig = coreBuilder.build();

        GalleryFinal.init(coreConfig);
        GalleryFinal.openGallerySingle(1001, functionConfig, callback);
    }

    /**
     * 图片选择:多选（最多9张）
     * @param context
     * @param callback
     */
    public static void loadMutiGalleryFinal(Context context, GalleryFinal.OnHanlderResultCallback callback) {
        ThemeConfig.Builder themeBuilder = new ThemeConfig.Builder();
        themeBuilder.setTitleBarBgColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setFabNornalColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setFabPressedColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setCheckSelectedColor(Color.rgb(0xf7, 0xbe, 0x16));
        themeBuilder.setCropControlColor(Color.rgb(0xf7, 0xbe, 0x16));
        ThemeConfig theme = themeBuilder.build();

        //配置功能
        FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();
        functionBuilder.setEnableCamera(true);//设置开启拍照
        functionBuilder.setEnableEdit(false);//是否开启编辑
        functionBuilder.setEnableCrop(true);//设置开启裁剪
        functionBuilder.setEnableRotate(true);//设置开启旋转功能
        functionBuilder.setCropSquare(true);//裁剪正方形
        // Crop, rotate and square crop are on, but edit is off and forced crop is not set, so
        // cropping is optional; preview is enabled for the multi-image selection.
        functionBuilder.setEnablePreview(true);
        // Up to nine images can be chosen before the result goes to the callback through
        // openGalleryMuti.
        functionBuilder.setMutiSelectMaxSize(9);
        FunctionConfig functionConfig = functionBuilder.build();

        //配置imageloader
        ImageLoader imageloader = new UILImageLoader();

        //配置core
        CoreConfig.Builder coreBuilder = new CoreConfig.Builder(context, imageloader, theme);
        coreBuilder.setDebug(false);
        coreBuilder.setFunctionConfig(functionConfig);
        coreBuilder.setNoAnimcation(true);//取消Gallery的页面进出动画
        CoreConfig coreConfig = coreBuilder.build();

        GalleryFinal.init(coreConfig);
        GalleryFinal.openGalleryMuti(1001, functionConfig, callback);
    }
}
