/*
 * Drives the page's file chooser and the upload bridge actions through AppDriver. Local UpYun and
 * OSS servers store uploads under AppDriver.DATA. Each upload is checked by reading its bytes back
 * from that storage and comparing them with the source. Replies are collected in d.replies, and
 * next finds one by text after a given index. stub.delay_ms slows the servers so an upload can be
 * cancelled mid-way.
 */
package com.ns.dcjh.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.runner.AppDriver;
import com.ns.dcjh.ui.activity.WebviewX5Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.OssServer;
import stubserver.UpYunServer;

/** The page's file chooser, the UpYun video upload, the OSS image and video uploads and the crash upload at start. */
@RunWith(RobolectricTestRunner.class)
public class PickAndUploadTest {
    private AppDriver d;

    @After
    public void noDelay() {
        // Clears the delay after each test so it cannot slow the next one.
        System.clearProperty("stub.delay_ms");
    }

    private static File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes same-sized files hold the same bytes; each file gets its own
        // temp directory.
        new Random(size).nextBytes(data);
        File f = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static File png(int width, int height) throws Exception {
        // Files are named by width, in a fresh temp directory per call.
        File f = new File(Files.createTempDirectory("pick").toFile(), width + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static List<String> urls(String reply) {
        List<String> urls = new ArrayList<>();
        // Stops at a quote or a backslash, so a URL inside escaped JSON ends before \".
        Matcher m = Pattern.compile("https?://[^\"\\\\]+").matcher(reply);
        while (m.find()) urls.add(m.group());
        return urls;
    }

    private static byte[] onUpYun(String url) throws Exception {
        // Replaces the public domain prefix with the bucket. For example, the domain followed by
        // /a/v.mp4 maps to the bucket followed by /a/v.mp4.
        String path = Constant.UPYUN_BUCKET + url.substring(Constant.UPYUN_FILE_DOMAIN.length());
        return Files.readAllBytes(new UpYunServer(new File(AppDriver.DATA, "upyun")).file(path).toPath());
    }

    private static File onOss(String urlOrKey) {
        // A full URL gives its path without the leading slash; a bare key is prefixed with the
        // bucket and a slash.
        String key = urlOrKey.startsWith("http") ? URI.create(urlOrKey).getPath().substring(1) : Constant.OSS_BUCKET + "/" + urlOrKey;
        return new OssServer(new File(AppDriver.DATA, "oss")).file(key);
    }

    @Test
    public void fileChooserAnswersWithThePickedFiles() throws Exception {
        d = AppDriver.launchMain();
        File a = png(20, 10), b = png(30, 10), video = file("v.mp4", 1000);
        // choose returns a holder whose first slot receives the chooser's answer; it is null when
        // nothing was accepted.
        Uri[][] answer = d.choose("image/*");
        d.tap("permission_allow_button");
        // Comma-separated paths pick several files at once.
        d.result(a + "," + b, "image/png");
        assertEquals(2, answer[0].length);
        answer = d.choose("image/*");
        // Twenty-one images exceed the limit of 20, so the chooser answers null and shows a toast.
        d.result((a + ",").repeat(20) + b, "image/png");
        assertNull(answer[0]);
        assertTrue(ShadowToast.showedToast("最多只能选择20张图片"));
        answer = d.choose("video/*");
        d.result(video.getPath(), "video/mp4");
        assertArrayEquals(Files.readAllBytes(video.toPath()), d.app.getContentResolver().openInputStream(answer[0][0]).readAllBytes());
        // An unsupported type is answered with null at once.
        assertNull(d.choose("application/pdf")[0]);
    }

    @Test
    public void refusedPermissionAnswersTheChooserWithNull() {
        d = AppDriver.launchMain();
        Uri[][] answer = d.choose("video/*");
        d.tap("permission_deny_button");
        assertNull(answer[0]);
    }

    /** Runs the app until a reply after the first `from` ones contains the text. */
    private String next(int from, String text) {
        // Only replies after index from are searched, so older matches are ignored. This waits up
        // to 20000 ms.
        d.await(() -> d.replies.subList(from, d.replies.size()).stream().anyMatch(r -> r.contains(text)), 20000);
        return d.replies.subList(from, d.replies.size()).stream().filter(r -> r.contains(text)).findFirst().get();
    }

    private void videoUpload(String type) {
        d.post("{\"action\":\"video_upload\",\"params\":{\"upload_type\":\"" + type + "\",\"city_key\":\"sz\",\"uid\":7},\"user_data\":{\"n\":1}}");
    }

    @Test
    public void videoUploadFormAndBreakpointThenCancel() throws Exception {
        d = AppDriver.launchMain();
        // 2.5 MB, large enough for the breakpoint mode to report several progress steps.
        File video = file("v.mp4", 2_500_000);
        videoUpload("form");
        d.tap("permission_allow_button");
        d.result(video.getPath(), "video/mp4");
        String done = next(0, "video_url");
        // The reply just before the one with video_url must report 100 percent.
        assertTrue(d.replies.get(d.replies.indexOf(done) - 1).contains("\"progress\":100"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), onUpYun(urls(done).get(0)));

        int before = d.replies.size();
        videoUpload("breakpoint");
        d.result(video.getPath(), "video/mp4");
        done = next(before, "video_url");
        assertTrue(String.join("\n", d.replies.subList(before, d.replies.size())).matches(
                "(?s).*\"progress\":20.*\"progress\":40.*\"progress\":60.*\"progress\":80.*\"progress\":100.*video_url.*"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), onUpYun(urls(done).get(0)));

        // Each server request now takes 400 ms, leaving time to cancel after the first 20 %.
        System.setProperty("stub.delay_ms", "400");
        before = d.replies.size();
        videoUpload("breakpoint");
        d.result(video.getPath(), "video/mp4");
        next(before, "\"progress\":20");
        d.post("{\"action\":\"video_upload_cancel\",\"params\":{},\"user_data\":{}}");
        // Searching from 0 works because no earlier reply holds the cancel message.
        String cancelled = next(0, "用户主动取消上传");
        assertTrue(cancelled.contains("\"action\":\"video_upload_cancel\"") && cancelled.contains("\"status\":false"));
    }

    @Test
    public void cancelledVideoPickAnswersStatusFalse() {
        d = AppDriver.launchMain();
        videoUpload("form");
        d.tap("permission_allow_button");
        // Answers the video GET_CONTENT pick as cancelled.
        shadowOf(d.find(WebviewX5Activity.class)).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
                .addCategory(Intent.CATEGORY_OPENABLE), Activity.RESULT_CANCELED, null);
        String reply = d.awaitReply("取消选择", 5000);
        assertTrue(reply.contains("\"action\":\"video_upload\"") && reply.contains("\"status\":false"));
    }

    @Test
    public void ossUploadOfGivenAndPickedImages() throws Exception {
        d = AppDriver.launchMain();
        File local = png(40, 20);
        byte[] bytes = Files.readAllBytes(local.toPath());
        String base64 = "data:image/png;base64," + android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
        d.post("{\"action\":\"oss_upload\",\"params\":{\"functionName\":\"ossFn\",\"category\":\"image\",\"stationKey\":\"st\","
                + "\"uid\":\"7\",\"files\":[{\"path\":\"" + base64 + "\"},{\"path\":\"" + local + "\"}]}}");
        List<String> given = urls(next(0, "ossFn("));
        assertEquals(2, given.size());
        for (String url : given) assertArrayEquals(bytes, Files.readAllBytes(onOss(url).toPath()));

        File wide = png(300, 150);
        String pick = "{\"action\":\"oss_upload_image\",\"params\":{\"functionName\":\"imgFn\",\"category\":\"image\","
                + "\"stationKey\":\"st\",\"uid\":\"7\",\"max\":2,\"maxWidth\":100}}";
        d.post(pick);
        d.result(wide + "," + local + "," + local, "image/png");
        // Three images exceed max 2, so the callback gets a failure text.
        assertTrue(next(0, "imgFn(").contains("fail:最多只能选择2张图片"));
        int before = d.replies.size();
        d.post(pick);
        d.result(wide + "," + local, "image/png");
        List<String> picked = urls(next(before, "imgFn("));
        Bitmap scaled = BitmapFactory.decodeFile(onOss(picked.get(0)).getPath());
        assertEquals(100, scaled.getWidth());
        // maxWidth 100 scales the 300×150 image down to 100×50, keeping its aspect ratio.
        assertEquals(50, scaled.getHeight());
        // The 40 px wide image is under maxWidth and is uploaded unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(onOss(picked.get(1)).toPath()));
    }

    private void ossVideo() {
        d.post("{\"action\":\"oss_upload_video\",\"params\":{\"functionName\":\"vFn\",\"stationKey\":\"st\",\"uid\":\"7\"}}");
    }

    @Test
    public void ossVideoUploadOneAtATimeAndCancel() throws Exception {
        d = AppDriver.launchMain();
        File video = file("v.mp4", 3_000_000);
        // Each request takes 300 ms, so the upload is still running when the second request
        // arrives.
        System.setProperty("stub.delay_ms", "300");
        ossVideo();
        d.tap("permission_allow_button");
        d.result(video.getPath(), "video/mp4");
        next(0, "returnCover");
        ossVideo();
        // A second request while one runs is refused with a toast.
        assertTrue(ShadowToast.showedToast("视频正在上传中"));
        String done = next(0, "\"status\":\"success\"");
        assertTrue(d.replies.stream().anyMatch(r -> r.contains("\"status\":\"progress\"")));
        String path = done.replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        // Six digits, station key, uid and seventeen digits form the object path.
        assertTrue(path.matches("\\d{6}/st/7/\\d{17}\\.mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(onOss("video/" + path).toPath()));

        int before = d.replies.size();
        ossVideo();
        d.result(video.getPath(), "video/mp4");
        // The object key is taken from the first progress reply of the second upload.
        String key = next(before, "\"status\":\"progress\"").replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        d.post("{\"action\":\"oss_upload_video_cancel\",\"params\":{\"functionName\":\"vFn\"}}");
        assertTrue(next(before, "fail:").contains("cancel"));
        // After cancel, no object is left under that key.
        assertFalse(onOss("video/" + key).exists());
    }

    @Test
    public void crashFileIsUploadedAtStart() throws Exception {
        File crash = file("crash.log", 500);
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The crash file path is saved before launch, so start-up finds it.
        sp.setObject(Constant.SP_KEY_PREVIOUS_CRASH, crash.getPath());
        d = AppDriver.launchMain();
        // The app clears the key once the crash upload is done.
        d.await(() -> "".equals(sp.objectForKey(Constant.SP_KEY_PREVIOUS_CRASH, "")), 10000);
        String path = "/crash/" + CrashHandler.formatDate(new Date(), 22) + "/1.42.4/"
                + sp.objectForKey(Constant.SP_KEY_REGISTRATION_ID, "") + "/crash.xcrash";
        assertArrayEquals(Files.readAllBytes(crash.toPath()), onUpYun(Constant.UPYUN_FILE_DOMAIN + path));
    }
}
