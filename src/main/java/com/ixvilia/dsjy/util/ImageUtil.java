/*
 * Prepares bitmaps for upload and sizes chat images for display. Upload paths cap the longer side
 * at DEFAULT_MAX_SIDE px with a proportional scale and encode JPEG at DEFAULT_QUALITY; bitmaps
 * already within the cap pass through unchanged. Display sizing fits the original dimensions into
 * a CHAT_IMAGE_MAX_DP square, converted with the system display density. When the original size is
 * unknown, it falls back to that full square.
 */
package com.ixvilia.dsjy.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩与聊天图片显示尺寸
 */
public class ImageUtil {

    /**
     * 上传图片的最大边长，单位px
     */
    private static final int DEFAULT_MAX_SIDE = 1280;

    /**
     * JPEG压缩质量
     */
    private static final int DEFAULT_QUALITY = 80;

    /**
     * 聊天图片显示的最大边长，单位dp
     */
    private static final int CHAT_IMAGE_MAX_DP = 150;

    /**
     * 聊天图片显示尺寸，单位px
     */
    public static class ImageSize {

        /**
         * 原图尺寸未知时的默认尺寸
         */
        public static ImageSize instance = new ImageSize(dp2px(CHAT_IMAGE_MAX_DP), dp2px(CHAT_IMAGE_MAX_DP));

        private Double width;

        private Double height;

        public ImageSize(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public Double getWidth() {
            return width;
        }

        public Double getHeight() {
            return height;
        }
    }

    /**
     * 按原图比例缩放到聊天气泡的最大边长以内
     */
    public static ImageSize sizeFromOrigin(double originWidth, double originHeight) {
        // A non-positive width or height means the size is unknown, so the shared default square
        // is returned, the same object on every call.
        if (originWidth <= 0 || originHeight <= 0) {
            return ImageSize.instance;
        }
        double max = dp2px(CHAT_IMAGE_MAX_DP);
        // min(1, ...) keeps small images at their own size and never enlarges them. At density 2
        // the cap is 300 px: a 1200x600 image scales by 0.25 to 300x150, while 200x100 stays
        // 200x100.
        double scale = Math.min(1, max / Math.max(originWidth, originHeight));
        return new ImageSize(originWidth * scale, originHeight * scale);
    }

    /**
     * 缩放到默认最大边长以内并压缩为JPEG，bitmap为null时返回null
     */
    public static byte[] zoomAndCompressForBytesByDefault(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return compress(zoom(bitmap));
    }

    /**
     * 缩放到默认最大边长以内，bitmap为null时返回null
     */
    public static Bitmap zoomAndCompressForBitmapByDefault(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return zoom(bitmap);
    }

    /**
     * 压缩为JPEG，bitmap为null时返回null
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return compress(bitmap);
    }

    private static Bitmap zoom(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxSide = Math.max(width, height);
        if (maxSide <= DEFAULT_MAX_SIDE) {
            // Within the cap the input bitmap itself is returned, so callers may get back the same
            // object they passed in.
            return bitmap;
        }
        // Example: 2560x1920 gives scale 0.5 and a 1280x960 result. Math.max(1, ...) keeps a very
        // thin image from rounding a side down to 0, which createScaledBitmap rejects.
        float scale = (float) DEFAULT_MAX_SIDE / maxSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    private static byte[] compress(Bitmap bitmap) {
        // Encoding writes into an in-memory stream, and toByteArray copies the result out.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_QUALITY, out);
        return out.toByteArray();
    }

    private static int dp2px(float dp) {
        // Uses the system display metrics instead of a Context, which lets the static default
        // ImageSize be built when the class loads.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
