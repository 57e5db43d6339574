/*
 * Scrolls its vertically stacked children by linear interpolation. startScroll records the start
 * offset, the distance and a duration derived from speed. A main-thread Runnable then re-posts
 * itself every 16 ms and sets scrollY in proportion to the elapsed time until the duration is used
 * up. Children are measured with unbounded height, so the content can be taller than the view.
 * stopScroll, initScrollY and detaching all cancel the pending frame. Only natural completion and
 * stopScroll report the final scrollY to the listener.
 */
package com.ns.dcjh.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自动滚动的竖直容器（提词器）。内容上方留出 setContentTopDistance 的距离，
 * startScroll 按 speed（像素/毫秒）匀速滚动，停止时（到达终点或 stopScroll）回调 onScrollComplete。
 */
public class MyScrollLinearLayout extends LinearLayout {

    private static final int FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnScrollCompleteListener onScrollCompleteListener;
    private boolean scrolling = false;
    private int startY;
    private int dy;
    private long duration;
    private long startTime;
    /**
     * Offset last applied by a frame, by startScroll or by initScrollY; getCurrY returns it.
     */
    private int currY;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            long passed = SystemClock.uptimeMillis() - startTime;
            // The final frame lands exactly on startY + dy, so rounding in earlier frames never
            // leaves the scroll short.
            if (passed >= duration) {
                currY = startY + dy;
                scrollTo(getScrollX(), currY);
                scrolling = false;
                notifyComplete();
                return;
            }
            // Worked example: with dy 1000 and duration 5000 ms, 2500 ms passed gives startY +
            // 500.
            currY = startY + Math.round(dy * (passed / (float) duration));
            scrollTo(getScrollX(), currY);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public MyScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The top gap is padding; the text must stay visible while it scrolls through it.
        setClipToPadding(false);
    }

    /** The children keep their full height, however much taller than this view they are. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int widthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    public void setContentTopDistance(int distance) {
        setPadding(getPaddingLeft(), distance, getPaddingRight(), getPaddingBottom());
    }

    public void setOnScrollCompleteListener(OnScrollCompleteListener listener) {
        this.onScrollCompleteListener = listener;
    }

    /** Scrolls from startY by dy at speed pixels per millisecond. */
    public void startScroll(int dy, int startY, float speed) {
        // Cancels any frame still pending from an earlier scroll, so two loops never run at once.
        handler.removeCallbacks(step);
        this.startY = startY;
        this.dy = dy;
        this.currY = startY;
        // Worked example: dy 3000 at speed 0.5 px/ms gives 6000 ms. A speed of zero or below gives
        // 0, so the first frame jumps to the end and completes.
        this.duration = speed > 0 ? (long) (Math.abs(dy) / speed) : 0;
        this.startTime = SystemClock.uptimeMillis();
        scrolling = true;
        scrollTo(getScrollX(), startY);
        handler.postDelayed(step, FRAME_MS);
    }

    public void stopScroll() {
        // Without this guard, a second stop, or a stop after natural completion, would report
        // completion twice.
        if (!scrolling) {
            return;
        }
        handler.removeCallbacks(step);
        scrolling = false;
        notifyComplete();
    }

    public void initScrollY(int y) {
        // Repositions the content without notifying the listener and cancels any running scroll.
        handler.removeCallbacks(step);
        scrolling = false;
        currY = y;
        scrollTo(getScrollX(), y);
    }

    public int getCurrY() {
        return currY;
    }

    private void notifyComplete() {
        if (onScrollCompleteListener != null) {
            // Reports the view's actual scrollY rather than currY.
            onScrollCompleteListener.onScrollComplete(getScrollY());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(step);
        scrolling = false;
        super.onDetachedFromWindow();
    }
}
