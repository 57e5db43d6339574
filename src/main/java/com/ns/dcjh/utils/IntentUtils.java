/*
 * Starts activities from a Context: an explicit screen with optional string extras, the app's
 * details page, its notification settings page, or a direct phone call.
 */
package com.ns.dcjh.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 页面跳转与系统设置页
 */
public class IntentUtils {
    public static void showIntent(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void showIntent(Context context, Class<?> cls, String[] keys, String[] values) {
        Intent intent = new Intent(context, cls);
        // Keys and values are paired by index, so values must be at least as long as keys.
        for (int i = 0; i < keys.length; i++) {
            intent.putExtra(keys[i], values[i]);
        }
        context.startActivity(intent);
    }

    public static void showIntent(Context context, Class<?> cls, String key, String value) {
        showIntent(context, cls, new String[]{key}, new String[]{value});
    }

    public static void openAppSettings(Context context) {
        // A package: URI carrying this app's package name opens its own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void openNotifySettings(Context context) {
        Intent intent = new Intent();
        // Android 8.0 added a dedicated notification settings screen; older versions fall back to
        // the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }

    /**
     * 直接拨打电话（需 CALL_PHONE 权限）
     */
    public static void openCall(Context context, String phone) {
        // The number is appended as given, without encoding.
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }
}
