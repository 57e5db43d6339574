/*
 * Bridges a WebView page to native Android features: the page calls postMessage with a JSON
 * string, and handleAction dispatches on its "action" field to handlers for login, sharing,
 * clipboard, downloads, uploads and device info. The parsed message and its action live in the
 * jsData and action fields, which many later callbacks read, so a newer message replaces what they
 * see unless a handler copied them first. Some handlers act directly; others post an EventBus
 * MessageEvent for another component. Replies go back through two sendResponse overloads, which
 * run JavaScript on the UI thread via the page's appResponse function or a callback name the page
 * supplied.
 */
package com.ns.dcjh.listener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import cn.jpush.android.helper.JCoreHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ns.dcjh.MyApplication;
import com.ns.dcjh.R;
import com.ns.dcjh.base.BaseActivity;
import com.ns.dcjh.bean.APPResponseToWebBean;
import com.ns.dcjh.bean.JpushIDBean;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.bean.StatusBarBean;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.ui.activity.CameraActivity;
import com.ns.dcjh.ui.activity.FullScreenActivity;
import com.ns.dcjh.ui.activity.MyScanActivity;
import com.ns.dcjh.ui.activity.VideoPalyActivity;
import com.ns.dcjh.utils.BitmapUtils;
import com.ns.dcjh.utils.BlockUtils;
import com.ns.dcjh.utils.ClipboardUtils;
import com.ns.dcjh.utils.DeviceIdUtil;
import com.ns.dcjh.utils.DouYinUtils;
import com.ns.dcjh.utils.FileUtils;
import com.ns.dcjh.utils.HelperUtils;
import com.ns.dcjh.utils.KuaiShouUtils;
import com.ns.dcjh.utils.LoadingUtils;
import com.ns.dcjh.utils.ShareUtils;
import com.ns.dcjh.utils.SharedPreferencesUtils;
import com.ns.dcjh.utils.StatusBarUtils;
import com.ns.dcjh.utils.ToastUtils;
import com.ns.dcjh.utils.WebviewPickerUtils;
import com.ns.dcjh.utils.XiaoHongShuUtils;
import com.ns.dcjh.utils.oss.MessageDigestUtils;
import com.ns.dcjh.utils.oss.OSSMultiPartUploader;
import com.ns.dcjh.utils.oss.OSSUploadUtils;
import com.ns.dcjh.utils.oss.OssUploadManager;
import com.ns.dcjh.utils.oss.UploadManagerListener;
import com.ns.dcjh.utils.upyun.UpYunCompleteListener;
import com.ns.dcjh.utils.upyun.UpYunEntity;
import com.ns.dcjh.utils.upyun.UpYunUtil;
import com.ns.dcjh.vo.AppRespVo;
import com.ns.dcjh.vo.ClientInfoRespVo;
import com.ns.dcjh.vo.ClientInfoVo;
import com.ns.dcjh.vo.DouYinVideoInfoVo;
import com.ns.dcjh.vo.KuaiShouInfoVo;
import com.ns.dcjh.vo.RegIdLoginRespVo;
import com.ns.dcjh.vo.SignBaseVo;
import com.ns.dcjh.vo.WxLoginRespVo;
import com.ns.dcjh.vo.WxUserInfoVo;
import com.ns.dcjh.vo.XiaoHongShuVo;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yxing.ScanCodeConfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class JSInterfaceHolderListener {
    /**
     * Activity used for system services, UI-thread posting, starting activities and toasts; every
     * reply and most handlers depend on it.
     */
    private BaseActivity mContext;
    /**
     * Target of every reply; when it is null, both sendResponse overloads return without sending,
     * and clearCache, clearCookie and reloadWeb do nothing.
     */
    private WebView webView;
    /**
     * Most recent message parsed by postMessage. It is replaced on every call and is read both by
     * handlers and by callbacks that fire later, such as the share listener blocks and
     * sendScanCodeResp.
     */
    private JSONObject jsData;
    /**
     * Value of the "action" key of the latest message. It starts empty, so isAction matches
     * nothing before the first message, and videoPick's fail callback reads it to tell a cancel
     * from an ordinary failure.
     */
    private String action = "";
    /**
     * upload_type from the latest video_upload message; "breakpoint" selects parallel upload and
     * pause-on-cancel, and any other value, null included, selects form upload and form cancel.
     */
    private String uploadType;
    /**
     * Receives share results; the constructor attaches blocks that reply with the current action
     * and user_data and then show a toast.
     */
    public final MyUMShareListener umShareListener = new MyUMShareListener();
    /**
     * Set while an upload started by videoPick is running, so a second pick is ignored; cleared by
     * the complete, fail and pick-failure callbacks.
     */
    private boolean upVideoFlag = false;
    /**
     * Counts image saves that reached onComplete in dealShareImage; reset to zero at the start of
     * each call.
     */
    private int asyncCount = 0;
    /**
     * One helper shared by videoPick, which starts uploads, and cancelVideoUpload, which stops
     * them, so both act on the same upload.
     */
    public final UpYunUtil upYunUtil = new UpYunUtil();
    OSSMultiPartUploader uploader = null;


    /**
     * Stores the activity and WebView, then wires the share listener's success and error blocks to
     * send replies through appResponse.
     */
    public JSInterfaceHolderListener(BaseActivity context, WebView webView) {
        this.mContext = context;
        this.webView = webView;
        umShareListener.setOnSuccess(new BlockUtils() {
            @Override
            public void callbackWithBoolean(Boolean status, String msg) {
                // jsData and action are read when the share result arrives, so the reply carries
                // the user_data of whatever message was received last.
                JSONObject userData = jsData.getJSONObject("user_data");
                AppRespVo appRespVo = new AppRespVo();
                appRespVo.setAction(action);
                appRespVo.setUser_data(userData);
                appRespVo.setStatus(status);

                sendResponse(JSONObject.toJSONString(appRespVo));
                ToastUtils.info(mContext, "分享成功");
            }
        });

        umShareListener.setOnError(new BlockUtils() {
            @Override
            public void callbackWithBoolean(Boolean status, String msg) {
                JSONObject userData = jsData.getJSONObject("user_data");
                AppRespVo appRespVo = new AppRespVo();
                appRespVo.setUser_data(userData);
                appRespVo.setAction(action);
                // The error reply carries a fixed message; the library's msg text only appears in
                // the toast below.
                appRespVo.setMessage("分享失败");
                appRespVo.setStatus(status);

                sendResponse(JSONObject.toJSONString(appRespVo));
                ToastUtils.info(mContext, "分享失败==>" + msg);
            }
        });
    }

    /**
     * web js通信接口
     */
    @JavascriptInterface
    public synchronized void postMessage(String data) {
        // Runs on the WebView's JavaScript bridge thread rather than the UI thread, which is why
        // handlers that touch views go through runOnUiThread. Being synchronized, messages are
        // handled one at a time; exceptions from handleAction are printed and dropped, so the page
        // gets no reply for that message.
        jsData = JSONObject.parseObject(data);
        this.action = jsData.getString("action");
        Log.e("JS", String.format("WebView On Post Message: %s", data));
        try {
            handleAction();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * StringUtils.equals returns false when action is null, so a message without an "action" key
     * matches no branch.
     */
    private boolean isAction(String name) {
        return StringUtils.equals(action, name);
    }


    /**
     * Dispatches on action through one if-else chain; unknown actions and custom_notice_open do
     * nothing. Only get_client, reg_id_login and copy_text return JSON that is sent at the end;
     * every other branch replies on its own, often later from a callback, or not at all.
     */
    private synchronized void handleAction() {
        String retJson = null;
        if (isAction("get_client")) {
            retJson = getClient();
        } else if (isAction("url")) {
            url();
        } else if (isAction("clear_cache")) {
            clearCache();
        } else if (isAction("clear_cookie")) {
            clearCookie();
        } else if (isAction("wc_login")) {
            wxLogin();
        } else if (isAction("reg_id_login")) {
            retJson = regIdLogin();
        } else if (isAction("set_boot_img")) {
            setSplashImage();
        } else if (isAction("copy_text")) {
            retJson = copyText();
        } else if (isAction("friend_img")) {
            shareWxImage(SHARE_MEDIA.WEIXIN);
        } else if (isAction("friend_link")) {
            shareWxLink(SHARE_MEDIA.WEIXIN);
        } else if (isAction("moments_link")) {
            shareWxLink(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (isAction("moments_img")) {
            shareWxImage(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (isAction("friend_card")) {
            shareFriendCard(SHARE_MEDIA.WEIXIN);
        } else if (isAction("goto_mnp")) {
            openWxMp();
        } else if (isAction("location")) {
            getLocation();
        } else if (isAction("upgrade")) {
            appUpgrade();
        } else if (isAction("open_douyin")) {
            openDouYin();
        } else if (isAction("open_small_red_book")) {
            openXiaoHongShu();
        } else if (isAction("saveImage")) {
            saveImage();
        } else if (isAction("download_poster")) {
            downloadPoster();
        } else if (isAction("prompt")) {
            showPrompt();
        } else if (isAction("get_clipboard")) {
            getClipboardText();
        } else if (isAction("goto_browser")) {
            gotoBrowser();
        } else if (isAction("douyin_code")) {
            douyinAuth();
        } else if (isAction("open_kuaishou")) {
            openKuaiShou();
        } else if (isAction("scan_code")) {
            // Camera access is not checked here: the block travels in an EventBus event, and its
            // receiver decides whether to run it and open the scanner.
            checkCanAccessCamera(new BlockUtils() {
                @Override
                public void callback() {
                    ScanCodeConfig.create(mContext)
                            .setStyle(1002)
                            .setPlayAudio(true)//是否播放扫描声音
                            .buidler()
                            .start(MyScanActivity.class);
                }
            });
        } else if (isAction("custom_notice_open")) {
            // 不做处理
        } else if (isAction("vibrate")) {
            vibrate();
        } else if (isAction("call_number")) {
            callPhone();
        } else if (isAction("get_device_info")) {
            getDeviceInfo();
        } else if (isAction("web_reload")) {
            reloadWeb();
        } else if (isAction("web_loaded")) {
            loadedNotify();
        } else if (isAction("video_upload")) {
            // Captures the message in a local because the runnable runs later on the UI thread,
            // when jsData may already hold a newer message.
            JSONObject data = jsData;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.equals(data.getString("action"), "video_upload")) {
                        // uploadType is set before picking so that a later video_upload_cancel
                        // chooses the matching cancel method.
                        uploadType = data.getJSONObject("params").getString("upload_type");
                        WebviewPickerUtils.checkImageEnable(mContext, null, new WebviewPickerUtils.AllowImageTodo() {
                            @Override
                            public void toDo() {
                                videoPick(data);
                            }
                        });
                    }

                }
            });

        } else if (isAction("video_upload_cancel")) {
            cancelVideoUpload();
        } else if (isAction("play_video_error")) {
            // Only a non-empty params.url opens the player; otherwise the action is ignored
            // without a reply.
            if (jsData.getJSONObject("params") != null) {
                String url = jsData.getJSONObject("params").getString("url");
                if (url != null && !url.isEmpty()) {
                    startUrlVideo(url);
                }
            }
        } else if (isAction("get_bar_height")) {
            getBarHeightAndSend();
        } else if (isAction("check_notification_permission")) {
            checkNotificationPermission();
        } else if (isAction("set_status_bar_style")) {
            setStatusBarStyle();
        } else if (isAction("get_offline_package")) {
            getOfflinePackage();
        } else if (isAction("delete_files")) {
            deleteFile();
        } else if (isAction("wx_get_user_info")) {
            // Uses the callback-name reply style rather than appResponse; see wxLogin(String).
            String functionName = jsData.getJSONObject("params").getString("functionName");
            wxLogin(functionName);
        } else if (isAction("get_jpush_reg_id")) {
            String functionName = jsData.getJSONObject("params").getString("functionName");
            getJpushID(functionName);
        } else if (isAction("record_camera")) {
            String tipStr = jsData.getJSONObject("params").getString("tipStr");
            CameraActivity.start(mContext, tipStr);
        } else if (isAction("share_multi_img")) {
            gotoShareMedia();
        } else if (isAction("oss_upload")) {
            ossImageUpload();
        } else if (isAction("oss_upload_image")) {
            ossPickImageUpload();
        } else if (isAction("oss_upload_video")) {
            // params is read now on the bridge thread, while the permission check and pick start
            // on the UI thread.
            JSONObject params = jsData.getJSONObject("params");
            mContext.runOnUiThread(() -> {
                ossPickVideoUpload(params);
            });
        } else if (isAction("oss_upload_video_cancel")) {
            ossVideoCancel();
        }

        // Sends the synchronous result through appResponse; null or empty means the branch sent
        // its own reply or none.
        if (StringUtils.isNotEmpty(retJson)) sendResponse(retJson);
    }

    /**
     * Builds the get_client reply from the default display's pixel size, fixed version and role
     * strings, and the device brand and model; the JSON is returned to handleAction, which sends
     * it.
     */
    private String getClient() {
        // Display 显示区域
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 回调给前端APP信息数据
        ClientInfoRespVo appResp = new ClientInfoRespVo();
        ClientInfoVo appInfo = new ClientInfoVo();
        appResp.setAction(this.action);
        appInfo.setWidth(dm.widthPixels);
        appInfo.setHeight(dm.heightPixels);
        // The same version literal is reported by getDeviceInfo, so the two change together.
        appInfo.setVersion("1.42.4");
        appInfo.setRole("agent");
        appInfo.setBrand(Build.BRAND);
        appInfo.setModel(Build.MODEL);
        // Packs major.minor.patch into one int: major from bit 24 up, minor in bits 16 to 23,
        // patch in the low 16 bits. For 1.42.4: 1<<24 = 16777216, 42<<16 = 2752512, plus 4 gives
        // 19529732. Any other count of parts leaves the code unset; a minor above 255 or a patch
        // above 65535 spills into the next field.
        List<String> versions = Arrays.asList(appInfo.getVersion().split("\\."));
        if (versions.size() == 3) {
            int code = Integer.parseInt(versions.get(0)) << 24;
            code |= Integer.parseInt(versions.get(1)) << 16;
            code |= Integer.parseInt(versions.get(2));
            appInfo.setCode(code);
        }
        appResp.setResult(appInfo);
        return JSONObject.toJSONString(appResp);
    }

    /**
     * Tells the host whether the page is on its index; a missing params object counts as home,
     * while params without is_index counts as not home because getBooleanValue yields false.
     */
    private void url() {
        JSONObject msg = new JSONObject();
        boolean isHome = jsData.getJSONObject("params") == null || jsData.getJSONObject("params").getBooleanValue("is_index");
        msg.put("isHome", isHome);
        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_URL_IS_HOME);
        event.setExtras(msg);
        EventBus.getDefault().post(event);
    }

    private void clearCache() {
        if (webView == null) {
            return;
        }
        String action = this.action; // 回复所属的消息，UI 线程运行前可能已有下一条消息
        // Copied for the same reason as action, so the reply carries this message's user_data.
        JSONObject jsData = this.jsData;
        // Although a Thread is built, it is only handed to runOnUiThread as a Runnable, so run
        // executes on the UI thread, which WebView calls require; no new thread is started.
        Thread thread = new Thread() {
            @Override
            public void run() {
                webView.clearCache(true);
                AppRespVo appResp = new AppRespVo();
                appResp.setAction(action);
                appResp.setUser_data(jsData.getJSONObject("user_data"));
                appResp.setMessage("清除成功");

                sendResponse(JSONObject.toJSONString(appResp));
            }
        };
        mContext.runOnUiThread(thread);
    }

    /**
     * 清除Cookie（账号与登录状态）
     */
    private void clearCookie() {
        if (webView == null) {
            return;
        }
        // Captured before posting so the reply matches this message even if another arrives first.
        String action = this.action;
        JSONObject jsData = this.jsData;
        Thread thread = new Thread() {
            @Override
            public void run() {
                SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils.getInstance(mContext);
                // Drops the cookie copy kept in SharedPreferences under "cookies" as well as the
                // WebView's own cookies below.
                preferencesUtils.removeObjectForKey("cookies");

                // 清除 webview cookie
                CookieManager cm = CookieManager.getInstance();
                cm.removeAllCookie();

                AppRespVo appResp = new AppRespVo();
                appResp.setAction(action);
                appResp.setUser_data(jsData.getJSONObject("user_data"));
                appResp.setMessage("清除成功");

                sendResponse(JSONObject.toJSONString(appResp));
            }
        };
        mContext.runOnUiThread(thread);
    }

    /**
     * 重新加载网页
     */
    private void reloadWeb() {
        if (webView == null) {
            return;
        }
        String action = this.action;
        JSONObject jsData = this.jsData;
        // Runs on the UI thread like clearCache; the reply is sent right after reload is
        // requested, not when the page finishes loading.
        Thread thread = new Thread() {
            @Override
            public void run() {
                webView.clearCache(true);
                webView.reload();
                AppRespVo appResp = new AppRespVo();
                appResp.setAction(action);
                appResp.setUser_data(jsData.getJSONObject("user_data"));
                appResp.setMessage("重新加载");

                sendResponse(JSONObject.toJSONString(appResp));
            }
        };
        mContext.runOnUiThread(thread);
    }

    /**
     * Forwards the whole message to the host as MSG_EVENT_LOADED_NOTIFY; no reply is sent from
     * here.
     */
    private void loadedNotify() {
        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_LOADED_NOTIFY);
        event.setExtras(jsData);
        EventBus.getDefault().post(event);
    }


    /**
     * Handles wc_login: asks the share SDK for WEIXIN user info with authorization enabled, then
     * replies through appResponse with a signed user record or a failure message. Both outcomes
     * arrive in the listener blocks set below.
     */
    private void wxLogin() {
        MyUMAuthListener authListener = new MyUMAuthListener(mContext);
        authListener.setOnError(new BlockUtils() {
            @Override
            public void callbackWithJSONObject(JSONObject error) {
                RegIdLoginRespVo resp = new RegIdLoginRespVo();
                resp.setAction("wc_login");
                resp.setStatus(false);

                String msg = "微信授权失败";
                // The error object's "action" code picks the message: -1, -7 and -8 have their own
                // text, and any other code keeps the generic authorization failure text.
                switch (error.getIntValue("action")) {
                    case -1: // 未安装微信
                        msg = "您的手机未安装微信";
                        break;
                    case -7: // 登录错误
                        msg = "登录错误, 请重试";
                        break;
                    case -8: // 获取用户信息失败
                        msg = "获取用户信息失败";
                        break;
                }
                resp.setMessage(msg);
                sendResponse(JSONObject.toJSONString(resp));
            }
        });
        authListener.setOnSuccess(new BlockUtils() {
            @Override
            public void callbackWithJSONObject(JSONObject userData) {
                // Push registration id saved earlier under SP_KEY_REGISTRATION_ID; the empty
                // default is used when none is stored.
                String regId = String.valueOf(SharedPreferencesUtils.getInstance(mContext).objectForKey(Constant.SP_KEY_REGISTRATION_ID, ""));

                WxLoginRespVo respVo = new WxLoginRespVo();
                respVo.setAction("wc_login");
                WxUserInfoVo authVo = new WxUserInfoVo();

                // Uses the page's timestamp when params exists, which is null if that key is
                // absent; without params it uses the current epoch seconds, so 1500 ms would give
                // 1.
                authVo.setTimestamp(jsData.getJSONObject("params") != null ? jsData.getJSONObject("params").getString("timestamp") : String.valueOf(System.currentTimeMillis() / 1000));
                authVo.setJg_reg_id(regId);
                // A fresh 16-character random nonce per reply, so two logins with the same
                // timestamp still sign differently.
                authVo.setNonce(HelperUtils.getRandomString(16));

                authVo.setUnionid(userData.getString("unionid"));
                authVo.setOpenid(userData.getString("openid"));
                authVo.setNickname(userData.getString("name"));
                authVo.setHeadimgurl(userData.getString("profile_image_url"));
                authVo.setSex(userData.getString("gender"));

                // createSignature receives these six values in this fixed order, ending with
                // JS_SIGN_KEY; reordering or adding entries changes every signature produced.
                List<String> signs = new ArrayList<>();
                signs.add(authVo.getClient());
                signs.add(authVo.getUnionid());
                signs.add(authVo.getJg_reg_id());
                signs.add(authVo.getTimestamp());
                signs.add(authVo.getNonce());
                signs.add(Constant.JS_SIGN_KEY);
                authVo.setSignature(HelperUtils.createSignature(signs));

                respVo.setResult(authVo);
                sendResponse(JSONObject.toJSONString(respVo));
            }
        });
        // Only exceptions thrown while starting the request reach this catch and show a toast;
        // authorization outcomes come through the listener.
        try {
            UMShareConfig shareConfig = new UMShareConfig();
            shareConfig.isNeedAuthOnGetUserInfo(true);
            UMShareAPI shareAPI = UMShareAPI.get(mContext);
            shareAPI.setShareConfig(shareConfig);
            shareAPI.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, authListener);
        } catch (Exception e) {
            ToastUtils.info(mContext, "登录失败，请重试");
        }
    }

    /**
     * Same WEIXIN flow as wxLogin() but replies by calling the page function functionName with a
     * Gson-serialized APPResponseToWebBean. Failure and success both use code 0; they differ in
     * the null data and the message text.
     */
    private void wxLogin(String functionName) {
        MyUMAuthListener authListener = new MyUMAuthListener(mContext);
        authListener.setOnError(new BlockUtils() {
            @Override
            public void callbackWithJSONObject(JSONObject error) {
                String msg = "微信授权失败";
                switch (error.getIntValue("action")) {
                    case -1: // 未安装微信
                        msg = "您的手机未安装微信";
                        break;
                    case -7: // 登录错误
                        msg = "登录错误, 请重试";
                        break;
                    case -8: // 获取用户信息失败
                        msg = "获取用户信息失败";
                        break;
                }
                APPResponseToWebBean<Object> appResponseToWebBean = new APPResponseToWebBean<>(0, null, msg, functionName);
                sendResponse(functionName, new Gson().toJson(appResponseToWebBean));
            }
        });
        authListener.setOnSuccess(new BlockUtils() {
            @Override
            public void callbackWithJSONObject(JSONObject userData) {
                String regId = String.valueOf(SharedPreferencesUtils.getInstance(mContext).objectForKey(Constant.SP_KEY_REGISTRATION_ID, ""));

                WxUserInfoVo authVo = new WxUserInfoVo();

                // Builds the same signed record as wxLogin(), with the same timestamp rule and the
                // same six-value order.
                authVo.setTimestamp(jsData.getJSONObject("params") != null ? jsData.getJSONObject("params").getString("timestamp") : String.valueOf(System.currentTimeMillis() / 1000));
                authVo.setJg_reg_id(regId);
                authVo.setNonce(HelperUtils.getRandomString(16));

                authVo.setUnionid(userData.getString("unionid"));
                authVo.setOpenid(userData.getString("openid"));
                authVo.setNickname(userData.getString("name"));
                authVo.setHeadimgurl(userData.getString("profile_image_url"));
                authVo.setSex(userData.getString("gender"));

                List<String> signs = new ArrayList<>();
                signs.add(authVo.getClient());
                signs.add(authVo.getUnionid());
                signs.add(authVo.getJg_reg_id());
                signs.add(authVo.getTimestamp());
                signs.add(authVo.getNonce());
                signs.add(Constant.JS_SIGN_KEY);
                authVo.setSignature(HelperUtils.createSignature(signs));


                APPResponseToWebBean<WxUserInfoVo> appResponseToWebBean = new APPResponseToWebBean<>(0, authVo, "success", functionName);
                sendResponse(functionName, new Gson().toJson(appResponseToWebBean));
            }
        });
        try {
            UMShareConfig shareConfig = new UMShareConfig();
            shareConfig.isNeedAuthOnGetUserInfo(true);
            UMShareAPI shareAPI = UMShareAPI.get(mContext);
            shareAPI.setShareConfig(shareConfig);
            shareAPI.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, authListener);
        } catch (Exception e) {
            ToastUtils.info(mContext, "登录失败，请重试");
        }
    }

    /**
     * Returns a signed record carrying only the push registration id; handleAction sends it
     * through appResponse.
     */
    private String regIdLogin() {
        String regId = String.valueOf(SharedPreferencesUtils.getInstance(mContext).objectForKey(Constant.SP_KEY_REGISTRATION_ID, ""));

        RegIdLoginRespVo respVo = new RegIdLoginRespVo();
        respVo.setAction(action);
        SignBaseVo baseVo = new SignBaseVo();

        baseVo.setTimestamp(jsData.getJSONObject("params") != null ? jsData.getJSONObject("params").getString("timestamp") : String.valueOf(System.currentTimeMillis() / 1000));
        baseVo.setJg_reg_id(regId);
        baseVo.setNonce(HelperUtils.getRandomString(16));

        List<String> signs = new ArrayList<>();
        signs.add(baseVo.getClient());
        // An empty string fills the slot where the WEIXIN logins put the unionid, so
        // createSignature still gets six values in the same order.
        signs.add("");
        signs.add(baseVo.getJg_reg_id());
        signs.add(baseVo.getTimestamp());
        signs.add(baseVo.getNonce());
        signs.add(Constant.JS_SIGN_KEY);
        baseVo.setSignature(HelperUtils.createSignature(signs));

        respVo.setResult(baseVo);


        return JSONObject.toJSONString(respVo);
    }

    /**
     * Replies at once with the stored registration id through the page callback functionName.
     */
    private void getJpushID(String functionName) {
        String regId = String.valueOf(SharedPreferencesUtils.getInstance(mContext).objectForKey(Constant.SP_KEY_REGISTRATION_ID, ""));
        APPResponseToWebBean<JpushIDBean> appResponseToWebBean = new APPResponseToWebBean<>(0, new JpushIDBean(regId), "success", functionName);
        sendResponse(functionName, new Gson().toJson(appResponseToWebBean));
    }

    /**
     * Caches a splash image under three SharedPreferences keys and replies with old_url and
     * new_url. An empty url clears the cache, a url equal to the cached one replies without
     * downloading, and a new url is fetched with Glide and stored as Base64.
     */
    private void setSplashImage() {
        JSONObject params = jsData.getJSONObject("params");
        String url = params.getString("url");
        // getLongValue yields 0 when duration is missing; the value is stored as is alongside the
        // image.
        Long duration = params.getLongValue("duration");
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(mContext);

        AppRespVo appResp = new AppRespVo();
        appResp.setAction(action);
        JSONObject result = new JSONObject();

        String oldUrl = sp.objectForKey(Constant.SP_KEY_SPLASH_URL, "").toString();
        // An empty or null url removes the url, image and duration keys together.
        if (StringUtils.isEmpty(url)) {
            sp.removeObjectForKey(Constant.SP_KEY_SPLASH_URL);
            sp.removeObjectForKey(Constant.SP_KEY_SPLASH_IMG);
            sp.removeObjectForKey(Constant.SP_KEY_SPLASH_DURATION);
            appResp.setMessage("启动图缓存已清除");
            result.put("old_url", oldUrl);
            result.put("new_url", "");
            appResp.setResult(result);
            sendResponse(JSONObject.toJSONString(appResp));
        } else if (StringUtils.equals(url, oldUrl)) {
            result.put("old_url", oldUrl);
            result.put("new_url", url);
            appResp.setResult(result);
            sendResponse(JSONObject.toJSONString(appResp));
        } else {
            Glide.with(mContext)
                    .asBitmap().load(url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The three keys are written only after the bitmap arrives, so a
                            // failed load leaves the previous splash entries in place.
                            sp.setObject(Constant.SP_KEY_SPLASH_URL, url);
                            String base64Url = BitmapUtils.bitmapToBase64(resource, mContext);
                            sp.setObject(Constant.SP_KEY_SPLASH_IMG, base64Url);
                            sp.setObject(Constant.SP_KEY_SPLASH_DURATION, duration);

                            result.put("old_url", oldUrl);
                            result.put("new_url", url);
                            appResp.setResult(result);
                            sendResponse(JSONObject.toJSONString(appResp));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            result.put("old_url", oldUrl);
                            result.put("new_url", url);
                            appResp.setResult(result);
                            appResp.setStatus(false);
                            appResp.setMessage("缓存图片出现异常");
                            sendResponse(JSONObject.toJSONString(appResp));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }

    }

    /**
     * Writes params.copy_text to the clipboard and always returns status true; a failure while
     * reading params or writing is only printed.
     */
    private String copyText() {
        try {
            JSONObject params = jsData.getJSONObject("params");
            String content = params.getString("copy_text");
            ClipboardUtils.setText(mContext, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppRespVo appResp = new AppRespVo();
        appResp.setAction(action);
        appResp.setStatus(true);
        return JSONObject.toJSONString(appResp);
    }

    /**
     * Replies with the status bar height converted from pixels to dp through pxToDp.
     */
    private void getBarHeightAndSend() {
        String functionName = jsData.getJSONObject("params").getString("functionName");
        int height = pxToDp(mContext, StatusBarUtils.getStatusBarHeight(mContext));
        APPResponseToWebBean<StatusBarBean> appResponseToWebBean = new APPResponseToWebBean<>(0, new StatusBarBean(height), "success", functionName);
        sendResponse(functionName, new Gson().toJson(appResponseToWebBean));
    }

    /**
     * Asks the host to download an offline package, using FRONTEND_RESOURCE_FALLBACK_URL when
     * package_url is empty or missing; the outcome reaches the page separately through
     * returnOfflineResult.
     */
    private void getOfflinePackage() {
        String packageUrl = jsData.getJSONObject("params").getString("package_url");
        if (StringUtils.isEmpty(packageUrl)) {
            packageUrl = Constant.FRONTEND_RESOURCE_FALLBACK_URL;
        }
        JSONObject msg = new JSONObject();
        msg.put("package_url", packageUrl);
        MessageEvent event = new MessageEvent(Constant.MSG_OFFLINE_PACKAGE_DOWNLOAD);
        event.setExtras(msg);
        EventBus.getDefault().post(event);
    }

    /**
     * Reports the package result to the page callback offline_package_func: exactly "success"
     * gives code 0, and any other value, null included, gives code 1 with "failed".
     */
    public void returnOfflineResult(String ret) {
        APPResponseToWebBean<Object> result;
        if ("success".equals(ret)) {
            result = new APPResponseToWebBean<>(0, null, "success", "offline_package_func");
        } else {
            result = new APPResponseToWebBean<>(1, null, "failed", "offline_package_func");
        }
        sendResponse("offline_package_func", new Gson().toJson(result));
    }

    /**
     * Deletes each path in params.file_path_list and then always reports success; individual
     * delete results are not checked.
     */
    private void deleteFile() {
        String functionName = jsData.getJSONObject("params").getString("functionName");

        List<String> files = jsData.getJSONObject("params").getObject("file_path_list", List.class);
        for (String file : files) {
            // The suffix is the text after the last dot, matched case-sensitively: "a/b.v1.jpg"
            // gives "jpg", while "photo.JPG" falls to plain File.delete. A path with no dot yields
            // the whole path.
            int dotIndex = file.lastIndexOf('.');
            String suffix = file.substring(dotIndex + 1);
            // SDK_INT above Q means Android 11 and later; there png, jpg and mp4 go through the
            // BitmapUtils helpers by file name, while everything else, and all files on older
            // versions, use File.delete.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && ("png".equals(suffix) || "jpg".equals(suffix))) {
                BitmapUtils.deleteImageByFileName(mContext, file);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && "mp4".equals(suffix)) {
                BitmapUtils.deleteVideoByFileName(mContext, file);
            } else {
                File f = new File(file);
                f.delete();
            }
        }
        APPResponseToWebBean<Object> result = new APPResponseToWebBean<>(0, null, "success", functionName);
        sendResponse(functionName, new Gson().toJson(result));
    }

    /**
     * Divides by the display density and rounds: 72 px at density 3.0 gives 24 dp, and 100 px at
     * 2.75 gives 36.36, rounded to 36.
     */
    private int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Posts STATUS_UI_UPDATE with the two colour strings exactly as received, key spelling
     * included, and replies success immediately, before the host applies them.
     */
    private void setStatusBarStyle() {
        String functionName = jsData.getJSONObject("params").getString("functionName");
        String style = jsData.getJSONObject("params").getString("statusBarStyleBackgoundColor");
        String styleTextColor = jsData.getJSONObject("params").getString("statusBarStyleTextColor");

        JSONObject msg = new JSONObject();
        msg.put("statusBarStyleBackgoundColor", style);
        msg.put("statusBarStyleTextColor", styleTextColor);
        MessageEvent event = new MessageEvent(Constant.STATUS_UI_UPDATE);
        event.setExtras(msg);
        EventBus.getDefault().post(event);

        APPResponseToWebBean<Object> appResponseToWebBean = new APPResponseToWebBean<>(0, null, "success", functionName);
        sendResponse(functionName, new Gson().toJson(appResponseToWebBean));
    }

    /**
     * Copies copy_text to the clipboard, decodes img_content, shrinks it with compressBitmapToFit
     * and hands the JPEG bytes to ShareUtils for the given platform. No reply is sent to the page;
     * outcomes show only as toasts and logs.
     */
    private void shareWxImage(SHARE_MEDIA platform) {
        JSONObject params = jsData.getJSONObject("params");
        String copyText = params.getString("copy_text");
        String imgBase64 = params.getString("img_content");
        // img_content is split on commas and the second piece is decoded, as in
        // "data:image/png;base64,<data>"; a string without a comma makes baseStrings[1] throw
        // inside the try below, which shows the same toast as an oversized image.
        String[] baseStrings = imgBase64.split(",");

        Toast.makeText(mContext, "正在调起微信进行分享", Toast.LENGTH_SHORT).show();
        ClipboardUtils.setText(mContext, copyText);

        try {
            Bitmap bitmap = BitmapUtils.base64ToBitmap(baseStrings[1], mContext);
            if (bitmap != null) {
                Log.e("shareWxImage", "图片不为null，开始压缩图片");
                // null means that even the lowest quality tried stayed above the size limit.
                byte[] compressedData = compressBitmapToFit(bitmap);
                if (compressedData == null) {
                    ToastUtils.info(mContext, "分享失败, 可能图片太大了");
                } else {
                    Log.e("shareWxImage", "压缩图片成功，开始分享");
                    ShareUtils.shareWxImageWithBitmap(mContext, platform, compressedData);
                }
            } else {
                Log.e("shareWxImage", "图片为null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("shareWxImage", e.toString());
            ToastUtils.info(mContext, "分享失败, 可能图片太大了");
        }

    }

    /**
     * Reads an asset into a String as UTF-8, using one read into a buffer sized by available(); an
     * IOException is printed and an empty string is returned.
     */
    public static String readFileFromAssets(Context context, String fileName) {
        String fileContent = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            fileContent = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent;
    }

    /**
     * Re-encodes the bitmap as JPEG at falling quality until the output is at most 349525 bytes,
     * then returns the first bytes that fit. Quality runs 100, 95, down to 5, so there are at most
     * 20 encodes; if quality 5 fails, quality becomes 0, the loop ends without trying it, and null
     * is returned. The bitmap is never scaled.
     */
    public static byte[] compressBitmapToFit(Bitmap originalBitmap) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        do {
            // Clears the previous attempt's bytes; without it each encode would append to the last
            // and the size test would grow.
            baos.reset(); // 重置ByteArrayOutputStream对象
            originalBitmap.compress(format, quality, baos);
            byte[] compressedData = baos.toByteArray();
            if (compressedData.length <= 349525) {
                return compressedData;
            }
            quality -= 5;
        } while (quality > 0);

        return null;
    }


    /**
     * Shares a web link card; the boolean passed to ShareUtils.shareWeb is true only for WEIXIN,
     * so WEIXIN_CIRCLE yields false. Missing params returns silently, and no reply is sent in
     * either case.
     */
    private void shareWxLink(SHARE_MEDIA platform) {
        JSONObject params = jsData.getJSONObject("params");
        if (params == null) {
            return;
        }

        Toast.makeText(mContext, "正在调起微信进行分享", Toast.LENGTH_SHORT).show();

        String copyText = params.getString("copy_text");
        ClipboardUtils.setText(mContext, copyText);

        String imgUrl = params.getString("img_path");

        // img_path becomes the card's thumbnail here, on the calling thread, before the share
        // starts.
        Bitmap bitmap = BitmapUtils.getBitmapForUrlOrBase64(mContext, imgUrl);

        ShareUtils.shareWeb(
                mContext,
                platform.equals(SHARE_MEDIA.WEIXIN),
                params.getString("title"),
                params.getString("description"),
                params.getString("link"),
                bitmap);
    }

    /**
     * Shares a mini program card built from title, userName, link and the img_path bitmap, after
     * copying copy_text; no reply is sent to the page.
     */
    private void shareFriendCard(SHARE_MEDIA platform) {
        JSONObject params = jsData.getJSONObject("params");
        if (params == null) {
            return;
        }

        Toast.makeText(mContext, "正在调起微信进行分享", Toast.LENGTH_SHORT).show();

        String copyText = params.getString("copy_text");
        ClipboardUtils.setText(mContext, copyText);

        String imgUrl = params.getString("img_path");

        Bitmap bitmap = BitmapUtils.getBitmapForUrlOrBase64(mContext, imgUrl);

        ShareUtils.shareMiniProgram(
                mContext,
                params.getString("title"),
                params.getString("userName"),
                params.getString("link"),
                bitmap
        );
    }


    /**
     * Launches a WeChat mini program; appId and userName fall back to Constant values when empty
     * or missing, and the IWXAPI is created for whichever appId is chosen.
     */
    public void openWxMp() {
        JSONObject params = jsData.getJSONObject("params");
        String appId = StringUtils.isEmpty(params.getString("appId")) ? Constant.WECHAT_APP_ID : params.getString("appId");
        String userName = StringUtils.isEmpty(params.getString("userName")) ? Constant.WECHAT_MP_ID : params.getString("userName");
        String path = params.getString("path");
        String mnpType = params.getString("mnp_type");

        // 0 正式版, 1 开发版, 2 体验版
        int wxMpType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // mnp_type "experience" selects preview and "develop" selects test; null or any other
        // value stays on release.
        if (StringUtils.equals(mnpType, "experience")) {
            wxMpType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else if (StringUtils.equals(mnpType, "develop")) {
            wxMpType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = wxMpType;
        api.sendReq(req);
    }

    /**
     * Hands the whole message to the host as MSG_EVENT_GET_LOCATION. The options parameter of
     * sendLocationSuccessResp and sendLocationFailResp takes the same message shape and reads
     * action and user_data from it.
     */
    private void getLocation() {
        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_GET_LOCATION);
        event.setExtras(jsData);
        EventBus.getDefault().post(event);
    }

    /**
     * Wraps params as the result under the current action and user_data, so the reply belongs to
     * whichever message arrived last.
     */
    public void sendMpResp(JSONObject params) {
        JSONObject userData = jsData.getJSONObject("user_data");
        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction(action);
        appRespVo.setUser_data(userData);
        appRespVo.setResult(params);

        sendResponse(JSONObject.toJSONString(appRespVo));
    }

    /**
     * Only shows a toast: errorCode 0 means success, and any other code shows errorMsg; nothing is
     * sent to the page.
     */
    public void sendDyResp(JSONObject params) {
        if (params.getIntValue("errorCode") == 0) {
            showToast("分享成功");
        } else {
            showToast(params.getString("errorMsg"));
        }
    }

    /**
     * Sends an already-built JSON object through appResponse unchanged.
     */
    public void sendMsgResp(JSONObject params) {
        sendResponse(params.toJSONString());
    }

    /**
     * Builds the reply from options instead of the jsData field, so it answers the message carried
     * in the event even if newer messages arrived; errors while building are printed.
     */
    public void sendLocationFailResp(JSONObject options) {
        try {
            JSONObject userData = options.getJSONObject("user_data");
            AppRespVo appRespVo = new AppRespVo();
            appRespVo.setAction(options.getString("action"));
            appRespVo.setUser_data(userData);
            appRespVo.setStatus(false);
            appRespVo.setMessage("请开启定位权限");

            sendResponse(JSONObject.toJSONString(appRespVo));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like the failure reply, but it carries the location result and leaves status at its default;
     * options supplies action and user_data.
     */
    public void sendLocationSuccessResp(JSONObject result, JSONObject options) {
        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setUser_data(options.getJSONObject("user_data"));
        appRespVo.setAction(options.getString("action"));
        appRespVo.setResult(result);
        sendResponse(JSONObject.toJSONString(appRespVo));
    }

    /**
     * Same pattern as sendLocationFailResp, with the storage permission message.
     */
    public void sendStorageAccessFailResp(JSONObject options) {
        try {
            JSONObject userData = options.getJSONObject("user_data");
            AppRespVo appRespVo = new AppRespVo();
            appRespVo.setAction(options.getString("action"));
            appRespVo.setUser_data(userData);
            appRespVo.setStatus(false);
            appRespVo.setMessage("请开启存储访问权限");

            sendResponse(JSONObject.toJSONString(appRespVo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as sendLocationFailResp, with the camera permission message.
     */
    public void sendCameraFailResp(JSONObject options) {
        try {
            JSONObject userData = options.getJSONObject("user_data");
            AppRespVo appRespVo = new AppRespVo();
            appRespVo.setAction(options.getString("action"));
            appRespVo.setUser_data(userData);
            appRespVo.setStatus(false);
            appRespVo.setMessage("请开启相机访问权限");

            sendResponse(JSONObject.toJSONString(appRespVo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards url, force and description to the host; force is false when absent, and no reply is
     * sent.
     */
    private void appUpgrade() {
        JSONObject params = jsData.getJSONObject("params");
        JSONObject msg = new JSONObject();
        msg.put("url", params.getString("url"));
        msg.put("force", params.getBooleanValue("force"));
        msg.put("description", params.getString("description"));

        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_APP_UPGRADE);
        event.setExtras(msg);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts to the UI thread first, so it can be called from the bridge thread or any callback
     * thread.
     */
    public void showToast(String msg) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.info(mContext, msg);
            }
        });
    }

    /**
     * 打开抖音分享页面
     */
    private void openDouYin() {
        // Without the app installed only a toast is shown, and the page gets no reply.
        if (!DouYinUtils.isInstalled(mContext)) {
            showToast("该手机未检测到安装了抖音短视频App");
            return;
        }

        JSONObject params = jsData.getJSONObject("params");
        // The text goes to the clipboard before sharing starts, whatever the share's outcome.
        ClipboardUtils.setText(mContext, params.getString("text"));

        DouYinVideoInfoVo videoInfo = new DouYinVideoInfoVo();
        videoInfo.setTag(params.getString("tag"));
        videoInfo.setVideo(params.getString("video"));
        videoInfo.setUseImgs(params.getBooleanValue("use_imgs"));
        // use_imgs chooses the content: base64_imgs when true, otherwise video_nb; video and tag
        // are set in both cases.
        if (videoInfo.isUseImgs()) {
            videoInfo.setImgs(params.getJSONArray("base64_imgs"));
        } else {
            videoInfo.setVideoNb(params.getString("video_nb"));
        }

        DouYinUtils douYinUtils = new DouYinUtils(mContext);
        douYinUtils.share(videoInfo);
    }

    /**
     * 打开小红书分享页面
     */
    private void openXiaoHongShu() {
        // Unlike openDouYin, a missing app is reported to the page with status false.
        if (!XiaoHongShuUtils.isInstalled(mContext)) {
            JSONObject userData = jsData.getJSONObject("user_data");
            AppRespVo appRespVo = new AppRespVo();
            appRespVo.setAction(action);
            appRespVo.setUser_data(userData);
            appRespVo.setMessage("该手机未检测到安装了小红书");
            appRespVo.setStatus(false);

            sendResponse(JSONObject.toJSONString(appRespVo));
            return;
        }

        JSONObject params = jsData.getJSONObject("params");
        ClipboardUtils.setText(mContext, params.getString("text"));

        XiaoHongShuVo videoInfo = new XiaoHongShuVo();
        videoInfo.setTitle(params.getString("tag"));
        videoInfo.setContent(params.getString("text"));
        // Each array element is read as a string; an element that fails is logged and skipped, so
        // images may be shorter than the array.
        if (params.getBooleanValue("use_imgs")) {
            JSONArray array = params.getJSONArray("base64_imgs");
            List<String> images = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                try {
                    images.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            videoInfo.setImgPath(images);
        }
        if (params.getString("video") != null) {
            videoInfo.setVideoPath(params.getString("video"));
        }
        if (params.getString("video_nb") != null) {
            videoInfo.setVideoNBPath(params.getString("video_nb"));
        }

        XiaoHongShuUtils xiaoHongShuUtils = new XiaoHongShuUtils(mContext);
        xiaoHongShuUtils.share(videoInfo);
    }


    /**
     * Saves filePath, decoded by getBitmapForUrlOrBase64, to the gallery on Android 11 and later
     * or to storage on older versions, then replies with status and message.
     */
    private void saveImage() {
        JSONObject params = jsData.getJSONObject("params");
        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction(action);
        appRespVo.setUser_data(jsData.getJSONObject("user_data"));
        String imgData = params.getString("filePath");

        Bitmap img = BitmapUtils.getBitmapForUrlOrBase64(mContext, imgData);

        Observable<File> observable = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? BitmapUtils.bitmapSaveFileToGallery(mContext, img) : BitmapUtils.bitmapSaveFileToStorage(img);
        observable.subscribe(new Observer<File>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull File file) {
                appRespVo.setStatus(true);
                appRespVo.setMessage("已成功下载至图库");

                sendResponse(JSONObject.toJSONString(appRespVo));
                // Android 10 and earlier saved by path, so the file is scanned to appear in the
                // gallery; newer versions saved through the gallery helper.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    mediaReload(file);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                appRespVo.setStatus(false);
                appRespVo.setMessage("保存失败");

                sendResponse(JSONObject.toJSONString(appRespVo));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Saves an image or downloads a video named by params.source according to type; an empty
     * source is rejected at once. A type matching neither constant sends no reply.
     */
    private void downloadPoster() {
        JSONObject params = jsData.getJSONObject("params");
        String type = params.getString("type");
        String url = params.getString("source");

        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction(action);
        appRespVo.setUser_data(jsData.getJSONObject("user_data"));

        if (StringUtils.isEmpty(url)) {
            appRespVo.setStatus(false);
            appRespVo.setMessage("下载目标数据为空，请重试");

            sendResponse(JSONObject.toJSONString(appRespVo));
            return;
        }

        if (StringUtils.equals(type, Constant.DOWNLOAD_POSTER_TYPE_IMAGE)) {
            Bitmap img = BitmapUtils.getBitmapForUrlOrBase64(mContext, url);
            // Same image path as saveImage, but the reply also carries file_path.
            Observable<File> observable = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? BitmapUtils.bitmapSaveFileToGallery(mContext, img) : BitmapUtils.bitmapSaveFileToStorage(img);
            observable.subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull File file) {
                    appRespVo.setStatus(true);
                    appRespVo.setMessage("已成功下载至相册");
                    JSONObject msg = new JSONObject();
                    msg.put("file_path", file.getPath());
                    appRespVo.setResult(msg);
                    sendResponse(JSONObject.toJSONString(appRespVo));
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        mediaReload(file);
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    appRespVo.setStatus(false);
                    appRespVo.setMessage("下载失败");

                    sendResponse(JSONObject.toJSONString(appRespVo));
                }

                @Override
                public void onComplete() {

                }
            });
        } else if (StringUtils.equals(type, Constant.DOWNLOAD_POSTER_TYPE_VIDEO)) {
            // The target file comes from FileUtils.getFile, and the loading dialog stays up until
            // completed, error or warn dismisses it.
            File file = FileUtils.getFile("video", "mp4");
            LoadingUtils mLoading = LoadingUtils.create(mContext).show();
            // 下载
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
                        protected void completed(BaseDownloadTask task) {
                            mLoading.dismiss();
                            appRespVo.setStatus(true);
                            JSONObject msg = new JSONObject();
                            // Android 11 and later report just the file name, older versions the
                            // absolute path; the reply is sent before the video is copied to the
                            // album or scanned.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                msg.put("file_path", file.getName());
                            } else {
                                msg.put("file_path", file.getAbsolutePath());
                            }
                            appRespVo.setResult(msg);
                            appRespVo.setMessage("已成功下载至图库");
                            sendResponse(JSONObject.toJSONString(appRespVo));
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                // Android 11 and later copy the downloaded file into the album
                                // through BitmapUtils; older versions scan it in place.
                                BitmapUtils.saveVideoToAlbumAfterQ(mContext, file.getAbsolutePath());
                            } else {
                                mediaReload(file);
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            mLoading.dismiss();
                            appRespVo.setStatus(false);
                            appRespVo.setMessage("下载视频失败");

                            sendResponse(JSONObject.toJSONString(appRespVo));
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            // warn only dismisses the dialog; no reply is sent for it.
                            mLoading.dismiss();
                        }
                    }).start();
        }
    }

    /**
     * Opens the teleprompter: subtitle mode starts FullScreenActivity, float mode posts the whole
     * message to the host, and any other mode does neither but still replies success. Empty text
     * is refused with status false.
     */
    private void showPrompt() {
        JSONObject params = jsData.getJSONObject("params");
        String mText = params.getString("text");
        String mode = params.getString("mode");
        String direction = params.getString("direction");
        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction(action);
        appRespVo.setUser_data(jsData.getJSONObject("user_data"));
        if (mText.isEmpty()) {
            appRespVo.setMessage("提词器内容为空");
            appRespVo.setStatus(false);
            sendResponse(JSONObject.toJSONString(appRespVo));
            return;
        }
        if (mode.equals("subtitle")) {
            Intent intent = new Intent(mContext, FullScreenActivity.class);
            intent.putExtra("content", mText);
            // orientation is 0 only for "portrait"; any other direction, such as "landscape",
            // gives 1.
            intent.putExtra("orientation", !direction.equals("portrait") ? 1 : 0);
            mContext.startActivity(intent);
        } else if (mode.equals("float")) {
            MessageEvent event = new MessageEvent(Constant.MSG_EVENT_FLOAT_SETTING);
            JSONObject msg = new JSONObject();
            msg.put("data", jsData);
            event.setExtras(msg);
            EventBus.getDefault().post(event);
        }
        appRespVo.setStatus(true);
        appRespVo.setMessage("调用提词器成功");

        sendResponse(JSONObject.toJSONString(appRespVo));
    }

    /**
     * Replies with the clipboard text under result.data; null or empty text gives status false.
     */
    private void getClipboardText() {
        JSONObject params = jsData.getJSONObject("params");
        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction(action);
        appRespVo.setUser_data(jsData.getJSONObject("user_data"));

        String text = ClipboardUtils.getText(mContext);
        if (text != null && !text.equals("")) {
            JSONObject data = new JSONObject();
            data.put("data", text);
            appRespVo.setStatus(true);
            appRespVo.setMessage("获取成功");
            appRespVo.setResult(data);
        } else {
            appRespVo.setStatus(false);
            appRespVo.setMessage("获取剪切板异常");
        }

        sendResponse(JSONObject.toJSONString(appRespVo));
    }

    /**
     * Forwards the whole message under "data" for the host to open a browser; no reply is sent
     * here.
     */
    private void gotoBrowser() {
        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_REQUEST_BROWSER);
        JSONObject msg = new JSONObject();
        msg.put("data", jsData);
        event.setExtras(msg);
        EventBus.getDefault().post(event);
    }

    /**
     * Passes only params.mobile to the host; the event's receiver places the call.
     */
    private void callPhone() {
        JSONObject params = jsData.getJSONObject("params");
        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_CALL_PHONE);
        JSONObject msg = new JSONObject();
        msg.put("mobile", params.getString("mobile"));
        event.setExtras(msg);
        EventBus.getDefault().post(event);
    }

    /**
     * Replies with device id, model, OS version and the fixed build 151 and version strings.
     * DeviceIdUtil's id is preferred, and when it is empty the JCoreHelper device id is used.
     */
    private void getDeviceInfo() {
        JSONObject data = new JSONObject();
        String deviceId = DeviceIdUtil.getDeviceId(mContext);
        data.put("device_id", StringUtils.isEmpty(deviceId) ? JCoreHelper.getDeviceId(mContext) : deviceId);
        data.put("device_model", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));
        data.put("os_version", Build.VERSION.RELEASE);
        data.put("app_platform", "Android");
        data.put("app_build", 151);
        data.put("app_version", "1.42.4");

        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction(action);
        appRespVo.setUser_data(jsData.getJSONObject("user_data"));
        appRespVo.setStatus(true);
        appRespVo.setResult(data);

        sendResponse(JSONObject.toJSONString(appRespVo));

    }

    /**
     * Requests authorization for params.scope; a missing app ends with a toast and no reply.
     */
    private void douyinAuth() {
        JSONObject params = jsData.getJSONObject("params");
        String scope = params.getString("scope");
        //判断有没有安装抖音的App
        if (!DouYinUtils.isInstalled(mContext)) {
            showToast("该手机未检测到安装了抖音短视频App");
            return;
        }
        DouYinUtils douYinUtils = new DouYinUtils(mContext);
        douYinUtils.authorize(scope);
    }

    /**
     * errorCode 0 toasts success and anything else toasts errorMsg; nothing reaches the page.
     */
    public void sendDyAuthResp(JSONObject params) {
        if (params.getIntValue("errorCode") == 0) {
            showToast("授权成功");
        } else {
            showToast(params.getString("errorMsg"));
        }
    }

    /**
     * Same shape as openDouYin plus edit_type, but without an install check.
     */
    private void openKuaiShou() {
        JSONObject params = jsData.getJSONObject("params");
        ClipboardUtils.setText(mContext, params.getString("text"));

        KuaiShouInfoVo videoInfo = new KuaiShouInfoVo();
        videoInfo.setTag(params.getString("tag"));
        videoInfo.setVideo(params.getString("video"));
        videoInfo.setUseImgs(params.getBooleanValue("use_imgs"));
        if (videoInfo.isUseImgs()) {
            videoInfo.setImgs(params.getJSONArray("base64_imgs"));
        } else {
            videoInfo.setVideoNb(params.getString("video_nb"));
        }
        videoInfo.setEdit_type(params.getString("edit_type"));

        KuaiShouUtils kuaiShouUtils = new KuaiShouUtils(mContext);
        kuaiShouUtils.share(videoInfo);
    }

    /**
     * Here success is errorCode 1, not 0 as in sendDyResp.
     */
    public void sendKSShareResp(JSONObject params) {
        if (params.getIntValue("errorCode") == 1) {
            showToast("分享成功");
        } else {
            showToast(params.getString("errorMsg"));
        }
    }

    /**
     * Success is errorCode 1998; every other code toasts errorMsg.
     */
    public void sendXIAOHONGSHUShareResp(JSONObject params) {
        if (params.getIntValue("errorCode") == 1998) {
            showToast("小红书分享成功");
        } else {
            showToast(params.getString("errorMsg"));
        }
    }

    /**
     * Answers with the current action and user_data, so the reply is tied to the latest message
     * rather than to the scan_code request if others came in between.
     */
    public void sendScanCodeResp(JSONObject result) {
        JSONObject userData = jsData.getJSONObject("user_data");
        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction(action);
        appRespVo.setUser_data(userData);
        appRespVo.setStatus(true);
        appRespVo.setMessage("扫码成功");
        appRespVo.setResult(result);
        sendResponse(JSONObject.toJSONString(appRespVo));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager NM, String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NM.createNotificationChannel(channel);
    }

    /**
     * Reports a notification tap as action custom_notice_receive with the title under result.data;
     * it needs no prior message.
     */
    public void sendNotificationResp(String title) {
        AppRespVo appRespVo = new AppRespVo();
        appRespVo.setAction("custom_notice_receive");
        appRespVo.setStatus(true);
        appRespVo.setMessage("点击");
        JSONObject result = new JSONObject();
        result.put("data", title);
        appRespVo.setResult(result);

        sendResponse(JSONObject.toJSONString(appRespVo));
    }

    /**
     * Forwards the whole message under "data"; the event's receiver performs the vibration.
     */
    private void vibrate() {
        JSONObject msg = new JSONObject();
        msg.put("data", jsData);
        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_REQUEST_VIBRATOR);
        event.setExtras(msg);
        EventBus.getDefault().post(event);
    }

    /**
     * Downloads params.video to a new mp4 from FileUtils.getFile and opens the system share sheet
     * when done. The page callback gets code 0 on completion, before the chooser opens, and code 1
     * on an empty url, an error or a warn.
     */
    private void dealShareVideo(JSONObject params) {
        String functionName = params.getString("functionName");
        String videoUrl = params.getString("video");
        if (videoUrl.isEmpty()) {
            APPResponseToWebBean<Object> fail = new APPResponseToWebBean<>(1, null, "fail", functionName);
            sendResponse(functionName, new Gson().toJson(fail));
            return;
        }
        File file = FileUtils.getFile("video", "mp4");
        FileDownloader.getImpl().create(videoUrl)
                .setPath(file.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        APPResponseToWebBean<Object> success = new APPResponseToWebBean<>(0, null, "success", functionName);
                        sendResponse(functionName, new Gson().toJson(success));
                        // The chooser opens after the success reply, from the download listener's
                        // completed callback.
                        shareNativeVideo(file.getAbsolutePath());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Logger.d("下载视频失败");
                        APPResponseToWebBean<Object> fail = new APPResponseToWebBean<>(1, null, "fail", functionName);
                        sendResponse(functionName, new Gson().toJson(fail));
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        APPResponseToWebBean<Object> fail = new APPResponseToWebBean<>(1, null, "fail", functionName);
                        sendResponse(functionName, new Gson().toJson(fail));
                    }
                }).start();
    }

    /**
     * On Android 7 and later a FileProvider content URI is used, because a file URI handed to
     * another app throws there; the authority must match the provider the app declares.
     */
    private void shareNativeVideo(String path) {
        File mediafile = new File(path);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(mContext, "com.ns.dcjh.fileprovider", mediafile);
        } else {
            contentUri = Uri.fromFile(mediafile);
        }
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        mContext.startActivity(Intent.createChooser(shareIntent, "分享视频"));
    }

    /**
     * Copies copy_text first, then dispatches on mediaType; any value other than image or video
     * does nothing and sends no reply.
     */
    private void gotoShareMedia() {
        JSONObject params = jsData.getJSONObject("params");
        String copyText = params.getString("copy_text");
        ClipboardUtils.setText(mContext, copyText);
        String mediaType = params.getString("mediaType");
        if (mediaType.equals("image")) {
            dealShareImage(params);
        } else if (mediaType.equals("video")) {
            dealShareVideo(params);
        }
    }

    /**
     * Saves each image to storage, collects the files, and opens the share sheet once every save
     * has completed. asyncCount rises only in onComplete, and an Rx observer that gets onError
     * receives no onComplete, so a failed save sends its own fail and the count stays below the
     * total: with 3 images and 1 failure, one fail is sent and no share opens.
     */
    private void dealShareImage(JSONObject params) {
        String functionName = params.getString("functionName");

        // An empty list fails at once; with nothing to save, no callback would ever finish.
        List<String> images = params.getJSONArray("images").toJavaList(String.class);
        if (images.isEmpty()) {
            APPResponseToWebBean<Object> fail = new APPResponseToWebBean<>(1, null, "fail", functionName);
            sendResponse(functionName, new Gson().toJson(fail));
            return;
        }
        List<File> shareFiles = new ArrayList<>();
        asyncCount = 0;
        for (String img : images) {
            Bitmap image = BitmapUtils.getBitmapForUrlOrBase64(mContext, img);
            BitmapUtils.bitmapSaveFileToStorage(image).subscribe(new Observer<File>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull File file) {
                    // Files are collected in completion order, which may differ from the order of
                    // images.
                    shareFiles.add(file);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    APPResponseToWebBean<Object> fail = new APPResponseToWebBean<>(1, null, "fail", functionName);
                    sendResponse(functionName, new Gson().toJson(fail));
                }

                @Override
                public void onComplete() {
                    asyncCount++;
                    if (asyncCount == images.size()) {
                        // Equal counts confirm every save produced a file; otherwise fail is sent
                        // instead of sharing a partial set.
                        if (shareFiles.size() == images.size()) {
                            APPResponseToWebBean<Object> success = new APPResponseToWebBean<>(0, null, "success", functionName);
                            sendResponse(functionName, new Gson().toJson(success));
                            nativeShare(shareFiles);
                        } else {
                            APPResponseToWebBean<Object> fail = new APPResponseToWebBean<>(1, null, "fail", functionName);
                            sendResponse(functionName, new Gson().toJson(fail));
                        }
                    }
                }
            });
        }
    }

    /**
     * One file uses ACTION_SEND with a single URI, choosing FileProvider or a file URI by version
     * as shareNativeVideo does. Several files use ACTION_SEND_MULTIPLE with FileProvider URIs on
     * every version, and read and write access is granted explicitly to each package that can
     * handle the intent before the chooser starts.
     */
    private void nativeShare(List<File> files) {

        if (files.size() == 1) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            Uri contentUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(mContext, "com.ns.dcjh.fileprovider", files.get(0));
            } else {
                contentUri = Uri.fromFile(files.get(0));
            }
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            mContext.startActivity(Intent.createChooser(shareIntent, "分享图片"));
        } else {
            Intent shareIntent = new Intent();
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (File file : files) {
                Uri fileUri = FileProvider.getUriForFile(mContext, "com.ns.dcjh.fileprovider", file);
                imageUris.add(fileUri);
            }
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (Uri imageUri : imageUris) {
                    mContext.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            mContext.startActivity(Intent.createChooser(shareIntent, "分享图片"));
        }
    }

    /**
     * Uploads the files array from params through OSSUploadUtils with category, stationKey and
     * uid, then replies code 0 with the uploaded list under result.list.
     */
    public void ossImageUpload() {
        JSONObject params = jsData.getJSONObject("params");
        String functionName = params.getString("functionName");
        String category = params.getString("category");
        String stationKey = params.getString("stationKey");
        String uid = params.getString("uid");
        JSONArray files = params.getJSONArray("files");

        List<JSONObject> images = files.toJavaList(JSONObject.class);

        OSSUploadUtils.INSTANCE.uploadInputImages(mContext, category, stationKey, uid, images, list -> {
            JSONObject result = new JSONObject();
            result.put("list", list);
            APPResponseToWebBean<JSONObject> success = new APPResponseToWebBean<>(0, result, "success", functionName);
            sendResponse(functionName, new Gson().toJson(success));
            // Returning null satisfies the callback's declared return type; the reply is already
            // sent.
            return null;
        });
    }

    /**
     * Opens the image picker limited to params.max, then uploads the picked items with maxWidth
     * and replies code 0 with the upload result; a pick failure replies code 1 with the error
     * after "fail:".
     */
    public void ossPickImageUpload() {
        JSONObject params = jsData.getJSONObject("params");
        String functionName = params.getString("functionName");
        String category = params.getString("category");
        int max = params.getInteger("max");
        String uid = params.getString("uid");
        String stationKey = params.getString("stationKey");
        int maxWidth = params.getInteger("maxWidth");

        WebviewPickerUtils utils = new WebviewPickerUtils(mContext);
        utils.openImagePickerWithoutValueCallback(mContext, max, new OnImagePickCallback() {
            @Override
            public void onPickFailCallback(@NonNull String errorMessage) {
                APPResponseToWebBean<JSONObject> failed = new APPResponseToWebBean<>(1, null, "fail:" + errorMessage, functionName);
                sendResponse(functionName, new Gson().toJson(failed));
            }

            @Override
            public void onPickImage(@NonNull List<? extends JSONObject> list) {
                OSSUploadUtils.INSTANCE.uploadImagesWithoutDeal(mContext, category, stationKey, uid, maxWidth, list, result -> {
                    APPResponseToWebBean<JSONObject> success = new APPResponseToWebBean<>(0, result, "success", functionName);
                    sendResponse(functionName, new Gson().toJson(success));
                    return null;
                });
            }
        });
    }

    /**
     * Runs on the UI thread. Once WebviewPickerUtils.checkImageEnable allows it, a new pick starts
     * only when OssUploadManager has no current task; otherwise a toast says an upload is running
     * and the page gets no reply.
     */
    private void ossPickVideoUpload(JSONObject params) {
        WebviewPickerUtils.checkImageEnable(mContext, null, () -> {
            OssUploadManager uploadManager = OssUploadManager.Companion.getInstance(mContext);

            if (uploadManager.getCurrentUploadTask() == null) {
                ossPickVideo(params);
            } else {
                ToastUtils.info(mContext, "视频正在上传中");
            }
        });
    }

    /**
     * Picks a video and uploads it with breakpoint resume on a background thread, streaming
     * replies to functionName: returnCover with a Base64 cover, progress with the percentage and
     * path, then success with the path, or code 1 on failure.
     */
    private void ossPickVideo(JSONObject params) {
        String functionName = params.getString("functionName");
        String stationKey = params.getString("stationKey");
        String uid = params.getString("uid");

        WebviewPickerUtils utils = new WebviewPickerUtils(mContext);
        utils.openVideoPickerNew(mContext, new OnVideoPickCallback() {
            @Override
            public void onPickCallback(@NonNull File file, @NonNull String mimeType, @NonNull String imagePath) {
                long currentTimeMillis = System.currentTimeMillis();
                String month = new SimpleDateFormat("yyyyMM").format(new Date());
                // The extension is the mime subtype: "video/mp4" gives "mp4".
                String fileExtension = mimeType.split("/")[1];

                String random = MessageDigestUtils.INSTANCE.getRandomNumberStr(4);

                // The object key is month/stationKey/uid/ followed by the millisecond time and
                // four random digits; with stationKey s1 and uid 7 it reads
                // yyyyMM/s1/7/<millis>1234.mp4. The upload goes under "video/" + ossPath, but
                // replies report ossPath without that prefix.
                String ossPath = month + "/" + stationKey + "/" + uid + "/" + currentTimeMillis + random + "." + fileExtension;

                // A fresh single-thread executor per pick keeps the upload off the UI thread;
                // shutdown below lets the running task finish and then releases the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        OssUploadManager manager = OssUploadManager.Companion.getInstance(mContext);
                        manager.init();
                        manager.uploadWithBreakpoint("video/" + ossPath, file.getAbsolutePath(), new UploadManagerListener() {
                            @Override
                            public void onPrepare() {
                                // The cover is encoded and sent when the upload prepares, before
                                // any progress reply.
                                String videoCover = BitmapUtils.imagePathToBase64(imagePath);
                                JSONObject result = new JSONObject();
                                result.put("status", "returnCover");
                                result.put("coverImage", videoCover);
                                APPResponseToWebBean<JSONObject> success = new APPResponseToWebBean<>(0, result, "success", functionName);
                                sendResponse(functionName, new Gson().toJson(success));
                            }

                            @Override
                            public void onProgress(int progress) {
                                JSONObject result = new JSONObject();
                                result.put("progress", progress);
                                result.put("status", "progress");
                                result.put("path", ossPath);
                                APPResponseToWebBean<JSONObject> success = new APPResponseToWebBean<>(0, result, "success", functionName);
                                sendResponse(functionName, new Gson().toJson(success));
                            }

                            @Override
                            public void onSuccess() {
                                JSONObject result = new JSONObject();
                                result.put("status", "success");
                                result.put("path", ossPath);
                                APPResponseToWebBean<JSONObject> success = new APPResponseToWebBean<>(0, result, "success", functionName);
                                sendResponse(functionName, new Gson().toJson(success));
                            }

                            @Override
                            public void onFailure(@NonNull String errorMessage) {

                                APPResponseToWebBean<JSONObject> failed = new APPResponseToWebBean<>(1, null, "fail:" + errorMessage, functionName);
                                sendResponse(functionName, new Gson().toJson(failed));
                                uploader = null;
                            }
                        });
                    }
                });
                executor.shutdown();
            }

            @Override
            public void onPickFailCallback(@NonNull String errorMessage) {
                APPResponseToWebBean<JSONObject> failed = new APPResponseToWebBean<>(1, null, "fail:" + errorMessage, functionName);
                sendResponse(functionName, new Gson().toJson(failed));
            }
        });
    }

    /**
     * Cancels only when OssUploadManager has a current task, then replies success; with no task
     * the page gets no reply.
     */
    private void ossVideoCancel() {
        String functionName = jsData.getJSONObject("params").getString("functionName");
        OssUploadManager uploadManager = OssUploadManager.Companion.getInstance(mContext);
        if (uploadManager.getCurrentUploadTask() != null) {
            uploadManager.cancelUpload();
            APPResponseToWebBean<JSONObject> cancelResult = new APPResponseToWebBean<>(0, null, "success", functionName);
            sendResponse(functionName, new Gson().toJson(cancelResult));
        }
    }


    /**
     * 通过 appResponse 将数据(Base64)回传给网页
     */
    public void sendResponse(final String params) {
        // Encodes the JSON as Base64 so quotes and line breaks cannot end the JavaScript string
        // literal, then calls the page's global appResponse on the UI thread, where
        // evaluateJavascript must run. The evaluation result is ignored.
        Log.e("JS", String.format("WebView On Send Response: %s", params));
        if (webView == null) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("appResponse(\"" + HelperUtils.strToBase64(params) + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Calls functionName(params) on the page; params is inserted as is, so it must be a valid
     * JavaScript expression, such as the Gson JSON every caller here passes. With webView null
     * nothing is sent.
     */
    public void sendResponse(final String functionName, final String params) {
        Log.e("JS", String.format("WebView On Send Response: %s", params));
        if (webView == null) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(functionName + "(" + params + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
    }

    /**
     * Sends the block and the message as MSG_EVENT_REQUEST_CAMERA_PERMS; the receiver holds the
     * permission logic and decides when to run the block, and sendCameraFailResp offers a failure
     * reply.
     */
    private void checkCanAccessCamera(BlockUtils block) {
        MessageEvent event = new MessageEvent(Constant.MSG_EVENT_REQUEST_CAMERA_PERMS);
        JSONObject msg = new JSONObject();
        msg.put("block", block);
        msg.put("data", jsData);
        event.setExtras(msg);
        EventBus.getDefault().post(event);
    }

    /**
     * Picks a video and uploads it through upYunUtil, replying with action video_upload on success
     * or failure and video_upload_progress on each progress report. The jsData parameter is the
     * message captured in handleAction, so user_data stays tied to that request.
     */
    private void videoPick(JSONObject jsData) {
        WebviewPickerUtils utils = new WebviewPickerUtils(mContext);
        utils.openVideoPickerNew(mContext, new OnVideoPickCallback() {
            @Override
            public void onPickCallback(@NonNull File file, @NonNull String mimeType, @NonNull String imagePath) {
                // A pick while an upload is running is dropped without a reply.
                if (upVideoFlag) {
                    return;
                }
                upVideoFlag = true;
                UpYunCompleteListener listener = new UpYunCompleteListener() {
                    @Override
                    public void complete(String url, UpYunEntity param) {
                        JSONObject result = new JSONObject();
                        result.put("video_url", url);
                        AppRespVo appRespVo = new AppRespVo();
                        appRespVo.setAction("video_upload");
                        appRespVo.setUser_data(jsData.getJSONObject("user_data"));
                        appRespVo.setStatus(true);
                        appRespVo.setResult(result);

                        sendResponse(JSONObject.toJSONString(appRespVo));
                        upVideoFlag = false;
                    }

                    @Override
                    public void fail(String msg) {
                        JSONObject userData = jsData.getJSONObject("user_data");
                        AppRespVo appRespVo = new AppRespVo();
                        appRespVo.setAction("video_upload");
                        appRespVo.setUser_data(userData);
                        appRespVo.setStatus(false);
                        // The action field is read when the failure arrives: if the latest message
                        // was video_upload_cancel, the reply is relabeled as a user cancel with
                        // its own message.
                        if (action.equals("video_upload_cancel")) {
                            appRespVo.setAction("video_upload_cancel");
                            msg = "用户主动取消上传";
                        }
                        appRespVo.setMessage(msg);

                        sendResponse(JSONObject.toJSONString(appRespVo));
                        upVideoFlag = false;
                    }

                    @Override
                    public void onProgress(int progress) {
                        Log.e("TAG", "进度为" + progress + "%");
                        JSONObject result = new JSONObject();
                        result.put("progress", progress);
                        AppRespVo appRespVo = new AppRespVo();
                        appRespVo.setAction("video_upload_progress");
                        appRespVo.setStatus(true);
                        appRespVo.setResult(result);

                        sendResponse(JSONObject.toJSONString(appRespVo));

                    }
                };
                // A missing city_key or uid becomes an empty string; uid is read as an Integer, so
                // 7 becomes "7".
                String cityKey;
                if (jsData.getJSONObject("params").getString("city_key") != null) {
                    cityKey = jsData.getJSONObject("params").getString("city_key");
                } else {
                    cityKey = "";
                }
                String uid;
                if (jsData.getJSONObject("params").getInteger("uid") != null) {
                    uid = jsData.getJSONObject("params").getInteger("uid").toString();
                } else {
                    uid = "";
                }
                // uploadType was set from this request in handleAction, and cancelVideoUpload
                // checks the same field.
                if ("breakpoint".equals(uploadType)) {
                    //断点上传
                    upYunUtil.parallelUpload(mContext, file, cityKey, uid, listener);
                } else {
                    //表单上传
                    upYunUtil.formUpload(mContext, file, cityKey, uid, listener);
                }
            }

            @Override
            public void onPickFailCallback(@NonNull String errorMessage) {
                JSONObject userData = jsData.getJSONObject("user_data");
                AppRespVo appRespVo = new AppRespVo();
                appRespVo.setAction(action);
                appRespVo.setUser_data(userData);
                appRespVo.setStatus(false);
                appRespVo.setMessage(errorMessage);
                sendResponse(JSONObject.toJSONString(appRespVo));
                upVideoFlag = false;
            }
        });
    }

    /**
     * Stops the upload with the method matching uploadType and sends no reply here; videoPick's
     * fail callback labels a failure as a user cancel when action is video_upload_cancel.
     */
    private void cancelVideoUpload() {
        if ("breakpoint".equals(uploadType)) {
            upYunUtil.uploadPause();
        } else {
            upYunUtil.formUploadCancel();
        }
    }

    /**
     * Opens VideoPalyActivity with the url placed in a Bundle under "url".
     */
    private void startUrlVideo(String url) {
        Intent intent = new Intent(mContext, VideoPalyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


    /**
     * Builds a File named fileName in a folder named after the app_name string: under the shared
     * external storage root up to Android 10, and under the app's external files directory on
     * Android 11 and later. FileUtils.isExist receives the folder path first, and its result is
     * not used.
     */
    public static File getFile(String fileName) {
        String AppName = MyApplication.getInstance().getString(R.string.app_name);
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + AppName;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            sdPath = MyApplication.getInstance().getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + AppName;
        }

        FileUtils.isExist(sdPath);
        return new File(sdPath, fileName);
    }

    /**
     * Asks the media scanner to index the file so the gallery can show it; called only on Android
     * 10 and earlier, where files are written by path.
     */
    private void mediaReload(File file) {
        MediaScannerConnection.scanFile(
                mContext,
                new String[]{file.toString()},//要扫描的文件
                null,//文件类型由扫描器按扩展名判断
                null);
    }

    /**
     * Android 8 and later ask NotificationManager, with a null manager counting as disabled; 4.4
     * to 7.1 use NotificationManagerCompat; older versions are treated as enabled. The reply
     * always has code 0 and carries notification_enabled.
     */
    private void checkNotificationPermission() {
        String functionName = jsData.getJSONObject("params").getString("functionName");

        boolean isNotificationEnabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            isNotificationEnabled = manager != null && manager.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isNotificationEnabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        } else {
            isNotificationEnabled = true;
        }

        JSONObject msg = new JSONObject();
        msg.put("notification_enabled", isNotificationEnabled);
        APPResponseToWebBean<Object> result = new APPResponseToWebBean<>(0, msg, "success", functionName);
        sendResponse(functionName, new Gson().toJson(result));
    }
}
