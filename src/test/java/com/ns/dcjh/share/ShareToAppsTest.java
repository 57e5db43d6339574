/*
 * Posts share and authorization actions to the page, first with the target app absent and then
 * after d.install. When absent, the test expects a toast or a failure reply. When present, it
 * takes the intent handed to that app from d.sent, checks its action and extras, and reads the
 * shared content back through the content resolver. DouYin's answers are played back by starting
 * DouYinEntryActivity with JSON extras. The resulting toast text is then checked.
 */
package com.ns.dcjh.share;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.runner.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** Sharing to DouYin, Kuaishou and Xiaohongshu, and DouYin sign-in, with each app absent and present. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareToAppsTest {
    /**
     * Package used both to install DouYin and to match the target of each sent intent.
     */
    private static final String DOUYIN = "com.ss.android.ugc.aweme";
    /**
     * JUnit makes a new instance per test, so every test starts with a freshly launched main
     * screen.
     */
    private final AppDriver d = AppDriver.launchMain();

    private static String img() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // Returns a JSON string literal, quotes included, holding a data URL of a 40×40 PNG, ready
        // to drop into a JSON array.
        return "\"data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP) + "\"";
    }

    /** A video on the local portal stand-in; its URL. */
    private static String video(byte[] bytes) throws Exception {
        // The file is written under AppDriver.DATA at portal/files, the same relative path the
        // returned URL ends with.
        File f = new File(AppDriver.DATA, "portal/files/v.mp4");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        // The relative path is appended directly, so dcjh.portal_url must end with a slash.
        return System.getProperty("dcjh.portal_url") + "files/v.mp4";
    }

    private void post(String action, String params) {
        // params is a bare JSON fragment without braces; user_data {"u":3} is added to every
        // request.
        d.post("{\"action\":\"" + action + "\",\"params\":{" + params + "},\"user_data\":{\"u\":3}}");
    }

    /** The n-th intent handed to another app, once it is there. */
    private Intent sent(int n, String pkg) {
        // n is 1-based. This waits up to 10000 ms for the n-th intent, then checks its target
        // package.
        d.await(() -> d.sent.size() >= n, 10000);
        Intent i = d.sent.get(n - 1);
        assertEquals(pkg, i.getPackage());
        return i;
    }

    private byte[] read(Uri uri) throws Exception {
        // Reading through the content resolver proves the URI in the intent can be opened by
        // another app.
        try (InputStream in = d.app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The DouYin app answers through the app's DouYinEntryActivity. */
    private void douYinAnswers(int type, int error, int subError) {
        // Tests pass type 4 after a share and type 2 after an authorization, with error and
        // sub-error codes choosing the toast.
        d.start("com.ns.dcjh.douyinapi.DouYinEntryActivity",
                "{\"type\":" + type + ",\"error_code\":" + error + ",\"sub_error_code\":" + subError + ",\"auth_code\":\"c1\"}");
    }

    @Test
    public void openDouYinHandsImagesOrTheVideoToDouYin() throws Exception {
        String imgs = "\"tag\":\"好房\",\"use_imgs\":true,\"base64_imgs\":[" + img() + "]";
        post("open_douyin", imgs);
        // Without DouYin installed, no intent is sent and only the toast is shown.
        assertEquals("该手机未检测到安装了抖音短视频App", d.toasts.get(d.toasts.size() - 1));
        d.install(DOUYIN);
        post("open_douyin", imgs);
        Intent i = sent(1, DOUYIN);
        assertEquals("com.bytedance.sdk.open.douyin.SHARE", i.getAction());
        assertEquals(Arrays.asList("好房"), i.getStringArrayListExtra("hashtags"));
        assertEquals(d.app.getPackageName(), i.getStringExtra("caller_package"));
        assertTrue(read(Uri.parse(i.getStringArrayListExtra("image_paths").get(0))).length > 0);
        // Error -1 with sub-error 20013 must produce the cancelled-publish toast.
        douYinAnswers(4, -1, 20013);
        assertEquals("用户手动取消发布", d.toasts.get(d.toasts.size() - 1));

        // A video shares through video_paths instead of image_paths; it is the second intent sent
        // in this test.
        post("open_douyin", "\"tag\":\"t\",\"video\":\"" + video(new byte[]{1, 2, 3}) + "\"");
        i = sent(2, DOUYIN);
        // The shared video must match, byte for byte, the file served by the local portal.
        assertArrayEquals(new byte[]{1, 2, 3}, read(Uri.parse(i.getStringArrayListExtra("video_paths").get(0))));
        douYinAnswers(4, 0, 0);
        assertEquals("分享成功", d.toasts.get(d.toasts.size() - 1));
    }

    @Test
    public void douyinCodeAsksDouYinAndToastsItsAnswer() throws Exception {
        d.install(DOUYIN);
        post("douyin_code", "\"scope\":\"user_info\"");
        Intent i = sent(1, DOUYIN);
        assertEquals("com.bytedance.sdk.open.douyin.AUTHORIZE", i.getAction());
        assertEquals("user_info", i.getStringExtra("scope"));
        douYinAnswers(2, 0, 0);
        assertEquals("授权成功", d.toasts.get(d.toasts.size() - 1));
        // Error -2 on authorization maps to the user-cancelled toast.
        douYinAnswers(2, -2, 0);
        assertEquals("用户手动取消", d.toasts.get(d.toasts.size() - 1));
    }

    @Test
    public void openKuaishouSharesTheImages() throws Exception {
        String imgs = "\"tag\":\"好房\",\"use_imgs\":true,\"base64_imgs\":[" + img() + "," + img() + "]";
        post("open_kuaishou", imgs);
        assertEquals("该手机未检测到安装了快手App", d.toasts.get(d.toasts.size() - 1));
        d.install("com.smile.gifmaker");
        // "x" is not a decodable image, so nothing can be shared and no intent is sent.
        post("open_kuaishou", "\"use_imgs\":true,\"base64_imgs\":[\"x\"]");
        assertEquals("没有可分享的图片", d.toasts.get(d.toasts.size() - 1));
        post("open_kuaishou", imgs);
        Intent i = sent(1, "com.smile.gifmaker");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        // The tag is sent as a hashtag with a leading #.
        assertEquals("#好房", i.getStringExtra(Intent.EXTRA_TEXT));
        // Two images go out as a multiple-item stream; the second URI must be readable too.
        assertTrue(read(i.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(1)).length > 0);
        assertEquals("分享成功", d.toasts.get(d.toasts.size() - 1));
    }

    @Test
    public void openSmallRedBookSharesTheVideoFromTheSpareAddress() throws Exception {
        String url = video(new byte[]{4, 5});
        // video gets an extra "x", so it points to a missing file and only video_nb serves the
        // bytes. The share must fall back to it.
        String params = "\"tag\":\"标题\",\"text\":\"正文\",\"video\":\"" + url + "x\",\"video_nb\":\"" + url + "\"";
        post("open_small_red_book", params);
        JSONObject reply = JSON.parseObject(d.lastReply());
        // When the app is absent, this action answers the page with status false and a message
        // instead of a toast.
        assertEquals(Arrays.asList(false, "该手机未检测到安装了小红书"), Arrays.asList(reply.getBoolean("status"), reply.getString("message")));
        d.install("com.xingin.xhs");
        post("open_small_red_book", params);
        Intent i = sent(1, "com.xingin.xhs");
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "video/*", "标题", "正文"),
                Arrays.asList(i.getAction(), i.getType(), i.getStringExtra(Intent.EXTRA_SUBJECT), i.getStringExtra(Intent.EXTRA_TEXT)));
        assertArrayEquals(new byte[]{4, 5}, read(i.getParcelableExtra(Intent.EXTRA_STREAM)));
        d.await(() -> d.toasts.contains("小红书分享成功"), 5000);
        // With only the broken address, the download fails and the sent count stays at 1.
        post("open_small_red_book", "\"video\":\"" + url + "x\"");
        d.await(() -> d.toasts.contains("下载视频失败"), 10000);
        assertEquals(1, d.sent.size());
    }
}
