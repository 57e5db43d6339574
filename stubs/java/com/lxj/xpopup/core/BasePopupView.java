// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), written from the app's callers.
// show() lays this view over the whole activity window (its decor view); the first show inflates
// getImplLayoutId() into it and then calls onCreate(). With a shadow background the rest of the
// window is dimmed; a tap outside the content dismisses the popup.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.SimpleCallback;

public abstract class BasePopupView extends FrameLayout {
    private boolean hasShadowBg = true;
    protected View atView;
    private SimpleCallback callback;
    private View content;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    /** Places the content inside the full-window popup; by default as its layout asks. */
    protected void placeContent(FrameLayout.LayoutParams params, int windowHeight) {
    }

    public void setOptions(boolean hasShadowBg, View atView, SimpleCallback callback) {
        this.hasShadowBg = hasShadowBg;
        this.atView = atView;
        this.callback = callback;
    }

    public BasePopupView show() {
        if (isShow()) return this;
        if (content == null) {
            content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            content.setClickable(true); // taps on the content stay there
            addView(content);
            setOnClickListener(v -> dismiss());
            onCreate();
        }
        setBackgroundColor(hasShadowBg ? 0x80000000 : 0);
        ViewGroup decor = (ViewGroup) activity().getWindow().getDecorView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        placeContent(params, decor.getHeight());
        content.setLayoutParams(params);
        decor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) callback.onShow(this);
        return this;
    }

    public boolean isShow() {
        return getParent() != null;
    }

    public void dismiss() {
        if (!isShow()) return;
        ((ViewGroup) getParent()).removeView(this);
        if (callback != null) callback.onDismiss(this);
    }

    private Activity activity() {
        Context c = getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
