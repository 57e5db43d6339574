// Stand-in for EasyFloat's DisplayUtils (com.lzf.easyfloat.utils): screen sizes for the float.
package com.lzf.easyfloat.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object DisplayUtils {
    /** The real screen height less the navigation bar's. */
    fun rejectedNavHeight(context: Context): Int {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return metrics.heightPixels - if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
