/*
 * Static helpers that write plain text to the clipboard and read back its first item, going
 * through the application context's ClipboardManager each time.
 */
package com.ns.dcjh.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板读写（JS 桥线程也会调用）
 */
public class ClipboardUtils {
    public static void setText(Context context, String text) {
        getManager(context).setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 剪贴板为空时返回 null
     */
    public static String getText(Context context) {
        ClipData clip = getManager(context).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text, not only plain text.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    private static ClipboardManager getManager(Context context) {
        return (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
