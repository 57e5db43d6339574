/*
 * Shares local images or a downloaded video through DouYinOpenApi and sends authorization
 * requests. Wherever it creates the API, it casts the context to Activity, so it must be given
 * one. For images, share decodes each data-URL string to a bitmap, saves the bitmaps as JPEG files
 * via BitmapUtils, and on completion passes the collected paths to shareImages. Processing
 * failures and an empty result are reported by posting a MessageEvent with errorCode 1 or 2 on
 * EventBus. For video, it downloads to a local MP4 with FileDownloader, retries once with the
 * backup address, then calls shareVideo. Above Q, both share paths swap file paths for
 * FileProvider content URIs with read access granted to the receiving package.
 */
package com.ns.dcjh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.vo.DouYinVideoInfoVo;
import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class DouYinUtils {
    /**
     * Used for toasts, the loading dialog and FileProvider URIs, and as the Activity for
     * DouYinOpenApiFactory; a non-Activity context fails at those casts.
     */
    private Context mContext;

    public DouYinUtils(Context mContext) {
        this.mContext = mContext;
    }

    public static boolean isInstalled(Context context) {
        // Throws ClassCastException unless context is an Activity.
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create((Activity) context);
        return douyinOpenApi.isAppInstalled();
    }

    public void share(DouYinVideoInfoVo vo) {
        // true shares the image list; false downloads the video and shares it.
        if (vo.isUseImgs()) {
            if (vo.getImgs() == null || vo.getImgs().size() == 0) {
                ToastUtils.info(mContext, "请至少选择一张图片");
                return;
            }
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (Object img : vo.getImgs()) {
                try {
                    // Each entry is expected to be a data URL. Entries without a comma are
                    // skipped, and a non-String entry throws ClassCastException, which is toasted
                    // and then skipped.
                    String[] imgStr = ((String) img).split(",");
                    if (imgStr.length < 2) {
                        continue;
                    }
                    Bitmap bitmap = BitmapUtils.base64ToBitmap(imgStr[1], mContext);
                    bitmaps.add(bitmap);
                } catch (Exception e) {
                    ToastUtils.info(mContext, e.getMessage());
                }
            }
            ArrayList<String> imageList = new ArrayList<>();
            // BitmapUtils subscribes this on the io scheduler, so the callbacks below run off the
            // main thread. Paths accumulate in imageList and are used only after onComplete
            // confirms that every bitmap was written.
            BitmapUtils.bitmapSaveFileToStorage(bitmaps).subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(File file) {
                    imageList.add(file.getAbsolutePath());
                }

                @Override
                public void onError(Throwable e) {
                    // Any save failure reports errorCode 1 and shares nothing, even if some files
                    // were already written.
                    JSONObject result = new JSONObject();
                    result.put("errorCode", 1);
                    result.put("errorMsg", "android处理图片异常");
                    MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_SHARE_CONTENT_TO_TT_RESP);
                    messageEvent.setExtras(result);
                    EventBus.getDefault().post(messageEvent);
                }

                @Override
                public void onComplete() {
                    // Reached only when every save succeeded. An empty path list, for example when
                    // all entries were skipped, is reported as errorCode 2.
                    if (imageList.size() > 0) {
                        shareImages(imageList, vo.getTag());
                    } else {
                        JSONObject result = new JSONObject();
                        result.put("errorCode", 2);
                        result.put("errorMsg", "抖音分享的图片数量为0");
                        MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_SHARE_CONTENT_TO_TT_RESP);
                        messageEvent.setExtras(result);
                        EventBus.getDefault().post(messageEvent);
                    }
                }
            });
        } else {
            startDownloadVideo(vo);
        }
    }

    private void startDownloadVideo(DouYinVideoInfoVo vo) {
        String video;
        // Prefers getVideo and falls back to getVideoNb when getVideo is null or empty.
        if (StringUtils.isEmpty(vo.getVideo())) {
            video = vo.getVideoNb();
        } else {
            video = vo.getVideo();
        }
        if (StringUtils.isEmpty(video)) {
            ToastUtils.info(mContext, "无效的视频地址");
            return;
        }
        File file = FileUtils.getFile("video", "mp4");
        // A loading dialog is shown for each attempt and dismissed in completed, error and warn.
        LoadingUtils mLoading = LoadingUtils.create(mContext).show();
        FileDownloader.getImpl().create(video)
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
                        mLoading.dismiss();
                        shareVideo(file.getAbsolutePath(), vo.getTag());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        mLoading.dismiss();
                        Logger.d("下载视频失败");
                        // 备用地址与当前地址不同时，改用备用地址重试
                        if (!StringUtils.equals(video, vo.getVideoNb())) {
                            // The retry is limited to one, because after setVideo the next
                            // attempt's video equals getVideoNb, so a second failure toasts. E.g.
                            // with video "A" and backup "B": A fails, B is tried, B fails, then
                            // the toast. If getVideo was empty, the first attempt already used the
                            // backup and goes straight to the toast.
                            vo.setVideo(vo.getVideoNb());
                            startDownloadVideo(vo);
                        } else {
                            ToastUtils.info(mContext, "下载视频失败");
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        mLoading.dismiss();
                    }
                }).start();
    }

    private void shareImages(ArrayList<String> mImagePaths, String tag) {
        //1.初始化分享内容实体
        Share.Request request = new Share.Request();
        //2.添加分享本地图片
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ArrayList<String> list = new ArrayList<>();
            for (String image : mImagePaths) {
                File file = new File(image);
                // getUriForFile needs the authority to match a FileProvider declared by the app
                // and the file to lie inside its configured paths; otherwise it throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(mContext, "com.ns.dcjh.fileprovider", file);
                // Read permission on each content URI is granted to the receiving package so it
                // can open the images. On Q and below, raw file paths are passed unchanged.
                mContext.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                list.add(uri.toString());
            }
            // Replaces only the local reference; the caller's list keeps the file paths.
            mImagePaths = list;
        }
        //3.添加分享话题,可选
        ArrayList<String> hashTag = new ArrayList<>();
        // A single hashtag taken from vo; a null tag is still added to the list.
        hashTag.add(tag);
        //设置分享的图片
        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = mImagePaths;

        //此处透传state
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        request.mMediaContent = mediaContent;
        request.mState = "ss";
        request.mHashTagList = hashTag;
        // Created again here rather than reused, with the current context cast to Activity.
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create((Activity) mContext);
        if (douyinOpenApi != null) {
            douyinOpenApi.share(request);
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtils.info(mContext, "未知错误");
                }
            });
        }
    }

    private void shareVideo(String filePath, String tag) {
//初始化分享内容实体
        Share.Request request = new Share.Request();
//添加分享话题，可选
        ArrayList<String> hashTagList = new ArrayList<>();
        hashTagList.add(tag);

//添加分享本地视频
        ArrayList<String> mVideoPaths = new ArrayList<>();
        // Strictly above Q, so API 30 and later get a content URI with read access for the
        // receiving package, while Q and earlier pass the absolute file path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File file = new File(filePath);
            Uri uri = FileProvider.getUriForFile(mContext, "com.ns.dcjh.fileprovider", file);
            mContext.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mVideoPaths.add(uri.toString());
        } else {
            mVideoPaths.add(filePath);
        }
//设置分享的视频
        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = mVideoPaths;

//此处透传state
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.mMediaContent = mediaContent;
        request.mState = "ss";
        request.mHashTagList = hashTagList;
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create((Activity) mContext);
        if (douyinOpenApi != null) {
            douyinOpenApi.share(request);
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {

                    ToastUtils.info(mContext, "未知错误");
                }
            });
        }
    }

    /**
     * Sends an authorization request carrying scope through the SDK; this method returns nothing
     * to its caller.
     */
    public void authorize(String scope) {
        //        1. 创建DouYinOpenApi接口实例对象
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create((Activity) mContext);
//2. 创建请求参数对象
        Authorization.Request request = new Authorization.Request();
//3. 配置请求参数
        request.scope = scope;
//5. 发送授权请求
        douyinOpenApi.authorize(request);
    }
}
