/*
 * Opens the system content picker for images or a video, then hands the picked uris either to a
 * WebView file-chooser callback or, after copying the files into app storage on a worker thread,
 * to an image or video callback with details. Every request goes through pick, which builds an
 * ACTION_GET_CONTENT intent, and launch, which registers a one-time registry entry on the UI
 * thread. checkImageEnable uses the same launch path to request media read permissions. The
 * context passed to these methods must be a ComponentActivity, because launch casts it.
 */
package com.ns.dcjh.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.listener.OnImagePickCallback;
import com.ns.dcjh.listener.OnVideoPickCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过系统选择器选图片/视频：回答网页的文件选择框（ValueCallback），或把选中的文件复制到应用文件夹后交给回调
 */
public class WebviewPickerUtils {
    /**
     * Gives every request a fresh registry key, such as picker_1 and then picker_2, so requests
     * that overlap do not collide.
     */
    private static final AtomicInteger KEY_SEQ = new AtomicInteger();

    private final Context context;
    /**
     * This is null with the one-argument constructor. openImagePicker and openVideoPicker call it
     * without a check, so they need the two-argument constructor.
     */
    private final ValueCallback<Uri[]> valueCallback;

    public interface AllowImageTodo {
        void toDo();
    }

    public WebviewPickerUtils(Context context) {
        this(context, null);
    }

    public WebviewPickerUtils(Context context, ValueCallback<Uri[]> valueCallback) {
        this.context = context;
        this.valueCallback = valueCallback;
    }

    /**
     * 申请读取图片/视频的权限（按系统版本），同意后执行 todo；拒绝时提示并以 null 回答网页的 callback
     */
    public static void checkImageEnable(Context ctx, ValueCallback<Uri[]> callback, AllowImageTodo todo) {
        // Android 13 (TIRAMISU) and later split media access into image and video permissions;
        // earlier versions use the single storage permission.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        launch(ctx, new ActivityResultContracts.RequestMultiplePermissions(), permissions, result -> {
            // Access counts as granted only when every requested permission came back true; an
            // empty map counts as refused.
            if (!result.isEmpty() && !result.containsValue(false)) {
                todo.toDo();
            } else {
                ToastUtils.info(ctx, "请开启存储权限");
                if (callback != null) callback.onReceiveValue(null);
            }
        });
    }

    public void openImagePicker(Activity activity, int max) {
        pick(activity, "image/*", true, (uris, data) -> {
            // Both a cancel and an over-limit pick answer null. For example, with max 9 and 10
            // images picked, tooMany shows a toast and the page receives nothing.
            if (uris.isEmpty() || tooMany(uris, max) != null) {
                valueCallback.onReceiveValue(null);
            } else {
                valueCallback.onReceiveValue(uris.toArray(new Uri[0]));
            }
        });
    }

    public void openVideoPicker(Activity activity) {
        pick(activity, "video/*", false, (uris, data) ->
                valueCallback.onReceiveValue(uris.isEmpty() ? null : new Uri[]{uris.get(0)}));
    }

    public void openImagePickerWithoutValueCallback(Context ctx, int max, OnImagePickCallback callback) {
        pick(ctx, "image/*", true, (uris, data) -> {
            String error = uris.isEmpty() ? "取消选择" : tooMany(uris, max);
            if (error != null) {
                callback.onPickFailCallback(error);
                return;
            }
            // Copying and reading image bounds touch the disk, so they run on a new thread; the
            // callback therefore runs on that thread, not the UI thread.
            new Thread(() -> {
                try {
                    List<JSONObject> list = new ArrayList<>();
                    for (Uri uri : uris) {
                        String mimeType = mimeType(uri, null, "image/jpeg");
                        File file = copy(uri, "image", mimeType);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode reads the width and height without building the
                        // bitmap. If the file cannot be decoded, outWidth and outHeight are -1.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        JSONObject image = new JSONObject();
                        image.put("path", file.getAbsolutePath());
                        image.put("mimeType", mimeType);
                        image.put("width", options.outWidth);
                        image.put("height", options.outHeight);
                        image.put("size", file.length());
                        list.add(image);
                    }
                    callback.onPickImage(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onPickFailCallback("读取图片失败");
                }
            }).start();
        });
    }

    /**
     * 选一个视频，复制到应用文件夹，并取一帧作封面；取不到帧时封面路径为空串
     */
    public void openVideoPickerNew(Context ctx, OnVideoPickCallback callback) {
        pick(ctx, "video/*", false, (uris, data) -> {
            if (uris.isEmpty()) {
                callback.onPickFailCallback("取消选择");
                return;
            }
            new Thread(() -> {
                try {
                    // The type carried in the result intent, when set, wins over the content
                    // resolver's answer.
                    String mimeType = mimeType(uris.get(0), data.getType(), "video/mp4");
                    File file = copy(uris.get(0), "video", mimeType);
                    // cover returns an empty string instead of throwing, so the video is still
                    // delivered when no frame can be read.
                    callback.onPickCallback(file, mimeType, cover(file));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onPickFailCallback("读取视频失败");
                }
            }).start();
        });
    }

    /**
     * Returns null when the count is within the limit; otherwise it shows the message as a toast
     * and returns it. A max of 0 or less rejects any non-empty pick.
     */
    private String tooMany(List<Uri> uris, int max) {
        if (uris.size() <= max) return null;
        String message = "最多只能选择" + max + "张图片";
        ToastUtils.info(context, message);
        return message;
    }

    private interface OnPicked {
        void onPicked(List<Uri> uris, Intent data);
    }

    /**
     * A multi-select result arrives as ClipData and a single pick arrives through getData; a
     * cancel or non-OK result gives an empty list. onPicked always receives a non-null Intent, so
     * callers can call getType on it without checking.
     */
    private static void pick(Context ctx, String type, boolean multiple, OnPicked onPicked) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(type)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        launch(ctx, new ActivityResultContracts.StartActivityForResult(), intent, (ActivityResult result) -> {
            List<Uri> uris = new ArrayList<>();
            Intent data = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            onPicked.onPicked(uris, data == null ? new Intent() : data);
        });
    }

    /**
     * 在主线程上用页面的 ActivityResultRegistry 发起一次请求，回答后注销
     */
    private static <I, O> void launch(Context ctx, ActivityResultContract<I, O> contract, I input, ActivityResultCallback<O> callback) {
        ComponentActivity activity = (ComponentActivity) ctx;
        activity.runOnUiThread(() -> {
            // The holder list lets the result lambda reach the launcher that register returns,
            // because the launcher does not exist yet when the lambda is created.
            List<ActivityResultLauncher<I>> holder = new ArrayList<>();
            holder.add(activity.getActivityResultRegistry().register("picker_" + KEY_SEQ.incrementAndGet(), contract, result -> {
                // This register overload is not tied to a lifecycle, so the entry stays in the
                // registry until it is unregistered here, once per request.
                holder.get(0).unregister();
                callback.onActivityResult(result);
            }));
            holder.get(0).launch(input);
        });
    }

    /**
     * The type is resolved in this order: the given type, then the resolver's type, then a guess
     * from the uri's file extension, then the fallback. A content uri with no resolver type and no
     * extension ends with the fallback, for example image/jpeg.
     */
    private String mimeType(Uri uri, String given, String fallback) {
        String type = given != null ? given : context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type != null ? type : fallback;
    }

    private File copy(Uri uri, String kind, String mimeType) throws IOException {
        // The subtype, such as png from image/png, is passed with kind to FileUtils.getFile, which
        // supplies the destination file.
        File file = FileUtils.getFile(kind, mimeType.split("/")[1]);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        }
        return file;
    }

    /**
     * Takes a frame chosen by getFrameAtTime with no time given, writes it as a JPEG at quality 90
     * into a new image file, and returns that file's path. A null frame or any exception gives an
     * empty string.
     */
    private static String cover(File video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) return "";
            File image = FileUtils.getFile("image", "jpg");
            try (OutputStream out = new FileOutputStream(image)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return image.getAbsolutePath();
        } catch (Exception e) {
            return "";
        } finally {
            // An error while releasing is ignored, so it cannot replace the value already chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
