/*
 * Declares one callback per setting (text colour, text size, reversed text, countdown, speed,
 * background) plus completion and restore callbacks.
 */
package com.ns.dcjh.ui.popup;

/**
 * 提词器设置弹框（FloatWindowPopup、FullScreenSettingPopup）的改动回调，每项改动发生时即回调。
 */
public interface OnFullScreenPopupChangeListener {
    void onChangeTextColor(int colorType);

    void onChangeTextSize(int size);

    void onChangeSwitchReverseText(boolean isCheck);

    void onChangeCutDownTime(int cutDownTime);

    /** 设置中的原始速度值（使用方自行除以速度系数） */
    void onChangeSpeed(float speed);

    /** 1001 黑色背景，1002 白色背景 */
    void onChangeBackgroundColor(int background);

    void onCompleteClick();

    void onRecover();
}
