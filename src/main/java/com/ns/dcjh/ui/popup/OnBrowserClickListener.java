/*
 * Callback interface with a single method that receives the chosen app's ResolveInfo.
 */
package com.ns.dcjh.ui.popup;

import android.content.pm.ResolveInfo;

/**
 * 浏览器选择弹窗中点击某个应用时回调。
 */
public interface OnBrowserClickListener {
    void onItemClick(ResolveInfo resolveInfo);
}
