package com.ns.dcjh.bean;

/**
 * 悬浮窗提词器设置（assets/float_window.json 或 SP "floatSetting"）
 */
public class FloatWindow {
    public int cutDownTime;
    public float textSize;
    public int textColorType;
    public float speed;
    public int isTextMirror;
}
