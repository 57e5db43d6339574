// Stand-in for EasyFloat's callback types (com.lzf.easyfloat.interfaces), written from the app's
// callers: the float's view hook, the display height, the overlay-permission answer and the
// Kotlin-style callbacks builder (created, dismissed, touched).
package com.lzf.easyfloat.interfaces

import android.content.Context
import android.view.MotionEvent
import android.view.View

interface OnInvokeView {
    fun invoke(view: View)
}

interface OnDisplayHeight {
    fun getDisplayRealHeight(context: Context): Int
}

interface OnPermissionResult {
    fun permissionResult(isOpen: Boolean)
}

class FloatCallbacks {
    class Builder {
        internal var onCreated: ((Boolean, String?, View?) -> Unit)? = null
        internal var onDismiss: (() -> Unit)? = null
        internal var onTouch: ((View, MotionEvent) -> Unit)? = null

        fun createResult(action: (isCreated: Boolean, msg: String?, view: View?) -> Unit) {
            onCreated = action
        }

        fun dismiss(action: () -> Unit) {
            onDismiss = action
        }

        fun touchEvent(action: (view: View, event: MotionEvent) -> Unit) {
            onTouch = action
        }
    }
}
