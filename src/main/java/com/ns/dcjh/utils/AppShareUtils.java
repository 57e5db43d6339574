/*
 * Base for per-app sharers: a subclass supplies the target package, the EventBus event id and its
 * success code, then calls shareImages or shareVideo. Images are decoded from the payload part of
 * each data URI and written to files through BitmapUtils. A video is first downloaded with
 * FileDownloader behind a loading dialog, and falls back once to the alternate URL. Both paths end
 * in send, which wraps the files as FileProvider content URIs in a package-targeted SEND or
 * SEND_MULTIPLE intent. Results reach the caller through post rather than return values.
 */
package com.ns.dcjh.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ns.dcjh.bean.MessageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Hands images (saved from base64) or a downloaded video to another app through the system's share
 * intent, and posts the outcome as a MessageEvent with extras errorCode and errorMsg: the success
 * code once the intent is handed over, FAIL_CODE and the reason otherwise.
 */
abstract class AppShareUtils {
    /**
     * Error code used by each failure posted here; the success code differs per subclass.
     */
    static final int FAIL_CODE = -1;

    protected final Context mContext;
    private final String mPackage;
    private final int mEventId;
    private final int mSuccessCode;

    AppShareUtils(Context context, String packageName, int eventId, int successCode) {
        mContext = context;
        mPackage = packageName;
        mEventId = eventId;
        mSuccessCode = successCode;
    }

    /**
     * Asks PackageManager for the package; NameNotFoundException means it is not installed.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * imgs holds data URIs ("data:image/jpeg;base64,..."); entries that do not decode are skipped.
     */
    protected void shareImages(List<?> imgs, String subject, String text) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (Object img : imgs == null ? Collections.emptyList() : imgs) {
            // Element 1 is the text after the first comma, the base64 payload. A string with no
            // comma gives one element and is dropped; a null element becomes the string "null" and
            // is dropped the same way.
            String[] imgStr = String.valueOf(img).split(",");
            Bitmap bitmap = imgStr.length < 2 ? null : BitmapUtils.base64ToBitmap(imgStr[1], mContext);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        // This failure also covers a null or empty list.
        if (bitmaps.isEmpty()) {
            post(FAIL_CODE, "没有可分享的图片");
            return;
        }
        List<File> files;
        try {
            // blockingGet waits on this thread for the files to be saved and rethrows a save error
            // unchecked, which is reported as a failure.
            files = BitmapUtils.bitmapSaveFileToStorage(bitmaps).toList().blockingGet();
        } catch (RuntimeException e) {
            post(FAIL_CODE, "android处理图片异常");
            return;
        }
        send(files, "image/*", subject, text);
    }

    /**
     * Downloads video, or videoNb when video is empty or its download fails, then shares it.
     */
    protected void shareVideo(String video, String videoNb, String subject, String text) {
        // An empty primary URL goes straight to videoNb.
        String url = StringUtils.isEmpty(video) ? videoNb : video;
        if (StringUtils.isEmpty(url)) {
            post(FAIL_CODE, "无效的视频地址");
            return;
        }
        // A fresh, non-colliding path under the app's video folder is the download target.
        File file = FileUtils.getFile("video", "mp4");
        LoadingUtils loading = LoadingUtils.create(mContext).show();
        FileDownloader.getImpl().create(url)
                .setPath(file.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        loading.dismiss();
                        send(Collections.singletonList(file), "video/*", subject, text);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        loading.dismiss();
                        // Retries only once. The recursive call passes videoNb as both URLs, so a
                        // second error finds url equal to videoNb and posts failure. Example:
                        // video fails and videoNb is non-empty and different, so videoNb is tried;
                        // if that fails too, failure is posted.
                        if (!StringUtils.isEmpty(videoNb) && !StringUtils.equals(url, videoNb)) {
                            shareVideo(videoNb, videoNb, subject, text);
                        } else {
                            post(FAIL_CODE, "下载视频失败");
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        loading.dismiss();
                    }
                }).start();
    }

    /**
     * Builds the extras read by subscribers of this event id; errorCode is either mSuccessCode or
     * FAIL_CODE.
     */
    protected void post(int errorCode, String errorMsg) {
        JSONObject result = new JSONObject();
        result.put("errorCode", errorCode);
        result.put("errorMsg", errorMsg);
        MessageEvent messageEvent = new MessageEvent(mEventId);
        messageEvent.setExtras(result);
        EventBus.getDefault().post(messageEvent);
    }

    private void send(List<File> files, String type, String subject, String text) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // Uses content URIs rather than file paths, so the target app reads the files through
            // the read grant added to the intent.
            uris.add(FileProvider.getUriForFile(mContext, "com.ns.dcjh.fileprovider", file));
        }
        // More than one file needs SEND_MULTIPLE with a list extra; setPackage delivers the intent
        // straight to the target app without a chooser.
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                .setPackage(mPackage)
                .setType(type)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        mContext.startActivity(intent);
        // Success is posted as soon as the activity is started, not after the target app finishes
        // sharing.
        post(mSuccessCode, "分享成功");
    }
}
