/*
 * Asks NotificationManagerCompat whether notifications are enabled for this app.
 */
package com.ns.dcjh.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 其他工具
 */
public class ExtraUtils {
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
