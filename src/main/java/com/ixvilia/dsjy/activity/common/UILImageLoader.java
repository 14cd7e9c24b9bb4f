/*
 * Adapts GalleryFinal's image-loader interface to the app's shared Universal Image Loader.
 * displayImage shows the given default drawable while loading, for an empty URI and on failure,
 * and asks for a decode at the requested width and height. clearMemoryCache forwards to the same
 * loader.
 */
package com.ixvilia.dsjy.activity.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import com.ixvilia.dsjy.XApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * GalleryFinal 的图片加载，交给 Universal Image Loader。
 */
public class UILImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .build();
        XApplication.getImageLoader().displayImage("file://" + path, new ImageViewAware(imageView), options,
                new ImageSize(width, height), null, null);
    }

    @Override
    public void clearMemoryCache() {
        XApplication.getImageLoader().clearMemoryCache();
    }
}
