/*
 * Sends images, web links and mini-program cards to WeChat by two routes: direct calls to the
 * WeChat open SDK, and the Umeng ShareAction, which reports back through a MyUMShareListener. On
 * each SDK path the method creates and registers its own IWXAPI with Constant.WECHAT_APP_ID,
 * returns with a toast if the WeChat client is missing, then builds a WXMediaMessage into a
 * SendMessageToWX.Req and sends it. No state is kept between calls. getWXThumb turns a Bitmap into
 * JPEG thumbnail bytes for the mini-program and web-page messages.
 */
package com.ns.dcjh.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.util.Util;
import com.ns.dcjh.R;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.listener.MyUMShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang3.StringUtils;

public class ShareUtils {

    /**
     * Size threshold in bytes (6 × 1024 × 1024), used only by getWXThumb to pick a JPEG quality
     * from the source bitmap's estimated size.
     */
    public static final int IMAGE_LENGTH_LIMIT = 6291456;

    /**
     * Sends raw image bytes through the SDK; null data shows a toast and returns before any API
     * object is created.
     */
    public static void shareWxImageWithBitmap(Context activity, final SHARE_MEDIA platform, final byte[] imageData){
        if(imageData == null) {
            Log.d("shareWxImage", "获取图片失败，请重试");
          ToastUtils.info(activity , "获取图片失败，请重试");
          return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WECHAT_APP_ID);
        api.registerApp(Constant.WECHAT_APP_ID);
        if(!api.isWXAppInstalled()){
            ToastUtils.info(activity , "您的手机没有安装微信");
            Log.d("shareWxImage", "您的手机没有安装微信");
            return ;
        }
        Log.d("shareWxImage", "开始构建微信Image对象");
        WXImageObject imgObj = new WXImageObject(imageData);
        Log.d("shareWxImage", "开始构建微信传输对象");
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("wximage" );
        // Only WEIXIN goes to a chat session; every other platform value, whatever it is, goes to
        // Moments.
        if(platform == SHARE_MEDIA.WEIXIN){
            req.scene = SendMessageToWX.Req.WXSceneSession;    //发送的目标场景：会话
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;    //发送的目标场景：朋友圈
        }
        Log.d("shareWxImage", "微信对象构建成功，开始发送");
        api.sendReq(req);
        Log.d("shareWxImage", "微信对象发送成功");
    }

    /**
     * Umeng route; a null bitmap still shows the failure toast but then shares the app logo
     * instead. The context must really be an Activity, or the cast on the ShareAction line throws
     * ClassCastException.
     */
    public static void shareWxImageWithBitmapByUmeng(Context activity, final SHARE_MEDIA platform, final Bitmap bitmap, MyUMShareListener mShareListener){
        if(bitmap == null) {
            ToastUtils.info(activity , "获取图片失败，请重试");
        }
        UMImage umImage;
        if(bitmap == null){
            umImage = new UMImage(activity, R.mipmap.ic_logo_1);
        }else{
            umImage = new UMImage(activity, bitmap);
        }
        umImage.compressStyle = UMImage.CompressStyle.QUALITY;
        new ShareAction((Activity) activity).setPlatform(platform).withMedia(umImage)
                .setCallback(mShareListener).share();
    }

    /**
     * Builds a Umeng web card from the URL, title and summary, with the bitmap or, when it is
     * null, the app logo as thumbnail; the same Activity cast rule applies.
     */
    public static void shareWxLink(Context activity, final SHARE_MEDIA platform, final String title, final String summary,
                                   final String target_url, final Bitmap bitmap, MyUMShareListener mShareListener){
        UMImage umImage;
        if(bitmap == null){
            umImage = new UMImage(activity, R.mipmap.ic_logo_1);
        }else{
            umImage = new UMImage(activity, bitmap);
            ToastUtils.info(activity, "拿到分享缩略图大小为" + bitmap.getByteCount());
        }
        UMWeb web = new UMWeb(target_url);
        web.setTitle(title);//标题
        web.setDescription(summary);//描述
        web.setThumb(umImage);  //缩略图

        ToastUtils.info(activity, "1");
        new ShareAction((Activity) activity).setPlatform(platform).withMedia(web).setCallback(mShareListener).share();
    }

    /**
     * Delegates to shareMiniProgram with a null userName, so the default mini-program id is used
     * and the card always goes to a chat session.
     */
    public static void shareWxMp(Context activity, final SHARE_MEDIA platform, final String title, final String path,
                                 final String target_url, final Bitmap bitmap, MyUMShareListener mShareListener){
        ToastUtils.info(activity , "分享好友小程序");
        ShareUtils.shareMiniProgram(activity , title, null, path, bitmap);
    }


    /**
     * Appends the current milliseconds to the type, so "wximage" at time 1234 gives "wximage1234";
     * a null type gives just "1234".
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * The bitmap must be non-null and not recycled: otherwise getWXThumb throws
     * IllegalStateException after the install check, so nothing is sent.
     */
    public static void shareMiniProgram(Context activity, String title, String userName, String path, Bitmap bitmap){
        ToastUtils.info(activity , "分享好友小程序");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WECHAT_APP_ID, true);
        api.registerApp(Constant.WECHAT_APP_ID);
        if(!api.isWXAppInstalled()){
            ToastUtils.info(activity , "您的手机没有安装微信");
            return ;
        }
        WXMiniProgramObject mp = new WXMiniProgramObject();
        mp.webpageUrl = Constant.WECHAT_MP_URL; // 兼容低版本的网页链接
        mp.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        // StringUtils.isEmpty is true for both null and "", so either falls back to
        // Constant.WECHAT_MP_ID.
        if(StringUtils.isEmpty(userName)){
            mp.userName = Constant.WECHAT_MP_ID;     // 小程序原始id
        }else{
            mp.userName = userName;
        }
        mp.path = path;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(mp);
        msg.title = title;                    // 小程序消息title
        msg.description = title;               // 小程序消息desc
        // Cover image is scaled to 500 × 500 pixels before JPEG encoding.
        msg.thumbData = getWXThumb(bitmap ,500).toByteArray();                      // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());// 用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 发送到会话
        api.sendReq(req);
    }


    /**
     * session true sends to a chat, false to Moments; the thumbnail is 100 × 100, and a null or
     * recycled bitmap throws as in shareMiniProgram.
     */
    public static void shareWeb(Context activity, boolean session, String title, String description
            ,String target_url, Bitmap bitmap){
        ToastUtils.info(activity, "分享朋友圈");
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WECHAT_APP_ID, true);
        api.registerApp(Constant.WECHAT_APP_ID);
        if(!api.isWXAppInstalled()){
            ToastUtils.info(activity, "您的手机没有安装微信");
            return ;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = target_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = getWXThumb(bitmap, 100).toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;
        req.transaction = String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    /**
     * thumbHeight is used for both width and height, so the thumbnail is always square and a
     * non-square source is stretched.
     */
    private static ByteArrayOutputStream getWXThumb(Bitmap bitmap, int thumbHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalStateException("不能使用已回收或空的Bitmap");
        }

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbHeight, thumbHeight, true);
        if (thumbBmp == null || thumbBmp.isRecycled()) {
            throw new IllegalStateException("不能使用已回收或空的缩略图Bitmap");
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // 先按原图大小估算质量压缩一次原图，随后清空输出，只保留缩略图的JPG数据
        int picOriginSize = Util.getBitmapByteSize(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        // The estimate uses 2 bytes per pixel (RGB_565). A 1000 × 1000 bitmap is 2,000,000 bytes,
        // under the limit, so quality 90; 2000 × 2000 is 8,000,000, giving 6291456 / 8000000 × 100
        // = 78.6, truncated to 78.
        int picQuality = picOriginSize > IMAGE_LENGTH_LIMIT ? (int)((IMAGE_LENGTH_LIMIT / (float) picOriginSize) * 100) : 90;
        // Floor of 75: a 4000 × 3000 source estimates 24,000,000 bytes, giving 26, which is raised
        // to 75.
        picQuality = picQuality < 75 ? 75 : picQuality;
        bitmap.compress(Bitmap.CompressFormat.JPEG, picQuality, output);
        output.reset();
        // The returned bytes are always the thumbnail at fixed quality 85, whatever picQuality
        // was.
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        return output;
    }


}
