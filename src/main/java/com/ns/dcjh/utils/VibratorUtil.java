/*
 * Wraps the system vibrator. open runs one vibration of the given length, as a one-shot
 * VibrationEffect at default strength on Android 8.0 (API 26) and later and as the plain duration
 * call before that; cancel stops it.
 */
package com.ns.dcjh.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 震动
 */
public class VibratorUtil {
    private final Vibrator vibrator;

    public VibratorUtil(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void open(long milliseconds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public void cancel() {
        vibrator.cancel();
    }
}
