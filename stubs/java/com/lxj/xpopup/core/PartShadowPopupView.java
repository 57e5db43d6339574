// Stand-in for XPopup's PartShadowPopupView (com.lxj.xpopup.core): the content is shown full width
// next to the builder's atView anchor, just below it, or just above it when the anchor sits in the
// lower half of the window.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void placeContent(FrameLayout.LayoutParams params, int windowHeight) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (atView == null) return;
        int[] loc = new int[2];
        atView.getLocationInWindow(loc);
        if (loc[1] + atView.getHeight() / 2 <= windowHeight / 2) {
            params.gravity = Gravity.TOP;
            params.topMargin = loc[1] + atView.getHeight();
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = windowHeight - loc[1];
        }
    }
}
