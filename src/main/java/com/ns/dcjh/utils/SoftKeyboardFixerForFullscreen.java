/*
 * On every global layout, compares the bottom of the visible frame with the root view height. A
 * shrink of more than a quarter of that height counts as the keyboard, and the content child is
 * resized to the visible bottom. Otherwise the child goes back to match_parent.
 */
package com.ns.dcjh.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 全屏/沉浸式下 adjustResize 不生效：软键盘弹出时把内容高度缩到可见区域，收起时恢复
 */
public class SoftKeyboardFixerForFullscreen {
    private final View content;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new SoftKeyboardFixerForFullscreen(activity);
    }

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        // Skips unchanged values, so the requestLayout below does not retrigger itself.
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeight;
        // Example: a root of 2000 px with a visible bottom of 1200 gives 800, which exceeds 500,
        // so the height becomes 1200.
        params.height = keyboardHeight > fullHeight / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
