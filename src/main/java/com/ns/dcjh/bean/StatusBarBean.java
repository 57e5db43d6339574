package com.ns.dcjh.bean;

/**
 * 状态栏高度（dp）
 */
public class StatusBarBean {
    private int height;

    public StatusBarBean(int height) {
        this.height = height;
    }
}
