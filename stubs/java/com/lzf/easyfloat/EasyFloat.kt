// Stand-in for EasyFloat (com.lzf.easyfloat), written from the app's callers: a floating window
// inflated from a layout and added through the WindowManager as an application overlay, dragged
// with the finger (unless dragging is switched off), found again by its tag and dismissed by it.
package com.lzf.easyfloat

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.FloatCallbacks
import com.lzf.easyfloat.interfaces.OnDisplayHeight
import com.lzf.easyfloat.interfaces.OnInvokeView

class EasyFloat {

    class Builder(private val context: Context) {
        private var layoutId = 0
        private var invokeView: OnInvokeView? = null
        private var immersionStatusBar = false
        private var dragEnable = true
        private var tag: String? = null
        private var x = 0
        private var y = 0
        private var displayHeight: OnDisplayHeight? = null
        private var callbacks = FloatCallbacks.Builder()

        fun setLayout(layoutId: Int, invokeView: OnInvokeView?) = apply { this.layoutId = layoutId; this.invokeView = invokeView }

        /** ALL_TIME, the only pattern: the float is a system overlay. */
        fun setShowPattern(showPattern: ShowPattern) = this

        fun setImmersionStatusBar(immersionStatusBar: Boolean) = apply { this.immersionStatusBar = immersionStatusBar }

        fun setDragEnable(dragEnable: Boolean) = apply { this.dragEnable = dragEnable }

        fun setTag(tag: String?) = apply { this.tag = tag }

        fun setLocation(x: Int, y: Int) = apply { this.x = x; this.y = y }

        /** The float appears and goes without animation. */
        fun setAnimator(animator: Any?) = this

        fun setDisplayHeight(displayHeight: OnDisplayHeight) = apply { this.displayHeight = displayHeight }

        fun registerCallback(builder: FloatCallbacks.Builder.() -> Unit) = apply { callbacks = FloatCallbacks.Builder().apply(builder) }

        /**
         * This stub neither checks nor requests the overlay permission. Without that permission,
         * addView throws and createResult gets false with the exception text, whereas EasyFloat
         * asks for the permission first when the show pattern needs it.
         */
        fun show() {
            if (floats.containsKey(tag)) {
                callbacks.onCreated?.invoke(false, "Tag exists", null)
                return
            }
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val params = WindowManager.LayoutParams().apply {
                type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
                format = PixelFormat.RGBA_8888
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        if (immersionStatusBar) WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS else 0
                gravity = Gravity.START or Gravity.TOP
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                x = this@Builder.x
                y = this@Builder.y
            }
            val float = FloatView(context, wm, params, dragEnable, displayHeight, callbacks)
            LayoutInflater.from(context).inflate(layoutId, float, true)
            invokeView?.invoke(float)
            try {
                wm.addView(float, params)
            } catch (e: Exception) {
                callbacks.onCreated?.invoke(false, e.toString(), null)
                return
            }
            floats[tag] = float
            callbacks.onCreated?.invoke(true, null, float)
        }
    }

    /** The float's root: moves its window by the finger once a move passes the touch slop. */
    private class FloatView(
        context: Context, val wm: WindowManager, val params: WindowManager.LayoutParams,
        var dragEnable: Boolean, val displayHeight: OnDisplayHeight?, val callbacks: FloatCallbacks.Builder
    ) : FrameLayout(context) {
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var lastX = 0f
        private var lastY = 0f
        private var dragging = false

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            callbacks.onTouch?.invoke(this, event)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> { lastX = event.rawX; lastY = event.rawY; dragging = false }
                MotionEvent.ACTION_MOVE -> if (dragEnable) {
                    val dx = event.rawX - lastX
                    val dy = event.rawY - lastY
                    if (!dragging && dx * dx + dy * dy > slop * slop) {
                        dragging = true
                        val cancel = MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL }
                        super.dispatchTouchEvent(cancel)
                        cancel.recycle()
                    }
                    if (dragging) {
                        val maxY = (displayHeight?.getDisplayRealHeight(context) ?: resources.displayMetrics.heightPixels) - height
                        params.x = (params.x + dx.toInt()).coerceIn(0, maxOf(0, resources.displayMetrics.widthPixels - width))
                        params.y = (params.y + dy.toInt()).coerceIn(0, maxOf(0, maxY))
                        wm.updateViewLayout(this, params)
                        lastX = event.rawX
                        lastY = event.rawY
                        return true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) { dragging = false; return true }
            }
            super.dispatchTouchEvent(event)
            return true
        }
    }

    companion object {
        private val floats = HashMap<String?, FloatView>()

        @JvmStatic
        fun with(context: Context) = Builder(context)

        @JvmStatic
        fun dismiss(tag: String?) {
            val float = floats.remove(tag) ?: return
            float.wm.removeView(float)
            float.callbacks.onDismiss?.invoke()
        }

        @JvmStatic
        fun dragEnable(dragEnable: Boolean, tag: String?) {
            floats[tag]?.dragEnable = dragEnable
        }
    }
}
