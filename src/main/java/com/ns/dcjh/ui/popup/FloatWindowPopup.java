/*
 * A bottom sheet for adjusting the floating text window's text size, countdown, scroll speed, text
 * color and mirroring, each seeded from the FloatWindow passed in. onCreate looks up the views,
 * sets each control from that object and only then attaches the control's listener. From then on,
 * every user change goes straight to the OnFullScreenPopupChangeListener; the popup never writes
 * these changes back into floatWindow. The restore button swaps floatWindow for defaults read from
 * an asset, resets every control and calls onRecover. The open button calls onCompleteClick. Every
 * callback calls the listener without a null check, so it must be set before the user touches a
 * control.
 */
package com.ns.dcjh.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BottomPopupView;
import com.ns.dcjh.R;
import com.ns.dcjh.bean.FloatWindow;
import com.ns.dcjh.enums.TextColorEnum;
import com.ns.dcjh.utils.DisplayUtil;
import com.ns.dcjh.utils.FileUtils;

import java.text.DecimalFormat;

public class FloatWindowPopup extends BottomPopupView {

    // 字体颜色值取1011-1017
    public static final int TEXT_COLOR_WHITE = 1011;
    /**
     * These color codes are separate from the radio buttons built below, whose ids come from
     * TextColorEnum.
     */
    public static final int TEXT_COLOR_GRAY = 1012;
    public static final int TEXT_COLOR_ORANGE = 1013;
    public static final int TEXT_COLOR_RED = 1014;
    public static final int TEXT_COLOR_BLUE = 1015;
    public static final int TEXT_COLOR_GREEN = 1016;
    public static final int TEXT_COLOR_BLACK = 1017;


    /**
     * Each slider starts at zero, so the text view paired with it shows the value converted back
     * to real units.
     */
    private SeekBar floatWindowTextSizeSb;
    private SeekBar floatWindowCutDownSb;
    private SeekBar floatWindowSpeedSb;
    private RadioGroup textColorRadioGroup;
    private TextView floatWindowBtnOpen;
    private LinearLayout floatWindowRecoverBtn;
    private TextView floatWindowSizeText;
    private TextView floatWindowCutDownText;
    private TextView floatWindowSpeedText;
    private Switch floatWindowReverseSwitch;

    private OnFullScreenPopupChangeListener onFullScreenPopupChangeListener;
    //悬浮状态下的配置文件对象
    private FloatWindow floatWindow;

    /**
     * Keeps the caller's object by reference. The restore action later replaces this field with a
     * new default instance, which leaves the caller's object as it was.
     */
    public FloatWindowPopup(Context context, FloatWindow floatWindow) {
        super(context);
        this.floatWindow = floatWindow;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();

        // Text size maps to slider progress with an offset of 12, so a size of 16 becomes progress
        // 4. The int cast drops any fraction, so 15.7 shows as 15.
        floatWindowTextSizeSb.setProgress((int) floatWindow.textSize - 12);
        floatWindowSizeText.setText((int) floatWindow.textSize + "");
        floatWindowTextSizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This reverses the offset above: progress 0 stands for size 12.
                int textSize = progress + 12;
                floatWindowSizeText.setText(String.valueOf(textSize));
                onFullScreenPopupChangeListener.onChangeTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The countdown needs no conversion: progress equals the stored time, and the label shows
        // that same number.
        floatWindowCutDownSb.setProgress(floatWindow.cutDownTime);
        floatWindowCutDownText.setText(floatWindow.cutDownTime + "");
        floatWindowCutDownSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                floatWindowCutDownText.setText(String.valueOf(progress));
                onFullScreenPopupChangeListener.onChangeCutDownTime(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Speed is kept in tenths, with progress 0 standing for 0.1. A speed of 1.0 gives
        // (int)(10.0) - 1 = 9.
        floatWindowSpeedSb.setProgress((int) (floatWindow.speed * 10) - 1);
        // The first label uses the float's own text form, such as 1.0; later updates go through
        // the one-decimal format below.
        floatWindowSpeedText.setText(floatWindow.speed + "");
        floatWindowSpeedSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 4 gives (4 + 1) / 10 = 0.5, which is shown as 0.5 and passed to the
                // listener as the float itself.
                float tempSpeed = (progress + 1) / 10f;
                DecimalFormat df = new DecimalFormat("##0.0");
                String speed = df.format(tempSpeed);
                floatWindowSpeedText.setText(speed);
                onFullScreenPopupChangeListener.onChangeSpeed(tempSpeed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The group is rebuilt from TextColorEnum, so any buttons already in it are removed first
        // and the choices always match the enum.
        textColorRadioGroup.removeAllViews();
        for (TextColorEnum tce : TextColorEnum.values()) {
            RadioButton radioButton = (RadioButton) View.inflate(getContext(), R.layout.layout_raido_button, null);
            // Each button's view id is the enum's color type, so the group's checked id is itself
            // the color code passed to the listener.
            radioButton.setId(tce.getColorType());
            radioButton.setText(tce.getColorName());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 2), DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 2));
            // The button for the saved color is checked before it is added, and the group takes it
            // as its selection when it joins. If no enum entry matches, no button starts checked.
            if (tce.getColorType() == floatWindow.textColorType) {
                radioButton.setChecked(true);
            }
            textColorRadioGroup.addView(radioButton, params);
        }
        // This listener is attached only after the buttons are built, so setting the first
        // selection reports nothing.
        textColorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onFullScreenPopupChangeListener.onChangeTextColor(group.getCheckedRadioButtonId());
            }
        });

        // Mirroring is stored as an int flag: only 1 turns the switch on, and any other value
        // leaves it off. The switch listener is not attached yet, so this reports nothing.
        if (floatWindow.isTextMirror == 1) {
            floatWindowReverseSwitch.setChecked(true);
        } else {
            floatWindowReverseSwitch.setChecked(false);
        }


        floatWindowReverseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onFullScreenPopupChangeListener.onChangeSwitchReverseText(isChecked);
            }
        });
        floatWindowRecoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults are parsed with Gson from the bundled float_window.json asset and
                // replace floatWindow outright.
                floatWindow = new Gson().fromJson(FileUtils.getAssetsJson("float_window.json", getContext()), FloatWindow.class);
                // The slider listeners are already attached here. Moving a slider to a different
                // default value therefore reports it through the matching change callback before
                // onRecover runs.
                floatWindowTextSizeSb.setProgress((int) floatWindow.textSize - 12);
                floatWindowSizeText.setText((int) floatWindow.textSize + "");
                floatWindowCutDownSb.setProgress(floatWindow.cutDownTime);
                floatWindowCutDownText.setText(floatWindow.cutDownTime + "");
                floatWindowSpeedSb.setProgress((int) (floatWindow.speed * 10) - 1);
                floatWindowSpeedText.setText(floatWindow.speed + "");
                if (floatWindow.isTextMirror == 1) {
                    floatWindowReverseSwitch.setChecked(true);
                } else {
                    floatWindowReverseSwitch.setChecked(false);
                }

                // The group's listener is attached by now, so adding the checked default button
                // can also report that color through onChangeTextColor.
                textColorRadioGroup.removeAllViews();
                for (TextColorEnum tce : TextColorEnum.values()) {
                    RadioButton radioButton = (RadioButton) View.inflate(getContext(), R.layout.layout_raido_button, null);
                    radioButton.setId(tce.getColorType());
                    radioButton.setText(tce.getColorName());
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 2), DisplayUtil.dip2px(getContext(), 6), DisplayUtil.dip2px(getContext(), 2));
                    if (tce.getColorType() == floatWindow.textColorType) {
                        radioButton.setChecked(true);
                    }
                    textColorRadioGroup.addView(radioButton, params);
                }

                // onRecover is called last, after every control shows the defaults.
                onFullScreenPopupChangeListener.onRecover();
            }
        });

        floatWindowBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only signals completion; the popup does not dismiss itself here.
                onFullScreenPopupChangeListener.onCompleteClick();
            }
        });



    }

    /**
     * Looks up every control in the layout given by getImplLayoutId. onCreate calls it before
     * touching any of these fields, since they stay null until it runs.
     */
    private void initView() {
        floatWindowTextSizeSb = findViewById(R.id.floatWindowTextSizeSb);
        floatWindowSizeText = findViewById(R.id.floatWindowSizeText);
        floatWindowCutDownSb = findViewById(R.id.floatWindowCutDownSb);
        floatWindowCutDownText = findViewById(R.id.floatWindowCutDownText);
        floatWindowSpeedSb = findViewById(R.id.floatWindowSpeedSb);
        floatWindowSpeedText = findViewById(R.id.floatWindowSpeedText);
        textColorRadioGroup = findViewById(R.id.floatWindowSettingTextColorRg);
        floatWindowReverseSwitch = findViewById(R.id.floatWindowReverseSwitch);
        floatWindowBtnOpen = findViewById(R.id.floatWindowBtnOpen);
        floatWindowRecoverBtn = findViewById(R.id.floatWindowRecoverBtn);
    }

    public void setOnFullScreenPopupChangeListener(OnFullScreenPopupChangeListener onFullScreenPopupChangeListener) {
        this.onFullScreenPopupChangeListener = onFullScreenPopupChangeListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_float_window_setting;
    }
}
