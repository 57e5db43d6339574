/*
 * Converts Android bitmaps to and from JPEG or PNG bytes, Base64 strings and data URLs, and writes
 * images and videos to app files or to the shared MediaStore. The converters run synchronously.
 * The save methods wrap their work in RxJava Observables subscribed on the io scheduler, so
 * nothing runs until a subscriber attaches, and results arrive as onNext then onComplete, or as
 * onError. Gallery saves insert a MediaStore row first and only then stream data into that row's
 * URI. The delete helpers remove rows by exact display name, which is what
 * bitmapSaveFileToGallery's emitted File carries. IMAGE_LENGTH_LIMIT is shared by the size check
 * and the downscaling encoder.
 */
package com.ns.dcjh.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BitmapUtils {

    /**
     * 压缩图片
     *
     * @param bitmap 原Bitmap
     * @param format 输出图片格式
     * @param size   压缩质量
     * @return 输出Bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int size) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Round-trips through an encoded buffer. The result keeps the pixel size but shows the
        // format's loss at quality size (0 to 100; Android ignores quality for PNG). It is null if
        // the encoded bytes cannot be decoded.
        bitmap.compress(format, size, outputStream);
        byte[] bytes = outputStream.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * base64转为bitmap
     *
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data, Context ctx) {
        try {
            // Decodes with Base64.DEFAULT, which tolerates line breaks, so pass only the payload
            // and not a data URL prefix. Malformed Base64 throws and lands in the catch, while
            // valid Base64 that is not an image makes decodeByteArray return null without
            // throwing.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            // Any failure is shown as a toast and reaches the caller only as a null result.
            ToastUtils.info(ctx, "base64转bitmap出错==>" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * bitmap转为base64
     *
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap, Context ctx) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap is routed through the catch, so the caller gets the same toast and
            // null result as for an encoding failure.
            if (bitmap == null) {
                throw new Exception("BitMap为空");
            }
            baos = new ByteArrayOutputStream();
            // JPEG at quality 100 drops any alpha channel. The bytes are read after close, which a
            // ByteArrayOutputStream still allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            baos.close();
            byte[] bitmapBytes = baos.toByteArray();
            // Base64.DEFAULT output contains line breaks; base64ToBitmap decodes it back with the
            // same flag.
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (Exception e) {
            ToastUtils.info(ctx, "bitmap转Base64出错==>" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    // convert from bitmap to byte array
    public static byte[] bitmap2Bytes(Bitmap bm) {
        int ori_width = bm.getWidth();
        int ori_height = bm.getHeight();
        // Size estimates here assume RGB_565, two bytes per pixel, whatever the bitmap's real
        // config; a 4000x3000 image counts as 24,000,000 bytes.
        int ori_size = Util.getBitmapByteSize(ori_width, ori_height, Bitmap.Config.RGB_565);

        //为了减少耗时，这里先根据文件大小设置一下压缩的宽高像素，不符合预要求的话，在循环压缩。
        float scale = 0.9f;
        int n_width = (int) (ori_width * scale);
        int n_height = (int) (ori_height * scale);
        int tempSize = Util.getBitmapByteSize(n_width, n_height, Bitmap.Config.RGB_565);
        // Starts at 90 percent and, while the estimate exceeds IMAGE_LENGTH_LIMIT (6,291,456),
        // lowers scale by 0.1 and applies it to the already reduced size, so the steps compound.
        // For 4000x3000: 0.9 gives 3600x2700 (19,440,000 bytes), 0.8 gives 2880x2160 (12,441,600),
        // and 0.7 gives 2016x1512 (6,096,384), which ends the loop.
        while (tempSize > IMAGE_LENGTH_LIMIT && scale != 0.1) {
            scale -= 0.1f;
            n_width = (int) (n_width * scale);
            n_height = (int) (n_height * scale);
            tempSize = n_width * n_height * 2;
        }
        // Filtering is on, so the downscaled copy is smoothed rather than nearest-neighbour
        // sampled. The input bm is left as it was.
        Bitmap result = Bitmap.createScaledBitmap(bm, n_width, n_height, true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Takes the limit as a percent of the original estimate, raised to at least 90. For the
        // 4000x3000 case, 6,291,456 / 24,000,000 gives 26, so quality becomes 90.
        int quality = (int) ((float) IMAGE_LENGTH_LIMIT / ori_size * 100);
        if (quality < 90) {
            quality = 90;
        }
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // reset empties the buffer, so the returned bytes are only the scaled copy encoded as JPEG
        // at quality 85.
        baos.reset();
        result.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        return baos.toByteArray();
    }


    // convert from byte array to bitmap
    public static Bitmap byte2Bitmap(byte[] image) {
        // Returns null when the bytes are not a decodable image; a null array throws.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }


    /**
     * 得到Bitmap,支持base64,和网络地址
     *
     * @param ctx
     * @param bitString
     * @return
     */
    public static Bitmap getBitmapForUrlOrBase64(Context ctx, String bitString) {
        Bitmap bitmap = null;
        // A string starting with "http" is loaded as a URL, and any other non-null string is
        // treated as a data URL. The string needs at least four characters, since substring(0, 4)
        // throws on shorter input.
        if (bitString != null && bitString.substring(0, 4).equals("http")) {
            try {
                // Glide's get blocks until the image is decoded at its original size, so this
                // method must run off the main thread.
                bitmap = Glide.with(ctx).asBitmap().load(bitString).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {
                ToastUtils.info(ctx, "Glide加载Bitmap出错==>" + e.getMessage());
                e.printStackTrace();
            }
        } else if (bitString != null) {
            // Keeps the text between the first and second comma, e.g.
            // "data:image/jpeg;base64,AAAA" yields "AAAA". Input without a comma throws here.
            String imgStr = bitString.split(",")[1];
            bitmap = BitmapUtils.base64ToBitmap(imgStr, ctx);
        }
        // Null when bitString is null or when loading or decoding fails.
        return bitmap;
    }


    /**
     * 将图片保存为本地jpg文件
     *
     * @param bitmap Bitmap类型的对象图片
     */
    public static Observable<File> bitmapSaveFileToStorage(Bitmap bitmap) {
        // Runs on the io scheduler once subscribed. A subscriber receives one File followed by
        // completion, or an error.
        return Observable.<File>create(emitter -> {
            OutputStream out = null;
            try {
                File file = FileUtils.getFile("image", "jpg");
                out = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Flushes before emitting, so the JPEG bytes have reached the file when onNext
                // delivers it. The stream is closed in finally.
                out.flush();
                emitter.onNext(file);
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
                emitter.onComplete();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Bitmap 图片保存
     *
     * @param context
     * @param bitmap
     * @return
     */
    public static Observable<File> bitmapSaveFileToGallery(Context context, Bitmap bitmap) {
        // Publishes the bitmap as a PNG in shared storage using the pending-item pattern. The row
        // stays hidden while IS_PENDING is 1 and carries a one-day DATE_EXPIRES, so an entry that
        // is never published can be removed by the system.
        return Observable.<File>create(emitter -> {
            Long time = System.currentTimeMillis();
            // The name is a prefix plus the capture time as yyyyMMdd-HHmmss.SSS; millisecond
            // resolution keeps names from two saves in the same second distinct.
            String fileName = String.format("qfyxt_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss.SSS").format(new Date(time)));

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "有好房AJY");
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            // MediaStore date columns are in seconds, hence the division, e.g. 5,250 ms gives 5.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, time / 1000);
            values.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (time + DateUtils.DAY_IN_MILLIS) / 1000);
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            // The row is created before any data is written. Its URI is the target of the stream
            // below and of the later update or delete.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            try {
                // First, write the actual image data
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    // compress returns false instead of throwing when encoding fails, so that is
                    // turned into an IOException to reach the cleanup branch.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("Failed to compress");
                    }
                }

                // Everything went well above, publish it!
                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                values.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
                // Clearing IS_PENDING and DATE_EXPIRES makes the image visible to other apps and
                // stops it from expiring.
                resolver.update(uri, values, null, null);

                // The emitted File holds only the display name, not the location of the saved
                // data; its name is what deleteImageByFileName expects.
                emitter.onNext(new File(fileName));
                emitter.onComplete();
            } catch (IOException e) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null);
                Log.d("Exception", e.toString());
                emitter.onError(e);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Deletes every external image row whose display name equals fileName exactly. The name is
     * bound as a selection argument, so there is no pattern matching. Returns true if at least one
     * row was removed and false when none matched.
     */
    public static boolean deleteImageByFileName(Context ctx, String fileName) {
        ContentResolver contentResolver = ctx.getContentResolver();
        //删除指定文件名的图片
        String[] selectionArgs = new String[]{fileName};
        String where = MediaStore.Images.Media.DISPLAY_NAME + " =? ";
        if (contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs) > 0) {
            return true;
        }
        return false;
    }


    /**
     * 将图片列表逐张保存为本地jpg文件
     *
     * @param bitmapList Bitmap类型的对象图片列表
     */
    public static Observable<File> bitmapSaveFileToStorage(List<Bitmap> bitmapList) {
        // Writes each bitmap to its own JPEG file in list order, emitting each file once it is
        // closed; an empty list just completes. The first failure stops the loop and emits an
        // error, which skips the rest and leaves files already emitted on disk, so a null element
        // ends the batch there.
        return Observable.<File>create(emitter -> {
            OutputStream out = null;
            try {
                for (Bitmap bitmap : bitmapList) {
                    File file = FileUtils.getFile("image", "jpg");
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    // Closing inside the loop finishes each file before the stream variable is
                    // reused for the next bitmap.
                    out.close();
                    emitter.onNext(file);
                }
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 单图片原始文件的大小上限，6M
     */
    public static final int IMAGE_LENGTH_LIMIT = 6 * 1024 * 1024;

    /**
     * 判断当前图片是否需要压缩。
     *
     * @param bm 希望发送的图片
     * @return 如果当前身长小于前定义的最大发送大小，返回false，如果需要压缩返回true。
     */
    public static boolean isNeedCompress(Bitmap bm) {
        //计算bitmap占用的内存空间，单位为byte
        int memory_used = Util.getBitmapByteSize(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
        // The estimate is width*height*2 whatever the real config, e.g. 2000x2000 gives 8,000,000
        // bytes, which is over 6,291,456, so the result is true.
        return memory_used > IMAGE_LENGTH_LIMIT;
    }

    /**
     * 视频保存到系统相册
     *
     * @param context
     * @param filePath
     */
    public static void saveVideoToAlbumAfterQ(Context context, String filePath) {
        // Every exception is printed and swallowed, so the caller cannot tell whether the video
        // was saved.
        try {
            ContentResolver resolver = context.getContentResolver();
            File videoFile = new File(filePath);
            ContentValues values = getVideoContentValues(context, videoFile, System.currentTimeMillis());
            // Overrides the DCIM relative path set by getVideoContentValues, so the row lands
            // under Pictures in the named folder.
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "有好房AJY");
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoFile.getName());

            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // copyFileAfterQ copies data only when both the device and the app's target SDK are at
            // least Q, and it then deletes the source file. Otherwise the row is inserted with no
            // data copied.
            copyFileAfterQ(context, resolver, videoFile ,uri);

            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);

            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same exact display-name delete as deleteImageByFileName, applied to video rows.
     */
    public static boolean deleteVideoByFileName(Context ctx, String fileName) {
        ContentResolver contentResolver = ctx.getContentResolver();
        //删除指定文件名的视频
        String[] selectionArgs = new String[]{fileName};
        String where = MediaStore.Video.Media.DISPLAY_NAME + " =? ";
        if (contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, selectionArgs) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds the base MediaStore row for an MP4 file. DATE_TAKEN is in milliseconds while
     * DATE_ADDED and DATE_MODIFIED are in seconds, following the column units. RELATIVE_PATH is
     * added only on Q and later, where that column exists.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long timeMillis) {
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        }
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis / 1000);
        values.put(MediaStore.Video.Media.DATE_ADDED, timeMillis / 1000);
        // file.length() is 0 for a missing file, so these values must be built before
        // copyFileAfterQ deletes the source.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    /**
     * Does nothing below Q or when the app targets an SDK below Q. Otherwise it streams the file
     * into the MediaStore URI and removes the original, so the source path is gone afterward.
     */
    private static void copyFileAfterQ(Context context, ContentResolver contentResolver, File file, Uri uri) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            try (OutputStream os = contentResolver.openOutputStream(uri)) {
                Files.copy(file.toPath(), os);
            }
            file.delete(); // 旧的文件删除掉
        }
    }

    /**
     * 根据图片的本地路径将图片转为base64
     *
     */
    public static String imagePathToBase64(String imagePath) {
        // Returns a JPEG data URL, re-encoded at quality 100 whatever the source format, in the
        // comma-separated form that getBitmapForUrlOrBase64 splits. Returns null when the file is
        // missing or undecodable, or when any step throws.
        try {
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            // The Base64 part is encoded with DEFAULT, so it contains line breaks.
            return "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
