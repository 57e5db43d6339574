/*
 * Converts using the display density and rounds to the nearest integer: at density 3, 10 dp gives
 * 30 px and 31 px gives 10 dp.
 */
package com.ns.dcjh.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DisplayUtil {
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
