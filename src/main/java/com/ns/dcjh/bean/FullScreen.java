package com.ns.dcjh.bean;

/**
 * 全屏提词器设置（assets/fullScreen.json、fullScreen_hor.json 或 SP "fullSetting"、"fullSetting_hor"）
 * background：1001 黑底，1002 白底
 */
public class FullScreen {
    public int cutDownTime;
    public float textSize;
    public int textColorType;
    public float speed;
    public int background;
    public int isTextMirror;
}
