/*
 * Shows a short toast from any thread: on the main thread it is shown at once, and on any other
 * thread the same toast is posted to the main looper.
 */
package com.ns.dcjh.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示，可在任意线程调用（JS 桥线程也会调用）
 */
public class ToastUtils {
    public static void info(Context context, String msg) {
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
