/*
 * Shows the text passed in the launch intent as full-screen content that scrolls up by itself,
 * after an optional countdown. initData reads the orientation extra and loads the display settings
 * as JSON, from shared preferences if saved or else from an asset file. initView applies those
 * settings, starts the countdown, and hooks up touch, button and popup handlers. Taps pause or
 * resume the scroll, drags move the content by hand, and the settings popup changes values live
 * and saves them back under a key chosen by orientation. Handlers share the saved scroll offset,
 * the measured text height and the finish and pause flags.
 */
package com.ns.dcjh.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.ns.dcjh.R;
import com.ns.dcjh.base.BaseActivity;
import com.ns.dcjh.bean.FullScreen;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.enums.TextColorEnum;
import com.ns.dcjh.ui.popup.FullScreenSettingPopup;
import com.ns.dcjh.ui.popup.OnFullScreenPopupChangeListener;
import com.ns.dcjh.ui.widget.MyScrollLinearLayout;
import com.ns.dcjh.ui.widget.OnScrollCompleteListener;
import com.ns.dcjh.utils.FileUtils;
import com.ns.dcjh.utils.SharedPreferencesUtils;
import com.ns.dcjh.utils.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 全屏视图
 */
public class FullScreenActivity extends BaseActivity {

    @BindView(R.id.displayCutDownText)
    TextView displayCutDownText;

    @BindView(R.id.fullScreenContentRoot)
    MyScrollLinearLayout fullScreenContentRoot;

    @BindView(R.id.rootView)
    RelativeLayout rootView;

    @BindView(R.id.statusBarRoot)
    LinearLayout statusBarRoot;

    @BindView(R.id.btnRoot)
    RelativeLayout btnRoot;

    @BindView(R.id.fullScreenCutDownRoot)
    RelativeLayout fullScreenCutDownRoot;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.btnSetting)
    ImageView btnSetting;

    @BindView(R.id.btnRefresh)
    ImageView btnRefresh;

    @BindView(R.id.displayContent)
    TextView displayContent;

    @BindView(R.id.fullScreenFinishScrollTxt)
    TextView fullScreenFinishScrollTxt;

    @BindView(R.id.fullScreenImagePlay)
    ImageView fullScreenImagePlay;

    /**
     * Chooses the preferences key and asset file for settings, and whether the screen's width or
     * height becomes screenHeight.
     */
    private boolean isLandscape = false;//是否是横屏

    private GestureDetector detector = null;

    private boolean isBackgroundBlack = true;//是否背景是黑色，默认是黑色

    private int defaultTextColorRes = R.color.white;//默认字体颜色为白色

    /**
     * Holds the settings that saveSettings turns into JSON after every change; initData replaces
     * this default with the parsed JSON, and that object is what the popup is built with.
     */
    private FullScreen fullScreen = new FullScreen();

    /**
     * Computed as the drag's start y minus its current y, so it is positive when the finger has
     * moved up and negative when it has moved down.
     */
    private int gestureHeight = 0;//上滑的高度

    /**
     * Also set by the scroll-complete listener whenever the scroll stops before the end, so it is
     * the offset that resuming starts from.
     */
    private int pauseDyHeight = 0;//滑动中一手指抬起时距离顶部的距离

    /**
     * Set by the gesture listener and read on ACTION_UP, which only restarts the scroll when the
     * value is 1.
     */
    private int gestureType = -1;//手势类型，0单击，1滑动，-1其他

    /**
     * Stays 0 until the first layout pass measures displayContent, so any scroll distance computed
     * earlier leaves out the text.
     */
    private int contentTextHeight = 0;//内容的高度

    private CountDownTimer countDownTimer;

    /**
     * In portrait this is dm.heightPixels, in landscape dm.widthPixels, both read from metrics
     * taken before the orientation request.
     */
    int screenHeight = 0;//屏幕的高度，此处只用高度，来控制移动

    private int cutDownTime = 2;//显示倒计时时长
    private float textSize = 35;//显示文字大小
    private int textColorType = TextColorEnum.WHITE.getColorType();//字体颜色
    private boolean isTextMirror = false;//是否开启镜像显示

    private FullScreenSettingPopup settingPopup;

    private SharedPreferencesUtils spUtil;

    /**
     * For example, a saved speed of 1.8 gives 1.8 / 20 = 0.09, which matches the default value
     * below.
     */
    private final int speedFactor = 20;//速度系数，设置中的速度除以该值得到实际滚动速度
    private float speed  = 0.089999996f;//视图的滚动速度

    private boolean isScrollFinish = false;//滚动结束

    private boolean isScrollPause = false;//滚动暂停，初始化为false，当点击滚动或暂停滚动时修改该参数

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.setTranslucentStatusAndDark(mContext);
    }

    @Override
    protected void initListener() {

    }

    /**
     * initView reads screenHeight and the loaded settings, so this must run before it; the
     * settings load comes last because it depends on isLandscape.
     */
    @Override
    protected void initData() {
        spUtil = SharedPreferencesUtils.getInstance(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //0为竖屏，1为横屏
        int orientation = getIntent().getIntExtra("orientation", 0);
        if (orientation == 0) {//竖屏
            // UNSPECIFIED lets the system choose, so portrait mode does not lock rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            screenHeight = dm.heightPixels;
            Log.e("TAG", "屏幕高为" + screenHeight);
            isLandscape = false;
        }
        else{//横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenHeight = dm.widthPixels;
            Log.e("TAG", "屏幕高为" + screenHeight);
            isLandscape = true;
        }
        getDefaultSettingValue();
    }

    /*  * 获取默认设置参数  */
    private void getDefaultSettingValue() {
        // A saved preferences entry takes priority over the bundled asset defaults. Each
        // orientation has its own key and its own asset.
        String jsonData = null;
        if(isLandscape){
            //在获取数据之前先判断一下当前设置的值是否存在，这里将设置的值放在了sp里面，每次设置一下就更新一下sp。
            boolean isContain = spUtil.contain("fullSetting_hor");
            if(isContain){
                jsonData = (String) spUtil.objectForKey("fullSetting_hor", "");
            }
            else{
                jsonData = FileUtils.getAssetsJson("fullScreen_hor.json", this);
            }
        }else{
            boolean isContain = spUtil.contain("fullSetting");
            if(isContain){
                jsonData = (String) spUtil.objectForKey("fullSetting", "");
            }else{
                jsonData = FileUtils.getAssetsJson("fullScreen.json", this);
            }
        }
        Gson gson = new Gson();
        fullScreen = gson.fromJson(jsonData, FullScreen.class);
        cutDownTime = fullScreen.cutDownTime;
        textSize = fullScreen.textSize;
        textColorType = fullScreen.textColorType;
        // The raw value stays in fullScreen, and only the field holds the value divided by
        // speedFactor, so the saved JSON keeps the unscaled number.
        speed = fullScreen.speed/speedFactor;
        // The value 1001 selects black; any other value gives a white background.
        isBackgroundBlack = fullScreen.background == 1001;
        // The JSON stores mirroring as an int, and only 1 turns it on.
        isTextMirror = fullScreen.isTextMirror == 1;
    }

    @Override
    protected void initView() {
        setStatusBarHeight();
        initPopup();
        initDefaultBackgroundUi();

        detector = new GestureDetector(this, listener);
        // Buttons and content stay hidden until the countdown's onFinish reveals them. INVISIBLE,
        // unlike GONE, keeps the content in layout so its text can be measured.
        btnRoot.setVisibility(View.GONE);
        fullScreenContentRoot.setVisibility(View.INVISIBLE);
        fullScreenContentRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (gestureType == 1) {//如果是滑动，手指抬起时，设置滚动到哪
                        // Worked example: total 3100, pauseDyHeight 800, a 200 px upward drag
                        // gives target 1000 and remaining distance 2100, which resume from the
                        // dragged-to offset.
                        int targetHeight = pauseDyHeight + gestureHeight;
                        int dyHeight = (int) (0.7*screenHeight)+contentTextHeight+200 - targetHeight;
                        fullScreenContentRoot.startScroll(dyHeight, targetHeight, speed);
                    }
                }
                // The ACTION_UP check runs before the detector sees the event. onDown returning
                // true keeps later move and up events coming to this listener.
                return detector.onTouchEvent(event);
            }
        });
        // The countdown overlay takes the background colour, and its digits take the opposite
        // colour.
        if (isBackgroundBlack) {  // true 背景是黑色，false背景是白色
            fullScreenCutDownRoot.setBackgroundResource(R.color.black);
            displayCutDownText.setTextColor(getResources().getColor(R.color.white));
        } else {
            fullScreenCutDownRoot.setBackgroundResource(R.color.white);
            displayCutDownText.setTextColor(getResources().getColor(R.color.black));
        }
        initCutDownTime();
        // The content starts 70% of screenHeight down. The same 0.7 factor appears in every
        // scroll-distance formula, so the two must change together.
        fullScreenContentRoot.setContentTopDistance((int) (0.7*screenHeight));
        displayContent.setTextColor(getResources().getColor(TextColorEnum.getColorByType(textColorType)));//设置文字颜色
        displayContent.setText(getIntent().getStringExtra("content"));
        displayContent.setTextSize(textSize);
        if(isTextMirror) {
            // A negative X scale flips the text horizontally so it reads correctly in a mirror.
            displayContent.setScaleX(-1);
        }else{
            displayContent.setScaleX(1);
        }

        //为了获取文字高度，故此处需要如下
        displayContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (displayContent != null) {
                    Log.e("TAG", "长宽分别为(" + displayContent.getWidth() + "," + displayContent.getHeight() + ")");
                    /**
                     *  textView的高度=layout的高度+上padding+下padding
                     */
                    contentTextHeight = displayContent.getLayout().getHeight() + displayContent.getPaddingTop() + displayContent.getPaddingBottom();
                    Log.e("TAG", "contentHeight=" + contentTextHeight);
                }
            }
        });

        fullScreenContentRoot.setOnScrollCompleteListener(new OnScrollCompleteListener() {
            @Override
            public void onScrollComplete(int scrollY) {
                // A stop short of the full distance (top distance + text height + 200) is a pause,
                // so its offset is kept. Reaching it counts as finished and shows the restart
                // prompt.
                if (scrollY < (int) (0.7*screenHeight)+contentTextHeight+200) {
                    pauseDyHeight = scrollY;
                } else {
                    isScrollFinish = true;
                    isScrollPause = false;//此时底部仅显示重新滚动的按钮，下次点击时，自动再次滚动
                    fullScreenFinishScrollTxt.bringToFront();
                    fullScreenFinishScrollTxt.setVisibility(View.VISIBLE);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a second tap from showing the popup again while it is open.
                if (!settingPopup.isShow()) {
                    settingPopup.show();
                }
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 这里也重走一遍界面绘制流程，
                isScrollFinish = false;
                isScrollPause = false;
                fullScreenImagePlay.setVisibility(View.GONE);
                fullScreenFinishScrollTxt.setVisibility(View.GONE);

                initDefaultBackgroundUi();
                setSettingContent();

                // A count of 0 skips the countdown and shows the content straight away. Otherwise
                // the content stays hidden, and onFinish starts the scroll once the count ends.
                if (cutDownTime != 0) {
                    btnRoot.setVisibility(View.GONE);
                    fullScreenContentRoot.setVisibility(View.INVISIBLE);
                    initCutDownTime();
                } else {
                    startContentScroll();
                }

            }
        });

        fullScreenFinishScrollTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart always begins from offset 0 via startContentScroll, not from
                // pauseDyHeight.
                fullScreenFinishScrollTxt.setVisibility(View.GONE);
                startContentScroll();
                isScrollFinish = false;
            }
        });
    }

    /* * 设置状态栏高度  */
    private void setStatusBarHeight() {
        // The translucent status bar draws over the content, so this spacer is sized to the status
        // bar height to keep the buttons below it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBarRoot.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(this);
        statusBarRoot.setLayoutParams(layoutParams);
    }

    /**
     * Reapplies the current fields to the views in the same way initView does. The refresh button
     * uses it so that settings changed in the popup take effect on the next run.
     */
    private void setSettingContent() {
        fullScreenContentRoot.setContentTopDistance((int) (0.7*screenHeight));  // 滚动控件顶部的距离
        displayContent.setText(getIntent().getStringExtra("content"));  // 内容
        displayContent.setTextColor(getResources().getColor(TextColorEnum.getColorByType(textColorType)));  // 字体颜色
        displayContent.setTextSize(textSize);  // 字体大小
        if(isTextMirror) displayContent.setScaleX(-1); else displayContent.setScaleX(1);  // 是否镜像显示
    }

    /**
     * 实时编辑过程中根据背景颜色变化替换背景色和按钮图标
     */
    private void initDefaultBackgroundUi() {
        // Each icon and text colour is chosen to contrast with the background: white assets on
        // black and black assets on white.
        fullScreenContentRoot.setBackgroundResource(isBackgroundBlack ? R.color.black : R.color.white);
        btnBack.setBackgroundResource(isBackgroundBlack ? R.mipmap.ic_back_white : R.mipmap.ic_back_black);
        btnSetting.setBackgroundResource(isBackgroundBlack ? R.mipmap.ic_setting_white : R.mipmap.ic_setting_black);
        btnRefresh.setBackgroundResource(isBackgroundBlack ? R.mipmap.ic_refresh_white : R.mipmap.ic_refresh_black);
        fullScreenFinishScrollTxt.setTextColor(getResources().getColor(isBackgroundBlack ? R.color.white : R.color.black));
        fullScreenImagePlay.setBackgroundResource(isBackgroundBlack ? R.mipmap.ic_paly_white : R.mipmap.ic_play_black);
    }

    /**
     * Popup设置
     */
    private void initPopup() {
        // The popup is anchored to the button bar with no dim overlay or animation. Its callbacks
        // stop the scroll while it is shown and resume it when it is dismissed.
        settingPopup = (FullScreenSettingPopup) new XPopup.Builder(this)
                .atView(btnRoot)//依附于按钮栏显示
                .hasShadowBg(false)//不显示半透明的背景阴影
                .popupAnimation(PopupAnimation.NoAnimation)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onShow(BasePopupView popupView) {
                        super.onShow(popupView);
                        Log.e("TAG", "onShow");
                        statusBarRoot.setBackgroundResource(R.color.color_background_popup);
                        btnRoot.setBackgroundResource(R.color.color_background_popup);
                        // Both bars turn to the popup colour while it is open, so on a white
                        // background the icons switch to white to stay visible; onDismiss switches
                        // them back.
                        if (!isBackgroundBlack) {
                            btnBack.setBackgroundResource(R.mipmap.ic_back_white);
                            btnSetting.setBackgroundResource(R.mipmap.ic_setting_white);
                            btnRefresh.setBackgroundResource(R.mipmap.ic_refresh_white);
                        }
                        //弹窗显示时停止滚动
                        fullScreenContentRoot.stopScroll();
                        fullScreenImagePlay.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        statusBarRoot.setBackgroundResource(R.color.transparent_white);
                        btnRoot.setBackgroundResource(R.color.transparent_white);
                        if (!isBackgroundBlack) {
                            btnBack.setBackgroundResource(R.mipmap.ic_back_black);
                            btnSetting.setBackgroundResource(R.mipmap.ic_setting_black);
                            btnRefresh.setBackgroundResource(R.mipmap.ic_refresh_black);
                        }
                        //恢复之前的操作，滚动已结束时仍等待重新滚动
                        if (!isScrollFinish)
                            fullScreenContentRoot.startScroll((int) (0.7*screenHeight)+contentTextHeight+200-pauseDyHeight, pauseDyHeight, speed);
                        // The scroll restarted above, so the paused state is cleared and the next
                        // tap pauses again.
                        if(isScrollPause) //如果暂停了，恢复手势后，图标回归正常
                            isScrollPause = false;
                    }
                })
                .asCustom(new FullScreenSettingPopup(this, fullScreen, isLandscape));

        settingPopup.setOnFullScreenPopupChangeListener(new OnFullScreenPopupChangeListener() {

            @Override
            public void onChangeCutDownTime(int cutDownTime) {
                // The new count only applies the next time initCutDownTime runs, which is on
                // refresh.
                FullScreenActivity.this.cutDownTime = cutDownTime;
                fullScreen.cutDownTime = cutDownTime;
                saveSettings();
            }

            @Override
            public void onChangeTextSize(int textSize) {
                // Resizing the text triggers a layout pass, and the global layout listener then
                // updates contentTextHeight.
                FullScreenActivity.this.textSize = textSize;
                displayContent.setTextSize(textSize);
                fullScreen.textSize = textSize;
                saveSettings();
            }

            @Override
            public void onChangeTextColor(int colorType) {
                FullScreenActivity.this.textColorType = colorType;
                displayContent.setTextColor(getResources().getColor(TextColorEnum.getColorByType(colorType)));
                fullScreen.textColorType = textColorType;
                saveSettings();
            }

            @Override
            public void onChangeSpeed(float speed) {
                // The field stores the scaled speed and fullScreen stores the raw value, matching
                // getDefaultSettingValue. Either way the new speed is used when the scroll next
                // starts.
                FullScreenActivity.this.speed = speed/speedFactor;
                fullScreen.speed = speed;
                saveSettings();
            }

            @Override
            public void onChangeSwitchReverseText(boolean reverse) {
                Log.e("TAG", reverse + "");
                FullScreenActivity.this.isTextMirror = reverse;
                if(isTextMirror) displayContent.setScaleX(-1); else displayContent.setScaleX(1);  // 是否镜像显示
                fullScreen.isTextMirror = reverse ? 1 : 0;
                saveSettings();
            }

            @Override
            public void onChangeBackgroundColor(int background) {
                // Only 1001 (black) and 1002 (white) change the views, but any value is still
                // stored and saved.
                if (background == 1001) {
                    isBackgroundBlack = true;
                    initDefaultBackgroundUi();
                    fullScreenCutDownRoot.setBackgroundResource(R.color.black);
                    displayCutDownText.setTextColor(getResources().getColor(R.color.white));
                } else if (background == 1002) {
                    // Button icons are not changed in this branch; onDismiss switches them to the
                    // black set because isBackgroundBlack is now false.
                    isBackgroundBlack = false;
                    fullScreenContentRoot.setBackgroundResource(isBackgroundBlack ? R.color.black : R.color.white);
                    fullScreenCutDownRoot.setBackgroundResource(R.color.white);
                    displayCutDownText.setTextColor(getResources().getColor(R.color.black));
                    fullScreenFinishScrollTxt.setTextColor(getResources().getColor(R.color.black));
                    fullScreenImagePlay.setBackgroundResource(R.mipmap.ic_play_black);
                }
                fullScreen.background = background;
                saveSettings();
            }

            @Override
            public void onCompleteClick() {
            }

            @Override
            public void onRecover() {
                // Removes the saved entry and reloads the asset defaults into fullScreen.
                // saveSettings then writes those defaults back under the same key.
                if (isLandscape) {
                    spUtil.removeObjectForKey("fullSetting_hor");
                    Gson gson = new Gson();
                    fullScreen = gson.fromJson(FileUtils.getAssetsJson("fullScreen_hor.json", FullScreenActivity.this), FullScreen.class);
                } else {
                    spUtil.removeObjectForKey("fullSetting");
                    Gson gson = new Gson();
                    fullScreen = gson.fromJson(FileUtils.getAssetsJson("fullScreen.json", FullScreenActivity.this), FullScreen.class);
                }
                saveSettings();
            }
        });
    }

    /**
     * Uses the same orientation keys that getDefaultSettingValue reads, so saved values are picked
     * up the next time the activity opens.
     */
    private void saveSettings() {
        Gson gson = new Gson();
        String json = gson.toJson(fullScreen);
        if (isLandscape) {
            spUtil.setObject("fullSetting_hor", json);
        } else {
            spUtil.setObject("fullSetting", json);
        }
    }

    /**
     * 开始倒计时，结束后显示内容并开始滚动
     */
    private void initCutDownTime() {
        fullScreenCutDownRoot.setVisibility(View.VISIBLE);
        // The overlay first shows the full count, and onTick then replaces it as time runs down.
        displayCutDownText.setText(String.valueOf(cutDownTime));
        //CountDownTimer在onDestroy中取消
        countDownTimer = new CountDownTimer(cutDownTime*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                displayCutDownText.setText(String.valueOf((int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Hides the overlay, reveals the content and buttons, and starts scrolling from
                // the top. Clearing the reference lets onDestroy skip an already finished timer.
                fullScreenCutDownRoot.setVisibility(View.GONE);
                fullScreenContentRoot.setVisibility(View.VISIBLE);
                btnRoot.setVisibility(View.VISIBLE);
                startContentScroll();
                countDownTimer.cancel();
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {//手势检测类
        // This is the y of the previous scroll event, so each onScroll moves the content by the
        // change since the last event, not since the drag began.
        private int lastY;//上次触摸点的y值

        @Override
        public boolean onDown(MotionEvent e) {
            Log.e("TAG", "触碰了");
            lastY = (int) e.getY();//手指初次点击时
            return true;//返回true，表明后续滑动手势继续有效
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap either restarts a finished scroll or switches between pause and play.
            gestureType = 0;
            if (isScrollFinish) {
                fullScreenFinishScrollTxt.setVisibility(View.GONE);
                startContentScroll();
                isScrollFinish = false;
            }else{
                // Paused: hide the play icon and resume from pauseDyHeight. Playing: stop and show
                // the play icon on top.
                if(isScrollPause){
                    fullScreenImagePlay.setVisibility(View.GONE);
                    fullScreenContentRoot.startScroll((int) (0.7*screenHeight)+contentTextHeight+200-pauseDyHeight, pauseDyHeight, speed);
                }else{
                    fullScreenContentRoot.stopScroll();
                    fullScreenImagePlay.bringToFront();
                    fullScreenImagePlay.setVisibility(View.VISIBLE);
                }
                // The flag flips after the action, so it records the state the tap has just
                // entered.
                isScrollPause = !isScrollPause;
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            gestureType = 1;
            int firstY = (int) e1.getY();//手指初次点击时
            int tempY = (int) e2.getY();//滑动过程中，一直变化
            //向上移动一个Y轴负向值（整体屏幕内容移动），手指向上移动时，屏幕内容跟着向上移动
            //手指向下移动时，屏幕内容跟着向下移动
            fullScreenContentRoot.stopScroll();
            int y = tempY - lastY;
            // Moving the finger down 30 px gives y = 30 and scrollBy(0, -30), so the content moves
            // down with the finger.
            fullScreenContentRoot.scrollBy(0, -y);//滚动
            lastY = tempY;//手指移动后重新赋值，方便下次滑动手指移动时相对计算移动的值
            gestureHeight = firstY - tempY;//保存每次滑动的差值，方便手指抬起时，计算目标位
            //手指向下移动超过0.3*screenHeight+pauseDyHeight+200时，视为滚动结束
            if (gestureHeight < 0 && gestureHeight < -1*( (int) (0.3*screenHeight)+pauseDyHeight+200)) {
                // Setting -1 stops the ACTION_UP handler from restarting the scroll once the drag
                // has ended it.
                gestureType = -1;
                isScrollFinish = true;
                isScrollPause = false;//此时底部仅显示重新滚动的按钮，下次点击时，自动再次滚动
                fullScreenFinishScrollTxt.bringToFront();
                fullScreenFinishScrollTxt.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };
    private void startContentScroll() {
        // Example: screenHeight 2000 and text height 1500 give 1400 + 1500 + 200 = 3100 px,
        // covered starting from offset 0.
        int dyHeight = (int) (0.7*screenHeight)+contentTextHeight+200;
        Log.e("TAG", "0.7*screenHeight==" + (0.7*screenHeight));
        Log.e("TAG", "initView: 移动量：" + dyHeight);//这里得到实质的高度
        fullScreenContentRoot.startScroll(dyHeight, 0, speed);
    }
    @Override
    protected void dataRequest() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling a pending timer keeps onFinish from touching views after the activity is
        // destroyed. The posted MessageEvent tells EventBus subscribers that this screen has
        // exited.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_PROMPT_EXIT);
        EventBus.getDefault().post(messageEvent);
    }
}
