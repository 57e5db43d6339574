// Replacement for the YXing scanner's bitmap helper (com.yxing.utils, not served): decodes an image
// file subsampled to about the requested size; exact=true scales it to exactly that size.
package com.yxing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap decodeBitmapFromPath(String path, int reqWidth, int reqHeight, boolean exact) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return exact && bitmap != null ? Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true) : bitmap;
    }
}
