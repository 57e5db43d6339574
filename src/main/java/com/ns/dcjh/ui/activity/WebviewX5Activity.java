/*
 * Hosts the app's web front end in a WebView and connects it to native device features. The
 * initData and initView hooks configure the WebView and restore its cookies, start timers that
 * switch between a loading overlay and an error page, and launch background fetches for a location
 * key, an offline resource package index and a pending crash log upload. Requests from the page
 * arrive as EventBus MessageEvents in onMessageEvent, which dispatches on the message id and
 * answers through the JSInterfaceHolderListener. A prompter floating window is also built here:
 * settings from preferences or an asset file feed a settings popup, and showFloat builds an
 * EasyFloat window whose countdown, scroll, pause and finish states are shared through the
 * isScrollFinish, isScrollPause, gestureType and countDownTimer fields.
 */
package com.ns.dcjh.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.IReGeoLocationCallback;
import com.google.gson.Gson;
import com.hht.interface_.OfflineInterface;
import com.hht.webpackagekit.PackageManager;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialog.v3.CustomDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.ns.dcjh.MyApplication;
import com.ns.dcjh.R;
import com.ns.dcjh.base.BaseActivity;
import com.ns.dcjh.bean.FloatWindow;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.enums.TextColorEnum;
import com.ns.dcjh.listener.JSInterfaceHolderListener;
import com.ns.dcjh.ui.popup.FloatWindowPopup;
import com.ns.dcjh.ui.popup.OnFullScreenPopupChangeListener;
import com.ns.dcjh.ui.widget.MyScrollLinearLayout;
import com.ns.dcjh.ui.widget.OnScrollCompleteListener;
import com.ns.dcjh.utils.BlockUtils;
import com.ns.dcjh.utils.CrashHandler;
import com.ns.dcjh.utils.ExtraUtils;
import com.ns.dcjh.utils.FileUtils;
import com.ns.dcjh.utils.IntentUtils;
import com.ns.dcjh.utils.SharedPreferencesUtils;
import com.ns.dcjh.utils.SoftKeyboardFixerForFullscreen;
import com.ns.dcjh.utils.StatusBarUtils;
import com.ns.dcjh.utils.ToastUtils;
import com.ns.dcjh.utils.VibratorUtil;
import com.ns.dcjh.utils.WebviewPickerUtils;
import com.ns.dcjh.utils.upyun.UpYunCompleteListener;
import com.ns.dcjh.utils.upyun.UpYunEntity;
import com.ns.dcjh.utils.upyun.UpYunUtil;
import com.ns.dcjh.vo.AppRespVo;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yxing.ScanCodeConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Nearly every field below is shared between WebView callbacks, the event handler and closures
 * created in showFloat, so changing one field's meaning affects several of these paths at once.
 * The background threads started here read preferences and jsListener but do not write the view
 * fields.
 */
public class WebviewX5Activity extends BaseActivity {
    @BindView(R.id.webview_container)
    WebView webView;

    @BindView(R.id.layout_error)
    RelativeLayout layoutError;

    @BindView(R.id.layout_loading)
    RelativeLayout layoutLoading;

    @BindView(R.id.btn_reload)
    TextView btnReload;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Time of the last back press on the home page. It starts at 0, so the first press is always
     * more than 2000 ms after it and only shows the exit hint; see exitApp.
     */
    private Long mExitTime = 0L;

    /**
     * Set from MSG_EVENT_URL_IS_HOME events sent by the page. When true, the back key goes to
     * exitApp; when false, it steps back in the WebView history. It starts true, so back exits
     * until the page reports otherwise.
     */
    private Boolean isHome = true;
    /**
     * Countdown length in seconds before the floating text starts scrolling; overwritten by
     * getDefaultSettingValue and the settings popup. A value of 0 or less skips the countdown and
     * starts scrolling after a 300 ms delay instead.
     */
    private int cutDownTime = 2;
    private int screenWidth;
    private int screenHeight;
    private float textSize = 18.f;
    private int textColorType = FloatWindowPopup.TEXT_COLOR_WHITE;
    private boolean isTextMirror = false;
    private String content;
    /**
     * The divisor between the speed value kept in settings and the value passed to startScroll: a
     * stored speed of 0.6 gives 0.6 / 20 = 0.03, the same as the initial value of speed below.
     */
    private final int speedFactor = 20;
    private float speed = 0.03f;
    private GestureDetector detector = null;
    /**
     * The settings object saved as JSON under "floatSetting". The popup listeners update it
     * together with the matching fields above, so saveSettings writes exactly what the window will
     * use.
     */
    private FloatWindow floatWindow = new FloatWindow();
    private FloatWindowPopup settingPopup;  // 所有界面设置弹框属性
    /**
     * Refers to the floating window countdown while it runs; it is nulled when the countdown
     * finishes or the window is closed, so null means no countdown is in progress.
     */
    private CountDownTimer countDownTimer; // 倒计时屏蔽器
    /**
     * Seconds the loading overlay waits for MSG_EVENT_LOADED_NOTIFY from the page before the error
     * layout is shown.
     */
    private final int loadCountDownTime = 5;  // 页面初始加载时倒计时
    private CountDownTimer loadCountDown; // 初始化加载倒计时
    private VibratorUtil vibratorUtil; // 震动工具
    SharedPreferencesUtils sp;
    /**
     * Lets onReceivedError retry a failed load once: the first error reloads and sets this flag,
     * and any later error shows the error layout.
     */
    private boolean reloadFlag = false;

    /**
     * Created in initListener. Many handlers return early while it is null, which silently drops
     * the native result instead of answering the page.
     */
    private JSInterfaceHolderListener jsListener;

    private AMapLocationClient mLocationClient = null;
    /**
     * Callback for the current location request. Being non-null also tells initMap that the page
     * asked for a location before the key arrived, so initMap starts locating right away.
     */
    private LocationInfo mLocationInfo;

    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * System UI flags saved when a fullscreen custom view is shown, restored by onHideCustomView.
     */
    private int mOriginalSystemUiVisibility;

    /**
     * Toggled by the rotate button; it picks whether the next animation turns the window from 0 to
     * 90 degrees or back.
     */
    private boolean isLandscape = false;
    /**
     * Measured pixel height of the prompter text including its padding, refreshed on every layout
     * pass. It sets both the total scroll distance and the point at which scrolling counts as
     * finished.
     */
    private int contentTextHeight = 0;

    /**
     * Scroll offset at which the prompter text starts; initial display, refresh and restart after
     * finishing all reset to it.
     */
    private final int startOriginY = 450;
    /**
     * Used only to delay the scroll start by 300 ms when the countdown is disabled.
     */
    private final Handler handler = new Handler();
    /**
     * Set once the text has scrolled to its end (or past the drag limit in onScroll); the next
     * play tap then restarts from startOriginY without a countdown.
     */
    private boolean isScrollFinish = false;
    /**
     * True while the user has paused scrolling. A drag that ends while this is false resumes auto
     * scrolling from the current position.
     */
    private boolean isScrollPause = false;
    private int gestureHeight = 0;
    /**
     * Last gesture seen by the detector: 0 for a tap, 1 for a drag, -1 for none or for a drag that
     * ran past the finish limit. Only a value of 1 resumes scrolling on finger up.
     */
    private int gestureType = -1;

    @Override
    protected void dataRequest() {

    }

    /**
     * Runs the startup steps: an SDK setup on the application object, the asynchronous location
     * key fetch, downloader setup, preferences and vibrator, the default offline package download,
     * and the floating window setup. sp is first assigned here, and both initFloatWindow and the
     * cookie code in initView read it.
     */
    @Override
    protected void initData() {
        /*初始化抖音开放SDK*/
        MyApplication app = (MyApplication) getApplication();
        app.initDouYin();

        // Returns at once; the key arrives later on a worker thread, and initMap then runs on the
        // UI thread. A location request made before that only sets mLocationInfo and is started by
        // initMap.
        getLocationKey(); // 获取高德地图key值,此为异步请求
        FileDownloader.setup(this);
        sp = SharedPreferencesUtils.getInstance(mContext);
        vibratorUtil = new VibratorUtil(this);
        // The default package URL is used at startup; the page can request another one through
        // MSG_OFFLINE_PACKAGE_DOWNLOAD.
        getPackageIndex(Constant.FRONTEND_RESOURCE_URL);

        // 初始化悬浮窗
        initFloatWindow();
    }

    /**
     * 与 Activity 通信，触发onNewIntent
     * */
    @Override
    protected void onNewIntent(Intent intent) {
        // Forwards the "type" extra of a new intent to the page. Intents without extras are
        // ignored, the type is null if the extra is missing, and the value is dropped if
        // jsListener does not exist yet.
        super.onNewIntent(intent);
        Log.e("TAG", "onNewIntent");
        if(intent!=null&&intent.getExtras()!=null){
            String type = intent.getExtras().getString("type");
            if(jsListener==null) return;
            jsListener.sendNotificationResp(type);
        }
    }

    @Override
    protected void initView() {
        // 添加第三方cookie
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(true);


        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors load progress in the progress bar. At 100 it injects a script that makes
                // the element with id "app" fill the viewport with relative positioning; if no
                // such element exists the script throws inside the page only.
                progressBar.setProgress(newProgress);
                if(newProgress >= 100){
                    view.loadUrl("javascript:(function() { " +
                            "document.getElementById('app')" +
                            ".style.height='100%';" +
                            "document.getElementById('app')" +
                            ".style.width='100%';" +
                            " document.getElementById('app')" +
                            ".style.position='relative';" +
                            " })()");
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // A second show request while a custom view is already displayed hides the current
                // one and returns, so the new view is not shown.
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }

                mCustomView = view;
                mCustomView.setBackgroundColor(Color.WHITE);
                // The current UI flags are saved before the fullscreen flags replace them, so
                // onHideCustomView can put them back.
                mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                mCustomViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Adds the view straight to the window's decor FrameLayout over everything, then
                // hides the status and navigation bars in immersive mode.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                ((FrameLayout) getWindow().getDecorView()).removeView(mCustomView);
                mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }

            // 打开文件上传
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                try {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    if(StringUtils.equals(acceptTypes[0], "image/*")){
                        WebviewPickerUtils.checkImageEnable(mContext, filePathCallback, new WebviewPickerUtils.AllowImageTodo() {
                            @Override
                            public void toDo() {
                                WebviewPickerUtils utils = new WebviewPickerUtils(mContext, filePathCallback);
                                utils.openImagePicker(WebviewX5Activity.this, 20);
                            }

                        });
                    }else if (StringUtils.equals(acceptTypes[0], "video/*")){
                        WebviewPickerUtils.checkImageEnable(mContext, filePathCallback, new WebviewPickerUtils.AllowImageTodo() {
                            @Override
                            public void toDo() {
                                WebviewPickerUtils utils = new WebviewPickerUtils(mContext, filePathCallback);
                                utils.openVideoPicker(WebviewX5Activity.this);
                            }

                        });
                    }else {
                        // 其它类型不打开文件选择器
                        filePathCallback.onReceiveValue(null);
                    }
                }catch (Exception e){
                    // Any failure, such as an empty accept type array throwing on index 0, answers
                    // the callback with null and returns the default handler's result.
                    e.printStackTrace();
                    filePathCallback.onReceiveValue(null);
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // Returning true tells the WebView this code owns filePathCallback and will answer
                // it.
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient(){


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("receivedError", String.format("WebView onReceivedError: %s %s", description, failingUrl));
                // First error: reload the page and remember the retry. Any later error: hide the
                // loading overlay and show the error layout with its reload button.
                if(!reloadFlag){
                    view.reload();
                    reloadFlag = true;
                }else {
                    layoutLoading.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.w("OverrideUrlLoading", url);
                // This scheme is matched case-insensitively and starts a fixed package's launcher
                // activity in a new task; if that app is missing, startActivity throws and a toast
                // says it is not installed.
                if(StringUtils.startsWithIgnoreCase(url, "weixin://")){
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setComponent(cmp);
                        startActivity(intent);
                    }catch (Exception e){
                        ToastUtils.info(mContext, "检测到您的手机没有安装微信，请安装后使用该功能");
                    }
                    return true;
                }else if(StringUtils.startsWith(url, "tel:")){
                    // The prefix test above is case-sensitive, but the removal is not: "tel:123"
                    // becomes "123". callPhone then checks the call permission before dialing.
                    String phone = url.replaceAll("(?i)tel:", "");
                    Log.i("call", "To call " + phone);
                    callPhone(phone);
                    return true;
                }else if(StringUtils.startsWithIgnoreCase(url, "snssdk1128://")){
                    try{
                        // Opens this app scheme with ACTION_VIEW; a missing handler only logs the
                        // exception.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                }
                // Returning false lets the WebView load the URL. Only URLs beginning with one of
                // these three prefixes load in place; any other URL that reaches this point is
                // neither loaded nor handed to another app.
                return !StringUtils.startsWith(url, "http://www.partner.example/") &&
                        !StringUtils.startsWith(url, "https://www.portal.example/wap/") &&
                        !StringUtils.startsWith(url, "http://192.168");
            }

            // Asks the offline package manager for a local copy of url. Any exception is logged
            // and gives null, which a WebView treats as "load from the network".
            private WebResourceResponse getWebResourceResponse(String url){
                try {
                    return PackageManager.getInstance().getResource(url);
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // After each finished page the cache mode goes back to LOAD_NORMAL. Remote
                // debugging is enabled only when the app is built debuggable.
                view.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
                Logger.d(String.format("WebView onPageFinished: %s", url));
                // The cookie string for the finished URL is stored as a whole under "cookies" for
                // initView to restore on the next start; a null or empty string keeps the stored
                // value.
                String cookies = CookieManager.getInstance().getCookie(url);
                Logger.d("cookies.get==>" + (cookies != null && !cookies.isEmpty()));
                if(cookies != null && !cookies.isEmpty()){
                    sp.setObject("cookies", cookies);
                }
            }
        });
        webView.loadUrl(Constant.HOME_URL);

        // 注入 cookies
        if( sp.contain("cookies")){
            CookieManager cookieManager = CookieManager.getInstance();
            String strCookie = (String) sp.objectForKey("cookies", ""); // 读取存储的 cookies
            if(strCookie.contains(";")){    // 多个 Cookie
                String[] cookieGroup = strCookie.split(";");
                for (String cookie : cookieGroup) {
                    cookieManager.setCookie(Constant.HOME_URL, cookie);
                }
            }else{
                cookieManager.setCookie(Constant.HOME_URL, strCookie);
            }
        }

        // 获取通知状态
        mHandler.postDelayed(this::checkNotifyEnabled, 2000);
        // 检查首页加载
        mHandler.postDelayed(this::checkAlwaysFinish, 20000);

        // 初始化重加载倒计时器
        initReloadCountDown();

        // Clears the WebView cache, including disk files, reloads the home URL and starts a new
        // loading timer. reloadFlag keeps its value, so an error after this shows the error layout
        // without an automatic retry.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearCache(true);
                webView.loadUrl(Constant.HOME_URL);
                // 初始化重加载倒计时器
                initReloadCountDown();
            }
        });
        SoftKeyboardFixerForFullscreen.assistActivity(this);

        // 异步提交错误日志
        new Thread(){
            @Override
            public void run() {
                try{
                    String fileName = (String) SharedPreferencesUtils.getInstance(WebviewX5Activity.this).objectForKey(Constant.SP_KEY_PREVIOUS_CRASH, "");
                    if(!fileName.isEmpty()){
                        UpYunUtil up = new UpYunUtil();
                        String packageName = getPackageName();
                        String versionName = "unknown";
                        try {
                            versionName = getPackageManager().getPackageInfo(packageName,0).versionName;
                        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String savePath = "/crash/" + CrashHandler.formatDate(new Date(System.currentTimeMillis()), CrashHandler.FORMAT_DAY) +
                                "/" + versionName + "/" +
                                SharedPreferencesUtils.getInstance(WebviewX5Activity.this).objectForKey(Constant.SP_KEY_REGISTRATION_ID, "") +
                                "/crash.xcrash";
                        up.formUpload(new File(fileName), savePath, new UpYunCompleteListener() {
                            @Override
                            public void complete(String url, UpYunEntity upYunEntity) {
                                SharedPreferencesUtils.getInstance(WebviewX5Activity.this).setObject(Constant.SP_KEY_PREVIOUS_CRASH, "");
                            }

                            @Override
                            public void fail(String desc) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();

    }

    // 初始化刷新倒计时器
    private void initReloadCountDown(){
        // Shows the loading overlay and hides the error layout, then gives the page
        // loadCountDownTime seconds to post MSG_EVENT_LOADED_NOTIFY. If that does not come,
        // onFinish swaps the overlay for the error layout. Ticks are ignored; the timer is also
        // cancelled in onDestroy.
        layoutLoading.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        loadCountDown = new CountDownTimer(loadCountDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                layoutLoading.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
                if(loadCountDown != null){
                    loadCountDown.cancel();
                    loadCountDown = null;
                }
            }
        };
        loadCountDown.start();
    }

    @Override
    protected void initListener() {
        // js监听器
        jsListener = new JSInterfaceHolderListener(mContext, webView);
        webView.addJavascriptInterface(jsListener, Constant.JS_INTERFACE_NAME);
        Log.e("TAG", "initListener");
    }

    @Override
    protected void onPause(){
        // Pauses and resumes the WebView with the activity. Each resume also deletes the share
        // images listed on the application.
        super.onPause();
        if(webView != null){
            webView.onPause();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(webView != null){
            webView.onResume();
        }
        // 清理分享缓存图片 防止占用磁盘空间
        deleteWxShareImages();
    }

    @Override
    protected void onDestroy(){
        // Releases the WebView, the vibrator, the loading timer and the location client, if each
        // exists.
        super.onDestroy();
        if(webView != null){
            webView.destroy();
        }
        if(vibratorUtil != null){
            vibratorUtil.cancel();
        }
        if(loadCountDown != null){
            loadCountDown.cancel();
            loadCountDown = null;
        }
        if(mLocationClient != null){
            mLocationClient.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled and consumed; held-key repeats fall
        // through to super. On the home page it goes to exitApp, elsewhere it steps back in the
        // WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 用于判断首页退出
            if(isHome){
                exitApp();
            }else {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // Receives native events on the main thread and dispatches on the message id. Most
        // branches forward datas to a JSInterfaceHolderListener method and do nothing while
        // jsListener is null. datas is not read by every branch; MSG_EVENT_PROMPT_EXIT, posted
        // without extras from showFloat, does not use it.
        super.onMessageEvent(message);
        Integer msgId = message.getMessageId();
        JSONObject datas = message.getExtras();
        Logger.d(msgId);
        if(msgId.equals(Constant.MSG_EVENT_URL_IS_HOME)){
            // A missing "isHome" key reads as false, which makes back navigate in the WebView
            // history.
            isHome = datas.getBooleanValue("isHome");
        }else if(msgId.equals(Constant.MSG_EVENT_COMMAND_SENDMESSAGE_TO_WX)){
            // 自定义分享微信，处理问题
            if(jsListener == null) return;
            // Reports a share as successful to the page, only if the listener, its share listener
            // and its success callback all exist.
            if(jsListener.umShareListener == null) return;
            if(jsListener.umShareListener.getOnSuccess() == null) return;
            jsListener.umShareListener.getOnSuccess().callbackWithBoolean(true, null);
        }else if(msgId.equals(Constant.MSG_EVENT_COMMAND_LAUNCH_WX_MINIPROGRAM)){
            // 从微信小程序返回
            if(jsListener == null) return;
            jsListener.sendMpResp(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_GET_LOCATION)){
            // 获取定位
             getLocation(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_APP_UPGRADE)){
            // 应用升级
            mHandler.postDelayed(
                    ( ) -> startUpgrade(datas), 2000);
        }else if(msgId.equals(Constant.MSG_EVENT_SHARE_CONTENT_TO_TT_RESP)){

            if(jsListener == null) return;
            jsListener.sendDyResp(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_RECEIVED_MSG)){
            // 原生转 js
            if(jsListener == null) return;
            jsListener.sendMsgResp(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_PROMPT_EXIT)){
            if(jsListener == null) return;
            // Tells the page the prompter window was closed, with action "prompt_finished" and
            // status true.
            AppRespVo po = new AppRespVo();
            po.setAction("prompt_finished");
            po.setMessage("提词器关闭");
            po.setStatus(true);
            jsListener.sendResponse(JSONObject.toJSONString(po));
        }else if(msgId.equals(Constant.MSG_EVENT_FLOAT_SETTING)){
            if(jsListener == null) return;
            // Takes the prompter text from data.params.text and opens the settings popup if it is
            // not already open. The text is read only when showFloat builds the window, so a later
            // change needs the window built again to show.
            if(datas.get("data") instanceof JSONObject){
                content = ((JSONObject) datas.get("data")).getJSONObject("params").getString("text");
                if(!settingPopup.isShow()){
                    settingPopup.show();
                }
            }
        }else if(msgId.equals(Constant.MSG_EVENT_AUTH_DOUYIN_RESP)){
            if(jsListener == null) return;
            jsListener.sendDyAuthResp(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_SHARE_KUAISHOU_RESP)){
            if(jsListener == null) return;
            jsListener.sendKSShareResp(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_SHARE_XIAOHONGSHU_RESP)) {
            if(jsListener == null) return;
            jsListener.sendXIAOHONGSHUShareResp(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_REQUEST_CAMERA_PERMS)){
            if(jsListener == null) return;
            // Runs only when "block" holds a BlockUtils and "data" a JSONObject; otherwise the
            // event is dropped without a reply.
            if(datas.get("block") instanceof BlockUtils && datas.get("data") instanceof JSONObject ){
                checkCameraEnable((BlockUtils)datas.get("block"), datas.getJSONObject("data"));
            }
        }else if(msgId.equals(Constant.MSG_EVENT_REQUEST_SCAN_SUCCESS)){
            if(jsListener == null) return;
            jsListener.sendScanCodeResp(datas);
        }else if(msgId.equals(Constant.MSG_EVENT_REQUEST_VIBRATOR)){
            if(jsListener == null) return;
            if(datas.get("data") instanceof JSONObject ){
                // Reads data.params.duration. A positive value vibrates for that long and reports
                // success with action "vibrator"; zero or a negative value reports failure with
                // the "duration 0" message and does not vibrate.
                JSONObject params = ((JSONObject)datas.get("data")).getJSONObject("params");
                long duration = params.getLong("duration");
                AppRespVo po = new AppRespVo();
                po.setAction("vibrator");
                if(duration > 0){
                    vibratorUtil.open(duration);
                    po.setMessage("已震动");
                    po.setStatus(true);
                }else {
                    po.setMessage("持续时间为0");
                    po.setStatus(false);
                }
                jsListener.sendResponse(JSONObject.toJSONString(po));
            }
        }else if(msgId.equals(Constant.MSG_EVENT_REQUEST_BROWSER)){

            if(jsListener == null) return;
            if(datas.get("data") instanceof JSONObject ){
                // Opens data.params.url with ACTION_VIEW and replies with action "goto_browser",
                // echoing data.user_data. A null URL or no app that can view it is caught and
                // reported as a failure; other exceptions are not caught.
                JSONObject data = (JSONObject) datas.get("data");
                JSONObject params = data.getJSONObject("params");
                String url = params.getString("url");
                AppRespVo po = new AppRespVo();
                po.setAction("goto_browser");
                po.setUser_data(data.getJSONObject("user_data"));
                try {
                    Uri uri = Uri.parse(url);
                    Intent browser = new Intent();
                    browser.setAction(Intent.ACTION_VIEW);
                    browser.setData(uri);
                    mContext.startActivity(browser);
                    po.setStatus(true);
                    po.setMessage("跳转成功");
                } catch (NullPointerException | ActivityNotFoundException e) {
                    po.setStatus(false);
                    po.setMessage("跳转失败");
                }
                jsListener.sendResponse(JSONObject.toJSONString(po));
            }
        }else if(msgId.equals(Constant.MSG_EVENT_CALL_PHONE)){
            try {
                // Dials the "mobile" value through callPhone, which handles the permission; any
                // exception here is only logged.
                String mobile = datas.getString("mobile");
                callPhone(mobile);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(msgId.equals(Constant.MSG_EVENT_LOADED_NOTIFY)){
            // The page's loaded signal cancels the fallback timer and hides both overlays, leaving
            // the WebView visible.
            if(loadCountDown != null){
                loadCountDown.cancel();
                loadCountDown = null;
            }
            layoutLoading.setVisibility(View.GONE);
            layoutError.setVisibility(View.GONE);
        }else if(msgId.equals(Constant.MSG_OFFLINE_PACKAGE_DOWNLOAD)){
            // Fetches a new package index from the URL the page supplies.
            getPackageIndex(datas.getString("package_url"));
        }else if(msgId.equals(Constant.STATUS_UI_UPDATE)){
            // 修改状态栏样式
            if(!datas.getString("statusBarStyleBackgoundColor").isEmpty()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarUtils.setStatusBarColor(mContext, Color.parseColor(datas.getString("statusBarStyleBackgoundColor")), ("dark").equals(datas.getString("statusBarStyleTextColor")));
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarUtils.setTranslucentStatus(mContext, ("dark").equals(datas.getString("statusBarStyleTextColor")));
                    }
                });
            }

        } 
    }

    /**
     * 获取 Package 索引
     * */
    private void getPackageIndex(String url){
        // Sets result callbacks on the package manager, then downloads the index on a worker
        // thread and passes the body to update(). The success and failed results reach the page as
        // "success" or "failed"; an IOException during the download reports "failed" directly.
        PackageManager.getInstance().setOfflineInterface(new OfflineInterface() {
            @Override
            public void success() {
                if (jsListener == null) return;
                jsListener.returnOfflineResult("success");
            }

            @Override
            public void failed() {
                if(jsListener == null) return;
                jsListener.returnOfflineResult("failed");
            }

        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    String body = response.body().string();
                    PackageManager.getInstance().update(body);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (jsListener != null) jsListener.returnOfflineResult("failed");
                }
            }
        }).start();
    }

    /**
     * 退出
     * */
    private void exitApp() {
        // Two presses within 2000 ms finish the activity. Example: a press at t=10 000 ms stores
        // 10 000 and shows the hint; a press at 11 500 ms gives 1 500 <= 2 000 and finishes, while
        // a press at 12 500 ms only stores a new time and shows the hint again.
        if( System.currentTimeMillis() - mExitTime <= 2000){
            finish();
        }else {
            mExitTime = System.currentTimeMillis();
            ToastUtils.info(mContext,"再按一次退出程序");
        }

    }


    /**
     * 检查相机的使用权限
     * */
    private void checkCameraEnable(BlockUtils block, JSONObject data){
        // With the camera permission already granted, block.callback runs at once. Otherwise an
        // explanation dialog comes first; confirming requests the permission, a grant runs the
        // block and a denial shows a dialog whose two buttons both send the camera failure
        // response, one of them also opening the app settings. Cancelling the first dialog sends
        // no response.
        if(XXPermissions.isGranted(WebviewX5Activity.this, Manifest.permission.CAMERA)){
            block.callback();
        }else {
            new androidx.appcompat.app.AlertDialog.Builder(WebviewX5Activity.this)
                    .setTitle("相机权限使用说明")
                    .setMessage("系统需要访问相机来拍摄图片和视频。也可以使用「扫一扫」识别二维码。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RxPermissions rxPermissions = new RxPermissions(WebviewX5Activity.this);
                            rxPermissions.request(Manifest.permission.CAMERA)
                                    .subscribe(new Observer<Boolean>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Boolean granted) {
                                            // A permission result that arrives while jsListener is
                                            // null is dropped, so the block never runs.
                                            if(jsListener == null) return;
                                            if(granted){
                                                block.callback();
                                            }else {
                                                new AlertDialog.Builder(mContext).setTitle(R.string.txt_dialog_title).setMessage("需要访问您的存储卡，才能使用此功能，是否立即设置？\n步骤如下：\n应用程序设置 -> 权限 -> 相机 -> 允许")
                                                        .setNegativeButton(R.string.txt_cancel, (dialog1, which1) -> {
                                                            dialog1.dismiss();
                                                            if(jsListener != null){
                                                                jsListener.sendCameraFailResp(data);
                                                            }
                                                        })
                                                        .setPositiveButton(R.string.txt_setting, (dialog1, which1) -> {
                                                            IntentUtils.openAppSettings(mContext);
                                                            if(jsListener != null){
                                                                jsListener.sendCameraFailResp(data);
                                                            }
                                                        }).create().show();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     *  检测获取通知状态，询问用户开启通知
     * */
    private void checkNotifyEnabled(){
        // 判断是否已开启通知
        if(ExtraUtils.isNotificationEnabled(mContext)){
            return;
        }
        // 通知弹框已提醒过则不再提醒
        if(sp.contain("notifyDialog")){
            return;
        }
        // The close icon only dismisses; the open button dismisses and opens the system
        // notification settings. The dialog cannot be cancelled with back or an outside tap.
        CustomDialog.build(mContext, R.layout.layout_dialog_notify, (dialog, v) -> {
            ImageView imgDialogClose = v.findViewById(R.id.img_dialog_close);
            Button btnDialogOpen = v.findViewById(R.id.btn_dialog_open);
            // 关闭窗口
            imgDialogClose.setOnClickListener((view) -> {
                dialog.doDismiss();
            });

            // 打开通知设置页面
            btnDialogOpen.setOnClickListener((view) -> {
                dialog.doDismiss();
                IntentUtils.openNotifySettings(mContext);
            });
        }).setOnShowListener((dialog -> {
            sp.setObject("notifyDialog", true);
        })).setCancelable(false).show();
    }

    /**
     * 获取高德地图key
     * */
    private void getLocationKey(){
        // Fetches the location key on a worker thread. Only a response with status 1 and a
        // non-empty jsonval.key leads to initMap on the UI thread; other responses and
        // IOExceptions leave the client unset, so a later startLocation fetches again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(Constant.MAP_KEY_URL)
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    String body = response.body().string();
                    JSONObject json = JSONObject.parseObject(body);
                    if(json.getIntValue("status") == 1){
                        JSONObject jsonval = json.getJSONObject("jsonval");
                        String key = jsonval.getString("key");
                        if(key != null && !key.isEmpty()){
                            runOnUiThread(() -> initMap(key));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 初始化地图组件
     * */
    void initMap(String key){
        // The key and both privacy flags are set before the client is constructed. A failure to
        // construct it is rethrown as a RuntimeException.
        AMapLocationClient.setApiKey(key);

        // 合规化
        // 是否弹框隐私检查
        AMapLocationClient.updatePrivacyShow(mContext,true,true);
        // 是否同意隐私合规弹框
        AMapLocationClient.updatePrivacyAgree(mContext,true);
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        AMapLocationClientOption option = new AMapLocationClientOption();

        // 设置定位后不再进行连续定位。
        option.setOnceLocation(true);

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Each fix is sent for reverse geocoding, and the address result arrives in
                // onReGeoLocation below.
                mLocationClient.getReGeoLocation(aMapLocation);
            }
        });
        mLocationClient.setReGeoLocationCallback(new IReGeoLocationCallback() {
            @Override
            public void onReGeoLocation(AMapLocation aMapLocation) {
                // Builds the page's location payload: longitude, latitude, an accuracy fixed at 0,
                // area code, province, city and district. It is delivered only while a request
                // callback is set.
                JSONObject data = new JSONObject();
                data.put("longitude", aMapLocation.getLongitude());
                data.put("latitude", aMapLocation.getLatitude());
                data.put("accuracy", 0);
                data.put("adCode", aMapLocation.getAdCode());
                data.put("province", aMapLocation.getProvince());
                data.put("city", aMapLocation.getCity());
                data.put("district", aMapLocation.getDistrict());
                if(mLocationInfo != null){
                    mLocationInfo.location(data);
                }
            }
        });
        if(mLocationClient != null){
            mLocationClient.setLocationOption(option);
            // Starts at once if the page already asked for a location before the key arrived.
            if(mLocationInfo != null) mLocationClient.startLocation(); // 页面在 key 到达前已请求定位
        }

    }

    /** key 未取到时重取，到达后开始定位 */
    private void startLocation(){
        // Starts locating if the client exists; otherwise fetches the key again, and initMap
        // starts locating when it arrives because mLocationInfo is already set.
        if(mLocationClient != null) mLocationClient.startLocation(); else getLocationKey();
    }

    /**
     * The callback is set before the permission check so that initMap's pending-request test sees
     * it. A new request replaces the previous callback, and the reply carries this request's
     * datas. A denied permission sends the failure response; cancelling the explanation dialog
     * sends nothing.
     */
    private void getLocation(JSONObject datas){
        mLocationInfo = new LocationInfo() {
            @Override
            public void location(JSONObject data) {
                jsListener.sendLocationSuccessResp(data, datas);
            }
        };
        if(XXPermissions.isGranted(WebviewX5Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)){
            startLocation();
        }else {
            new androidx.appcompat.app.AlertDialog.Builder(WebviewX5Activity.this)
                    .setTitle("位置权限使用说明")
                    .setMessage("定位当前区域以方便用户选择当前区域")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new RxPermissions(WebviewX5Activity.this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                    .subscribe(new Observer<Boolean>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Boolean granted) {
                                            if(jsListener == null) return;

                                            if(granted){
                                                startLocation();
                                            }else {
                                                jsListener.sendLocationFailResp(datas);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

    }

    /**
     * 拨打电话
     * */
    private void callPhone(final String mobile){
        // Dials at once if CALL_PHONE is granted. Otherwise an explanation dialog leads to a
        // permission request: a grant dials; a permanent denial offers the system permission page;
        // any other denial shows a toast asking to try again.
        if(XXPermissions.isGranted(WebviewX5Activity.this, Manifest.permission.CALL_PHONE)){
            IntentUtils.openCall(mContext, mobile);
        }else {
            new androidx.appcompat.app.AlertDialog.Builder(WebviewX5Activity.this)
                    .setTitle("电话权限使用说明")
                    .setMessage("系统需要拨打电话权限，以便跟用户进行电话沟通")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XXPermissions.with(WebviewX5Activity.this)
                                    .permission(Manifest.permission.CALL_PHONE)
                                    .request(new OnPermissionCallback() {

                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            IntentUtils.openCall(mContext, mobile);
                                        }


                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            if (never) {
                                                new androidx.appcompat.app.AlertDialog.Builder(WebviewX5Activity.this)
                                                        .setTitle("电话权限使用说明")
                                                        .setMessage("您已禁止了电话授权，请打开系统设置重新开启电话授权")
                                                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                XXPermissions.startPermissionActivity(mContext, permissions);
                                                            }
                                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).show();
                                            } else {
                                                ToastUtils.info(mContext, "您已禁止了电话授权，请重试申请");
                                            }
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Opens the overlay permission flow; the floating window is shown only if the permission comes
     * back granted.
     */
    private void requestFloatPermission(){
        PermissionUtils.requestPermission(this, new OnPermissionResult() {
            @Override
            public void permissionResult(boolean isOpen) {
                if(isOpen){
                    showFloat();
                }else{
                    ToastUtils.info(WebviewX5Activity.this, "悬浮窗权限授权失败，请再次申请");
                }
            }
        });
    }

    /**
     * Deletes every listed share image file, ignoring files that are already gone, then clears the
     * application's list. Any exception is logged and the rest of the list is skipped.
     */
    private void deleteWxShareImages(){
        try{
            ArrayList<String> wxShareImageList = MyApplication.getInstance().getWxShareImageList();
            if(wxShareImageList != null && !wxShareImageList.isEmpty()){
                for(String path: wxShareImageList){
                    new File(path).delete();
                }
            }
            mApp.clearWxShareImageList();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled. For the scan request code, a non-empty
        // code is posted as MSG_EVENT_REQUEST_SCAN_SUCCESS, which onMessageEvent forwards to the
        // page; an empty or missing code shows a toast asking to scan again. A code_type of 0 is
        // logged as a one-dimensional code, anything else as two-dimensional.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            //处理扫描结果
            if (requestCode == ScanCodeConfig.QUESTCODE) {
                Bundle bundle = data.getExtras();
                if(bundle == null) return;
                int codeType = bundle.getInt("code_type");
                String scanResult = bundle.getString("code");
                Log.e("Tag", String.format("扫码结果：\n码类型: %s  \n码值  : %s", codeType == 0 ? "一维码" : "二维码", scanResult));
                if(scanResult != null && !scanResult.isEmpty()){
                    MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_REQUEST_SCAN_SUCCESS);
                    JSONObject extras = new JSONObject();
                    extras.put("code", scanResult);
                    messageEvent.setExtras(extras);
                    EventBus.getDefault().post(messageEvent);
                }else {
                    ToastUtils.info(this, "未识别该二维码，请重试");
                }
            }
        }
    }

    /**
     *  初始化悬浮窗
     * */
    private void initFloatWindow(){
        // Records the screen size in pixels; showFloat derives the window's size and position from
        // these two values.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）

        // 获取默认配置
        getDefaultSettingValue();
        // 初始化弹窗
        initPopup();
    }

    /**
     * 获取默认配置
     * */
    private void getDefaultSettingValue() {

        // Uses the saved "floatSetting" JSON if present, else the bundled float_window.json asset,
        // then copies its values into the working fields. The mirror flag is stored as an int,
        // where only 1 means mirrored.
        String json;
        // 获取数据：有已保存的配置则使用，否则读取默认配置文件
        if (sp.contain("floatSetting")) {
            json = (String) sp.objectForKey("floatSetting", "");
        } else {
            json = FileUtils.getAssetsJson("float_window.json", this);
        }

        // 设置数据
        floatWindow = new Gson().fromJson(json, FloatWindow.class);
        cutDownTime = floatWindow.cutDownTime;
        textSize = floatWindow.textSize;
        textColorType = floatWindow.textColorType;
        speed = floatWindow.speed / speedFactor; // 设置中的速度按 speedFactor 换算
        isTextMirror = (floatWindow.isTextMirror == 1);
    }

    /**
     * 初始化弹框
     * */
    private void initPopup() {
        // Builds the settings popup once, around the current floatWindow object. Each listener
        // below updates both the working field and floatWindow so the two stay in step.
        settingPopup = (FloatWindowPopup) new XPopup.Builder(this)
                .hasShadowBg(true)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onShow(BasePopupView popupView) {
                        super.onShow(popupView);
                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                    }
                }).asCustom(new FloatWindowPopup(WebviewX5Activity.this, floatWindow));
        settingPopup.setOnFullScreenPopupChangeListener(new OnFullScreenPopupChangeListener() {
            @Override
            public void onChangeTextColor(int colorType) {
                textColorType = colorType;
                floatWindow.textColorType = colorType;
            }

            @Override
            public void onChangeTextSize(int size) {
                textSize = size;
                floatWindow.textSize = size;
            }


            @Override
            public void onChangeSwitchReverseText(boolean isCheck) {
                isTextMirror = isCheck;
                floatWindow.isTextMirror = isTextMirror? 1: 0;
            }

            @Override
            public void onChangeCutDownTime(int times) {
                cutDownTime = times;
                floatWindow.cutDownTime = times;
            }

            @Override
            public void onChangeSpeed(float value) {
                // Same conversion as getDefaultSettingValue: a slider value of 0.6 gives a speed
                // of 0.03, while floatWindow keeps 0.6.
                speed = value/speedFactor;
                floatWindow.speed = value;
            }

            @Override
            public void onChangeBackgroundColor(int color) {

            }

            @Override
            public void onCompleteClick() {
                // Settings are saved before the permission check, so they persist even if the
                // window cannot be shown yet. With overlay permission the window opens now;
                // without it, a dialog leads to requestFloatPermission.
                settingPopup.dismiss();
                saveSettings();
                if (PermissionUtils.checkPermission(WebviewX5Activity.this)) {
                    showFloat();
                }else{
                    new androidx.appcompat.app.AlertDialog.Builder(WebviewX5Activity.this)
                            .setTitle("悬浮框权限使用说明")
                            .setMessage("系统需要开启悬浮窗权限，以便进行展示提词器功能")
                            .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestFloatPermission();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            @Override
            public void onRecover() {
                // Drops the saved settings and reloads the bundled defaults into floatWindow and
                // the working fields, so the next getDefaultSettingValue also reads the asset.
                floatWindow = null; // 恢复为系统默认值
                sp.removeObjectForKey("floatSetting");
                floatWindow = new Gson().fromJson(FileUtils.getAssetsJson("float_window.json", WebviewX5Activity.this), FloatWindow.class);
                cutDownTime = floatWindow.cutDownTime;
                textSize = floatWindow.textSize;
                textColorType = floatWindow.textColorType;
                speed = floatWindow.speed / speedFactor;
                isTextMirror = (floatWindow.isTextMirror == 1);
            }
        });
    }

    /**
     * Writes floatWindow as JSON under "floatSetting", the key getDefaultSettingValue reads first.
     */
    private void saveSettings(){
        String jsonStr = new Gson().toJson(floatWindow);
        sp.setObject("floatSetting", jsonStr);
    }

    private void showFloat(){
        // Builds and shows the prompter window. The root is a square of screenWidth pixels and the
        // text panel is screenWidth - 350 high: at screenWidth 1080 the panel is 730 px, its top
        // distance (int)(730 * 0.6) = 438 and the drag finish margin (int)(730 * 0.4) = 292. The
        // window is placed at y = screenHeight / 2 - screenWidth / 2, e.g. 1170 - 540 = 630 on a
        // 2340 px screen, which centers the square vertically.
        EasyFloat.Builder builder = EasyFloat.with(getApplication());
        builder.setLayout(R.layout.layout_float_window, (view) -> {
            MyScrollLinearLayout floatWindowContentRoot = view.findViewById(R.id.floatWindowContentRoot);
            TextView displayContent = view.findViewById(R.id.displayContent);
            ImageView floatWindowScrollStatusImage = view.findViewById(R.id.floatWindowScrollStatusImage);
            ImageView floatWindowScrollRefreshImage = view.findViewById(R.id.floatWindowScrollRefreshImage);
            TextView floatWindowFinishScrollTxt = view.findViewById(R.id.floatWindowFinishScrollTxt);
            RelativeLayout floatWindowCutDownRoot = view.findViewById(R.id.floatWindowCutDownRoot);
            TextView displayCutDownText = view.findViewById(R.id.displayCutDownText);
            FrameLayout floatWindowRootView = view.findViewById(R.id.floatWindowRootView);
            ViewGroup.LayoutParams rootLayoutParams = floatWindowRootView.getLayoutParams();
            rootLayoutParams.width = screenWidth;
            rootLayoutParams.height = screenWidth;
            floatWindowRootView.setLayoutParams(rootLayoutParams);
            LinearLayout floatWindowLl = view.findViewById(R.id.floatWindowLl);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatWindowLl.getLayoutParams();
            params.width = screenWidth;
            params.height = screenWidth - 350;
            params.gravity = Gravity.CENTER;
            floatWindowLl.setLayoutParams(params);
            ImageView floatWindowBtnRotation = view.findViewById(R.id.floatWindowBtnRotation);
            ImageView floatWindowBtnClose = view.findViewById(R.id.floatWindowBtnClose);

            GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                // Finger y at the previous event, used to scroll by the movement since the last
                // callback.
                private int y; // 滑动起始y坐标

                @Override
                public boolean onDown(MotionEvent e) {
                    /*** 手指按下屏幕上开始触发。 */
                    Log.e("TAG", "触碰了");
                    //在按下的时候记录坐标，用于后面滑动时计算位移。
                    y = (int) e.getY();
                    return true;//表示onDown后继续监听其它事件
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap acts like the play/pause button.
                    gestureType = 0;
                    startContentMove(floatWindowContentRoot, floatWindowCutDownRoot, displayCutDownText, floatWindowScrollStatusImage, floatWindowFinishScrollTxt);
                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    gestureType = 1;
                    int y1 = (int)e1.getY();
                    int y2 = (int)e2.getY();
                    // 停止自动滚动
                    floatWindowContentRoot.stopScroll();
                    // (y2 - y) 判断大于0 表示手势往下滑动了，此时让内容逐渐下移
                    floatWindowContentRoot.scrollBy(0, -(y2 - y));
                    y = y2;

                    // 判断手势结束时，是否往上滑动超过周期
                    // (y1 - y2) 判断大于0 表示手势往上滑动了，此时让内容逐渐上移
                    // 结束条件为当前内容结束移动到一屏的距离为一个周期
                    gestureHeight = y1 - y2;
                    if(gestureHeight < 0 && gestureHeight < ((int) ((screenWidth - 350) * 0.4) + floatWindowContentRoot.getCurrY()
                            + 100)*-1){
                        gestureType = -1;
                        isScrollFinish = true;
                        isScrollPause = false;
                        floatWindowFinishScrollTxt.bringToFront();
                        floatWindowFinishScrollTxt.setVisibility(View.VISIBLE);
                        floatWindowScrollStatusImage.setBackgroundResource(R.mipmap.ic_play_float);
                    }
                    return true;
                }
            };
            // A new detector is made each time the window is built; the touch listener below feeds
            // it every event.
            detector = new GestureDetector(this, gestureListener);

            // 旋转
            floatWindowBtnRotation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObjectAnimator animator;
                    // Rotates the square root view between 0 and 90 degrees over 300 ms, picking
                    // the direction from isLandscape before flipping it.
                    if(isLandscape){
                        animator = ObjectAnimator.ofFloat(floatWindowRootView, "rotation", 90f, 0f).setDuration(300);
                    }else {
                        animator = ObjectAnimator.ofFloat(floatWindowRootView, "rotation", 0f, 90f).setDuration(300);
                    }
                    animator.start();
                    isLandscape = !isLandscape;
                }
            });

            // 关闭
            floatWindowBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the window by its "float" tag, clears the scroll flags and cancels
                    // any running countdown. The dismiss callback registered below then posts
                    // MSG_EVENT_PROMPT_EXIT.
                    EasyFloat.dismiss("float");
                    isScrollFinish = false;
                    isScrollPause = false;
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            });

            // 调度滑动事件
            floatWindowContentRoot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Window dragging is disabled while a finger is on the text so drags scroll
                    // the text instead, and re-enabled on up or cancel. On up after a drag that
                    // was not already paused, auto scrolling resumes from the current scroll
                    // position. Every event is passed on to the detector.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        EasyFloat.dragEnable(false, "float");
                    }

                    if(event.getAction() == MotionEvent.ACTION_MOVE){

                    }

                    if(event.getAction() == MotionEvent.ACTION_UP){
                        EasyFloat.dragEnable(true, "float");
                        if(gestureType == 1 && !isScrollPause){
                            startScrollByStartY(floatWindowContentRoot, floatWindowContentRoot.getScrollY());
                        }
                    }

                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        EasyFloat.dragEnable(true, "float");
                    }

                    return detector.onTouchEvent(event);
                }
            });

            // 内容初始化倒计时开启关闭滚动配置
            floatWindowContentRoot.setContentTopDistance((int) ((screenWidth - 350) * 0.6));
            floatWindowContentRoot.setOnScrollCompleteListener(new OnScrollCompleteListener() {
                @Override
                public void onScrollComplete(int y) {
                    // Scrolling counts as finished once y reaches the top distance plus the text
                    // height plus 200, e.g. 438 + 1200 + 200 = 1838 for 1200 px of text, and the
                    // view is past startOriginY. It then shows the finish text and the play icon.
                    if(y >= ((int) ((screenWidth - 350) * 0.6) + contentTextHeight + 200) && floatWindowContentRoot.getScrollY() > startOriginY){
                        isScrollFinish = true;
                        isScrollPause = false;
                        floatWindowFinishScrollTxt.bringToFront();
                        floatWindowFinishScrollTxt.setVisibility(View.VISIBLE);
                        floatWindowScrollStatusImage.setBackgroundResource(R.mipmap.ic_play_float);
                    }
                }
            });

            displayContent.setText(content);
            // 滚动文本配置
            displayContent.setTextSize(textSize);
            // Applies the color for textColorType; a horizontal scale of -1 mirrors the text for
            // mirrored reading.
            displayContent.setTextColor(getResources().getColor(TextColorEnum.getColorByType(textColorType)));
            if(isTextMirror){
                displayContent.setScaleX(-1f);
            }else{
                displayContent.setScaleX(1f);
            }
            // 测量text的显示高度
            displayContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(displayContent != null) {
                        contentTextHeight = displayContent.getLayout().getHeight() + displayContent.getPaddingTop() + displayContent.getPaddingBottom();
                        Log.e("TAG", "contentHeight="+contentTextHeight);
                    }
                }
            });

            // 初始化位置
            floatWindowContentRoot.initScrollY(startOriginY);

            // 开启倒计时
            startCountDownTime(floatWindowContentRoot, floatWindowCutDownRoot, displayCutDownText, floatWindowScrollStatusImage, floatWindowFinishScrollTxt, new CountTimeEnd() {
                @Override
                public void end() {
                    // 计时结束
                    startScrollByStartY(floatWindowContentRoot, startOriginY);
                }
            });

            // 开始/暂停播放
            floatWindowScrollStatusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContentMove(floatWindowContentRoot, floatWindowCutDownRoot, displayCutDownText, floatWindowScrollStatusImage, floatWindowFinishScrollTxt);
                }
            });

            // 刷新
            floatWindowScrollRefreshImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新将内容放入到最开始位置
                    floatWindowContentRoot.initScrollY(startOriginY);
                    startCountDownTime(floatWindowContentRoot, floatWindowCutDownRoot, displayCutDownText, floatWindowScrollStatusImage,floatWindowFinishScrollTxt, new CountTimeEnd() {
                        @Override
                        public void end() {
                            floatWindowFinishScrollTxt.setVisibility(View.GONE);
                            startScrollByStartY(floatWindowContentRoot, startOriginY);
                            isScrollFinish = false;
                        }
                    });
                }
            });

            // 完成滚动，重新开始
            floatWindowFinishScrollTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新将内容放入到最开始位置
                    floatWindowContentRoot.initScrollY(startOriginY);
                    startCountDownTime(floatWindowContentRoot, floatWindowCutDownRoot, displayCutDownText, floatWindowScrollStatusImage,floatWindowFinishScrollTxt, new CountTimeEnd() {
                        @Override
                        public void end() {
                            floatWindowFinishScrollTxt.setVisibility(View.GONE);
                            startScrollByStartY(floatWindowContentRoot, startOriginY);
                            isScrollFinish = false;
                        }
                    });
                }
            });

        })
                .setShowPattern(ShowPattern.ALL_TIME)
                .setImmersionStatusBar(true)
                .setDragEnable(true)
                .setTag("float")
                .setLocation(0, screenHeight/2 - screenWidth/2)
                .setAnimator(null);
        // The usable display height leaves out the navigation bar.
        builder.setDisplayHeight((context) -> DisplayUtils.INSTANCE.rejectedNavHeight(context));

        builder.registerCallback((callbacks) -> {
            // 显示
            callbacks.createResult((isCreated, msg, view) ->  null);
            // 关闭窗口时回调
            callbacks.dismiss(() -> {
                MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_PROMPT_EXIT);
                EventBus.getDefault().post(messageEvent);
                return null;
            });
            // 触摸
            callbacks.touchEvent((view, event) -> null);
            return null;
        }).show();
    }

    /**
     * 定位开始滚动
     * */
    public void startScrollByStartY(MyScrollLinearLayout floatWindowContentRoot, int startY){
        // Jumps to startY, then scrolls the remaining distance to the end point used by the
        // completion check. Example: top distance 438, text height 1200 and startY 450 give 438 +
        // 1200 + 200 - 450 = 1388 px at the current speed. Clears the pause flag.
        floatWindowContentRoot.setScrollY(startY);
        floatWindowContentRoot.startScroll((int) ((screenWidth - 350) * 0.6) + contentTextHeight + 200 - startY, startY, speed);
        isScrollPause = false;
    }

    /**
     * 播放暂停逻辑
     * */
    public void startContentMove(MyScrollLinearLayout floatWindowContentRoot, RelativeLayout floatWindowCutDownRoot, TextView displayCutDownText, ImageView floatWindowScrollStatusImage,TextView floatWindowFinishScrollTxt){
        // 判断是否内容已经滚动结束，如果滚动结束，则直接拉回到初始滚动
        if(isScrollFinish){
            floatWindowFinishScrollTxt.setVisibility(View.GONE);
            startScrollByStartY(floatWindowContentRoot, startOriginY);
            floatWindowScrollStatusImage.setBackgroundResource(R.mipmap.ic_puase_float);
            isScrollFinish = false;
            return;
        }

        if(isScrollPause){
            // 开始按钮 => 播放倒计时，然后播放 => 暂停按钮
            startCountDownTime(floatWindowContentRoot, floatWindowCutDownRoot, displayCutDownText, floatWindowScrollStatusImage,floatWindowFinishScrollTxt, new CountTimeEnd() {
                @Override
                public void end() {
                    startScrollByStartY(floatWindowContentRoot, floatWindowContentRoot.getScrollY());
                }
            });
        }else {
            // 暂停按钮 => 仅仅暂停，把按钮变成开始
            floatWindowContentRoot.stopScroll();
            floatWindowScrollStatusImage.setBackgroundResource(R.mipmap.ic_play_float);
        }
        // In the resume branch with a countdown, startCountDownTime has just cleared
        // isScrollPause, so this toggle sets it back to true; it stays true during the countdown
        // until startScrollByStartY clears it. With no countdown, the toggle leaves it false.
        isScrollPause = !isScrollPause;
    }

    /**
     * 倒计时播放
     * */
    public void startCountDownTime(MyScrollLinearLayout floatWindowContentRoot, RelativeLayout floatWindowCutDownRoot, TextView displayCutDownText, ImageView floatWindowScrollStatusImage, TextView floatWindowFinishScrollTxt,CountTimeEnd countTimeEnd) {
        // With cutDownTime above 0, it stops scrolling, hides the finish text, shows the countdown
        // overlay and counts down in whole seconds, then hides the overlay, runs countTimeEnd and
        // shows the pause icon. Each start replaces countDownTimer.
        if(cutDownTime > 0){
            // 开启倒计时
            floatWindowContentRoot.setVisibility(View.VISIBLE);
            floatWindowContentRoot.stopScroll();
            isScrollPause = false;
            floatWindowFinishScrollTxt.setVisibility(View.GONE);
            floatWindowCutDownRoot.setVisibility(View.VISIBLE);
            displayCutDownText.setText(String.valueOf(cutDownTime));
            countDownTimer = new CountDownTimer(cutDownTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 2 999 ms left shows 2.
                    String num = String.valueOf((int) (millisUntilFinished / 1000));
                    displayCutDownText.setText(num);
                }

                @Override
                public void onFinish() {
                    // 倒计时结束，开启滚动
                    floatWindowCutDownRoot.setVisibility(View.GONE);
                    floatWindowContentRoot.setVisibility(View.VISIBLE);
                    countTimeEnd.end();
                    floatWindowScrollStatusImage.setBackgroundResource(R.mipmap.ic_puase_float);
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            };
            countDownTimer.start();
        }else {
            // 不开启倒计时，直接开启滚动
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScrollByStartY(floatWindowContentRoot, startOriginY);
                    floatWindowScrollStatusImage.setBackgroundResource(R.mipmap.ic_puase_float);
                }
            }, 300);
        }
    }


    @Override
    protected int getLayoutId() {
        // Layout inflated for this activity; it must contain the views bound above.
        return R.layout.activity_webview_x5;
    }

    private interface permissionCallbackListener{
        void successDo();
        void failDo();
    }

    /**
     * Callback that getLocation implements to deliver the geocoded location JSON to the page.
     */
    interface LocationInfo{
        void location(JSONObject data);
    }

    /**
     * Callback run when a floating window countdown ends, used to start or resume scrolling.
     */
    interface CountTimeEnd{
        void end();
    }
}
