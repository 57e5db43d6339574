/*
 * Installed by init as the process-wide uncaught exception handler, wrapping the handler set
 * before it. On a crash it writes a timestamped file with the thread name and stack trace under
 * files/crash and records its path. It then passes the exception to the earlier handler, so normal
 * crash handling still runs.
 */
package com.ns.dcjh.utils;

import android.content.Context;

import com.ns.dcjh.constant.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常写入崩溃文件，路径存入 SP_KEY_PREVIOUS_CRASH，下次启动时由首页上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** formatDate 的格式：22 为按天 yyyyMMdd，其余为 yyyy-MM-dd HH:mm:ss */
    public static final int FORMAT_DAY = 22;

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        // Captured before init replaces it, so the earlier handler stays in the chain.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any error while writing is caught, so the earlier handler is still reached.
        try {
            File dir = new File(context.getFilesDir(), "crash");
            FileUtils.isExist(dir.getAbsolutePath());
            File file = new File(dir, System.currentTimeMillis() + ".xcrash");
            try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                writer.println(formatDate(new Date(), 0) + " " + thread.getName());
                ex.printStackTrace(writer);
            }
            SharedPreferencesUtils.getInstance(context).setObject(Constant.SP_KEY_PREVIOUS_CRASH, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public static String formatDate(Date date, int type) {
        // Any type other than FORMAT_DAY gives the full timestamp; uncaughtException passes 0.
        String pattern = type == FORMAT_DAY ? "yyyyMMdd" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
