/*
 * Reads an asset file fully into a UTF-8 string. Also hands out new, unused file paths under an
 * app-named folder on external storage, creating directories as needed. getFile returns a path
 * without creating the file; callers write to it.
 */
package com.ns.dcjh.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.ns.dcjh.MyApplication;
import com.ns.dcjh.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：assets 读取，应用文件夹（FileProvider com.ns.dcjh.fileprovider 共享）下的新文件
 */
public class FileUtils {
    public static String getAssetsJson(String fileName, Context context) {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4 KB chunks until the end of the stream, so assets of any size are read
            // whole.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * 在应用文件夹的 kind 子目录下新建一个不重名的文件，如 image/image_1700000000000_1.jpg
     */
    public static synchronized File getFile(String kind, String ext) {
        MyApplication app = MyApplication.getInstance();
        String appName = app.getString(R.string.app_name);
        // Above Android 10 the app-specific external directory is used; at Android 10 and below,
        // the shared storage root is used.
        String root = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                ? app.getExternalFilesDir(null).getAbsolutePath()
                : Environment.getExternalStorageDirectory().getAbsolutePath();
        String dir = root + File.separator + appName + File.separator + kind;
        isExist(dir);
        long time = System.currentTimeMillis();
        File file = new File(dir, kind + "_" + time + "." + ext);
        // Example: if video_T.mp4 exists, video_T_1.mp4 is tried next, then video_T_2.mp4, and so
        // on.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, kind + "_" + time + "_" + i + "." + ext);
        }
        return file;
    }

    /**
     * 目录不存在时创建
     */
    public static boolean isExist(String dirPath) {
        File dir = new File(dirPath);
        // Returns true if the directory already existed or was created now.
        return dir.exists() || dir.mkdirs();
    }
}
