/*
 * Converts dp to pixels with the context's display density, rounding to the nearest integer.
 */
package com.ixvilia.dsjy.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DisplayUtil {

    /**
     * dp转px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
