/*
 * Wraps a ProgressDialog whose creation and dismissal are both posted to one main-thread Handler,
 * so a dismiss queued after show runs after the dialog exists. show returns the instance, so it
 * can be created, shown and kept in one chain.
 */
package com.ns.dcjh.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 加载框。create/show/dismiss 可在任意线程调用，界面操作都在主线程依次执行
 */
public class LoadingUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private ProgressDialog dialog;

    private LoadingUtils(Context context) {
        this.context = context;
    }

    public static LoadingUtils create(Context context) {
        return new LoadingUtils(context);
    }

    public LoadingUtils show() {
        handler.post(() -> {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCancelable(false);
            dialog.show();
        });
        return this;
    }

    public void dismiss() {
        handler.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }
}
