/*
 * Reads the ANDROID_ID secure setting through the content resolver in one static call.
 */
package com.ns.dcjh.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备标识（ANDROID_ID），取不到时为空串
 */
public class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
