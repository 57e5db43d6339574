package com.ns.dcjh.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.PartShadowPopupView;
import com.ns.dcjh.R;
import com.ns.dcjh.bean.FullScreen;
import com.ns.dcjh.enums.TextColorEnum;
import com.ns.dcjh.utils.DisplayUtil;
import com.ns.dcjh.utils.FileUtils;

import java.text.DecimalFormat;

/**
 * 全屏提词器设置面板，依附于按钮栏显示：字体大小、倒计时、速度、字体颜色、镜像、黑/白背景、恢复默认。
 * 每项改动发生时即回调监听。
 */
public class FullScreenSettingPopup extends PartShadowPopupView {

    private static final int BACKGROUND_BLACK = 1001;
    private static final int BACKGROUND_WHITE = 1002;

    private SeekBar textSizeSb;
    private TextView textSizeText;
    private SeekBar cutDownSb;
    private TextView cutDownText;
    private SeekBar speedSb;
    private TextView speedText;
    private RadioGroup textColorRg;
    private RadioGroup backgroundRg;
    private Switch reverseSwitch;

    private OnFullScreenPopupChangeListener onFullScreenPopupChangeListener;
    private final FullScreen fullScreen;
    private final boolean isLandscape;

    public FullScreenSettingPopup(Context context, FullScreen fullScreen, boolean isLandscape) {
        super(context);
        this.fullScreen = fullScreen;
        this.isLandscape = isLandscape;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_full_screen_setting;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        textSizeSb = findViewById(R.id.fullScreenTextSizeSb);
        textSizeText = findViewById(R.id.fullScreenTextSizeText);
        cutDownSb = findViewById(R.id.fullScreenCutDownSb);
        cutDownText = findViewById(R.id.fullScreenCutDownText);
        speedSb = findViewById(R.id.fullScreenSpeedSb);
        speedText = findViewById(R.id.fullScreenSpeedText);
        textColorRg = findViewById(R.id.fullScreenTextColorRg);
        backgroundRg = findViewById(R.id.fullScreenBackgroundRg);
        reverseSwitch = findViewById(R.id.fullScreenReverseSwitch);

        // 颜色按钮按 TextColorEnum 生成，按钮 id 即颜色类型
        for (TextColorEnum tce : TextColorEnum.values()) {
            RadioButton button = (RadioButton) View.inflate(getContext(), R.layout.layout_raido_button, null);
            button.setId(tce.getColorType());
            button.setText(tce.getColorName());
            button.setTextColor(Color.WHITE);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 2), DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 2));
            textColorRg.addView(button, params);
        }
        // 先填入当前值，再挂监听，填值不触发回调
        showValues(fullScreen);

        textSizeSb.setOnSeekBarChangeListener(new SeekBarChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSizeText.setText(String.valueOf(progress + 12));
                onFullScreenPopupChangeListener.onChangeTextSize(progress + 12);
            }
        });
        cutDownSb.setOnSeekBarChangeListener(new SeekBarChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cutDownText.setText(String.valueOf(progress));
                onFullScreenPopupChangeListener.onChangeCutDownTime(progress);
            }
        });
        speedSb.setOnSeekBarChangeListener(new SeekBarChange() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float speed = (progress + 1) / 10f;
                speedText.setText(new DecimalFormat("##0.0").format(speed));
                onFullScreenPopupChangeListener.onChangeSpeed(speed);
            }
        });
        textColorRg.setOnCheckedChangeListener((group, checkedId) -> onFullScreenPopupChangeListener.onChangeTextColor(checkedId));
        backgroundRg.setOnCheckedChangeListener((group, checkedId) ->
                onFullScreenPopupChangeListener.onChangeBackgroundColor(checkedId == R.id.fullScreenBgBlack ? BACKGROUND_BLACK : BACKGROUND_WHITE));
        reverseSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) ->
                onFullScreenPopupChangeListener.onChangeSwitchReverseText(isChecked));

        // 恢复默认：读取当前方向的默认配置写回各控件，变化的项经监听生效，再通知恢复
        findViewById(R.id.fullScreenRecoverBtn).setOnClickListener(v -> {
            FullScreen defaults = new Gson().fromJson(FileUtils.getAssetsJson(isLandscape ? "fullScreen_hor.json" : "fullScreen.json", getContext()), FullScreen.class);
            showValues(defaults);
            onFullScreenPopupChangeListener.onRecover();
        });
        findViewById(R.id.fullScreenBtnComplete).setOnClickListener(v -> {
            dismiss();
            onFullScreenPopupChangeListener.onCompleteClick();
        });
    }

    private void showValues(FullScreen values) {
        textSizeSb.setProgress((int) values.textSize - 12);
        textSizeText.setText(String.valueOf((int) values.textSize));
        cutDownSb.setProgress(values.cutDownTime);
        cutDownText.setText(String.valueOf(values.cutDownTime));
        speedSb.setProgress(Math.round(values.speed * 10) - 1);
        speedText.setText(new DecimalFormat("##0.0").format(values.speed));
        textColorRg.check(values.textColorType);
        backgroundRg.check(values.background == BACKGROUND_BLACK ? R.id.fullScreenBgBlack : R.id.fullScreenBgWhite);
        reverseSwitch.setChecked(values.isTextMirror == 1);
    }

    public void setOnFullScreenPopupChangeListener(OnFullScreenPopupChangeListener onFullScreenPopupChangeListener) {
        this.onFullScreenPopupChangeListener = onFullScreenPopupChangeListener;
    }

    private abstract static class SeekBarChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
