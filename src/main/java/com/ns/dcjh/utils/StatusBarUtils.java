/*
 * Sets the status bar colour and icon shade on an activity's window; the translucent variant also
 * lays content out beneath the bar. Every public method ends in setDarkText, which replaces the
 * decor view's system UI flags with the given layout flags, plus the light-status-bar flag when
 * dark icons are wanted.
 */
package com.ns.dcjh.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、沉浸式与高度
 */
public class StatusBarUtils {
    public static void setStatusBarColor(Activity activity, int color, boolean darkText) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Passing 0 clears any fullscreen layout flags set earlier, since setSystemUiVisibility
        // replaces all flags.
        setDarkText(window, darkText, 0);
    }

    /**
     * 内容延伸到透明状态栏下
     */
    public static void setTranslucentStatus(Activity activity, boolean darkText) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setDarkText(window, darkText, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setTranslucentStatusAndDark(Activity activity) {
        setTranslucentStatus(activity, true);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the framework dimension by name; returns 0 when it is absent.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static void setDarkText(Window window, boolean darkText, int flags) {
        if (darkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
