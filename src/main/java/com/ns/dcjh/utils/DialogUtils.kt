package com.ns.dcjh.utils

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog

/**
 * A message with a confirm button. When [cancelable] is false the confirm button stands alone and
 * the dialog cannot be dismissed otherwise. Safe from any thread: the bridge calls it off the main
 * thread, so the dialog is then shown on the main thread.
 */
fun showDialog(
    context: Context,
    message: String,
    cancelable: Boolean = true,
    onConfirm: (DialogInterface, Int) -> Unit
) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        Handler(Looper.getMainLooper()).post { showDialog(context, message, cancelable, onConfirm) }
        return
    }
    val builder = AlertDialog.Builder(context)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton("确定", onConfirm)
    if (cancelable) builder.setNegativeButton("取消", null)
    builder.show()
}
