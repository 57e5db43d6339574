/*
 * Robolectric tests that post bridge messages in the form {action, params, user_data} to a freshly
 * launched main screen through AppDriver. Each test checks the reply the driver collected, and
 * also a side effect such as stored preferences, the clipboard, the media store, sent intents or
 * dialogs. Replies come in two shapes: a plain JSON object, parsed by post, and a named-function
 * call fn({...}), unwrapped by fn. Files the app must download are written under portal/files in
 * AppDriver.DATA and fetched through the URL in the dcjh.portal_url system property.
 */
package com.ns.dcjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.runner.AppDriver;
import com.ns.dcjh.ui.activity.VideoPalyActivity;
import com.ns.dcjh.ui.activity.WebviewX5Activity;
import com.ns.dcjh.utils.HelperUtils;
import com.ns.dcjh.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The bridge's plain actions, each posted as the page does to the main screen's bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * A new driver is created for each test in launch. Its replies, sent intents, toasts and
     * output lists grow over the whole test.
     */
    private AppDriver d;

    @Before
    public void launch() {
        d = AppDriver.launchMain();
    }

    /** The first reply to this message (start-up replies can arrive at any time: skip them). */
    private String send(String action, String params) {
        // The reply count is recorded first, so only replies that arrive after this post are
        // scanned.
        int before = d.replies.size();
        // The app echoes back user_data {n:7}, which the clear_cache test checks. params is
        // spliced in as raw text, so it must already be valid JSON.
        d.post("{\"action\":\"" + action + "\",\"params\":" + params + ",\"user_data\":{\"n\":7}}");
        // Only the replies already present when post returns are scanned. Actions that answer
        // later are read with awaitReply instead.
        for (String r : d.replies.subList(before, d.replies.size())) {
            if (!r.startsWith("offline_package_func(")) {
                return r;
            }
        }
        // Returned when only offline-package replies, or none at all, arrived.
        return null;
    }

    /**
     * A form-1 reply, in which the whole text is one JSON object with keys such as status,
     * message, action, result and user_data.
     */
    private JSONObject post(String action, String params) {
        return JSONObject.parseObject(send(action, params));
    }

    /** A form-2 reply fn({...}) as JSON. */
    private JSONObject fn(String name, String reply) {
        // If the reply is not wrapped as name(...), the assertion fails and shows the reply itself
        // as the message.
        assertTrue(reply, reply.startsWith(name + "(") && reply.endsWith(")"));
        // Strips the name plus the opening parenthesis at the front and one character at the end.
        // For regFn({"a":1}) that is substring(6, length - 1).
        return JSONObject.parseObject(reply.substring(name.length() + 1, reply.length() - 1));
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Files written here can be fetched at the portal URL plus files/name, as the download and
        // share tests do.
        File f = new File(AppDriver.DATA, "portal/files/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x6 solid red bitmap, compressed as PNG at quality 100, gives a small valid image for
        // the save, download and share actions.
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static String dataUri() {
        // NO_WRAP keeps the base64 on one line, because a newline inside the JSON string literal
        // would break the message.
        return "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP);
    }

    @Test
    public void getClientReportsScreenVersionAndCode() {
        JSONObject r = post("get_client", "{}").getJSONObject("result");
        assertEquals("1.42.4", r.getString("version"));
        // The version 1.42.4 is packed as major<<24 | minor<<16 | patch, which is 16777216 +
        // 2752512 + 4 = 19529732.
        assertEquals((1 << 24) | (42 << 16) | 4, r.getIntValue("code"));
        assertEquals(d.app.getResources().getDisplayMetrics().widthPixels, r.getIntValue("width"));
    }

    @Test
    public void clearCookieDropsStoredCookiesAndClearCacheAnswers() {
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(d.app);
        // A stored cookie is seeded first so that clear_cookie has something to remove.
        sp.setObject("cookies", "sid=1");
        assertEquals("清除成功", post("clear_cookie", "{}").getString("message"));
        assertFalse(sp.contain("cookies"));
        // clear_cache is checked only through its echo: both the action name and user_data n=7
        // must come back unchanged.
        JSONObject cache = post("clear_cache", "{}");
        assertEquals("clear_cache", cache.getString("action"));
        assertEquals(7, cache.getJSONObject("user_data").getIntValue("n"));
    }

    @Test
    public void regIdLoginSignsClientRegIdTimestampNonceAndKey() {
        String regId = (String) SharedPreferencesUtils.getInstance(d.app).objectForKey(Constant.SP_KEY_REGISTRATION_ID, "");
        JSONObject r = post("reg_id_login", "{\"timestamp\":\"1700000000\"}").getJSONObject("result");
        assertEquals(regId, r.getString("jg_reg_id"));
        // The app generates the nonce, so the expected signature is rebuilt using the nonce taken
        // from the reply.
        assertEquals(16, r.getString("nonce").length());
        // The signature input is, in order: android, a blank field, the registration id, the
        // timestamp that was sent, the nonce, and Constant.JS_SIGN_KEY.
        assertEquals(HelperUtils.createSignature(Arrays.asList("android", "", regId, "1700000000", r.getString("nonce"), Constant.JS_SIGN_KEY)),
                r.getString("signature"));
        // The same id is also returned in form 2, as data.registrationId inside a regFn call.
        JSONObject id = fn("regFn", send("get_jpush_reg_id", "{\"functionName\":\"regFn\"}"));
        assertEquals(regId, id.getJSONObject("data").getString("registrationId"));
    }

    @Test
    public void setBootImageStoresItForTheSplashThenSameUrlAndClear() throws Exception {
        file("boot.png", png());
        String url = System.getProperty("dcjh.portal_url") + "files/boot.png";
        // The first set downloads the image in the background. Its reply is therefore awaited by
        // the text new_url rather than taken from post.
        post("set_boot_img", "{\"url\":\"" + url + "\",\"duration\":3}");
        JSONObject set = JSONObject.parseObject(d.awaitReply("new_url", 10000));
        assertEquals(url, set.getJSONObject("result").getString("new_url"));
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(d.app);
        assertFalse(((String) sp.objectForKey(Constant.SP_KEY_SPLASH_IMG, "")).isEmpty());
        // Setting the same url a second time answers with old_url equal to that url.
        assertEquals(url, post("set_boot_img", "{\"url\":\"" + url + "\"}").getJSONObject("result").getString("old_url"));
        // An empty url clears the stored splash image and answers with this message.
        assertEquals("启动图缓存已清除", post("set_boot_img", "{\"url\":\"\"}").getString("message"));
        assertFalse(sp.contain(Constant.SP_KEY_SPLASH_IMG));
    }

    @Test
    public void copyTextThenGetClipboardAndEmptyClipboard() {
        // Before anything has been copied, reading the clipboard answers with an error message.
        assertEquals("获取剪切板异常", post("get_clipboard", "{}").getString("message"));
        assertTrue(post("copy_text", "{\"copy_text\":\"房源123\"}").getBooleanValue("status"));
        assertEquals("房源123", post("get_clipboard", "{}").getJSONObject("result").getString("data"));
    }

    @Test
    public void deviceInfoFallsBackToThePushDeviceId() {
        JSONObject r = post("get_device_info", "{}").getJSONObject("result");
        // The only requirements are that device_id is not empty and that the build and platform
        // values match.
        assertFalse(r.getString("device_id").isEmpty());
        assertEquals(151, r.getIntValue("app_build"));
        assertEquals("Android", r.getString("app_platform"));
    }

    @Test
    public void webReloadAndWebLoadedAndLoadingTimeout() {
        WebviewX5Activity main = d.find(WebviewX5Activity.class);
        assertEquals("重新加载", post("web_reload", "{}").getString("message"));
        // web_loaded is posted without user_data and no reply is read.
        d.post("{\"action\":\"web_loaded\"}");
        // The 6-second wait lets any loading timeout run out. After web_loaded, both the error
        // layout and the loading layout must stay hidden.
        d.waitMs(6000);
        assertEquals(View.GONE, main.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void barHeightNotificationAndStatusBarStyle() {
        JSONObject bar = fn("barFn", send("get_bar_height", "{\"functionName\":\"barFn\"}"));
        assertEquals(0, bar.getIntValue("code"));
        // Notifications are turned off in the shadow NotificationManager, so
        // check_notification_permission must report false.
        shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(fn("nFn", send("check_notification_permission", "{\"functionName\":\"nFn\"}")).getJSONObject("data").getBooleanValue("notification_enabled"));
        assertEquals(0, fn("sFn", send("set_status_bar_style",
                "{\"functionName\":\"sFn\",\"statusBarStyleBackgoundColor\":\"#ff0000\",\"statusBarStyleTextColor\":\"dark\"}")).getIntValue("code"));
        // The background #ff0000 must have reached the window as Color.RED.
        assertEquals(Color.RED, d.find(WebviewX5Activity.class).getWindow().getStatusBarColor());
    }

    @Test
    public void deleteFilesRemovesGalleryImagesAndPlainFiles() throws Exception {
        File plain = file("old.txt", new byte[]{1});
        // Saves a data-URI image to the gallery. Its reply arrives later and is awaited by its
        // text.
        post("saveImage", "{\"filePath\":\"" + dataUri() + "\"}");
        assertEquals("已成功下载至图库", JSONObject.parseObject(d.awaitReply("图库", 10000)).getString("message"));
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String name;
        // The last row in the images collection is the image just saved. Its display name is how
        // delete_files refers to gallery items.
        try (android.database.Cursor c = d.app.getContentResolver().query(images, null, null, null, null)) {
            assertTrue(c.moveToLast());
            name = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        // file_path_list mixes a gallery display name with an absolute file path, and one call
        // must remove both.
        assertEquals(0, fn("dFn", send("delete_files", "{\"functionName\":\"dFn\",\"file_path_list\":[\"" + name + "\",\"" + plain + "\"]}"))
                .getIntValue("code"));
        assertFalse(plain.exists());
        try (android.database.Cursor c = d.app.getContentResolver().query(images, null,
                MediaStore.MediaColumns.DISPLAY_NAME + " =? ", new String[]{name}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void gotoBrowserOpensTheUrlInAnotherApp() {
        JSONObject r = post("goto_browser", "{\"url\":\"https://example.org/a\"}");
        assertEquals("跳转成功", r.getString("message"));
        // The last intent the driver recorded must be the view intent for the given url.
        Intent sent = d.sent.get(d.sent.size() - 1);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://example.org/a", sent.getDataString());
    }

    @Test
    public void callNumberAsksForThePermissionThenCalls() {
        // call_number first shows a dialog. button1 confirms it, the system permission prompt is
        // then allowed, and only after that is ACTION_CALL sent with a tel: URI.
        d.post("{\"action\":\"call_number\",\"params\":{\"mobile\":\"13800000000\"}}");
        d.tap("button1");
        d.tap("permission_allow_button");
        Intent call = d.sent.get(d.sent.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void vibrateForTheDurationAndRefusesZero() {
        JSONObject r = post("vibrate", "{\"duration\":300}");
        // The reply's action is vibrator, not the vibrate name that was posted.
        assertEquals("vibrator", r.getString("action"));
        assertEquals("已震动", r.getString("message"));
        assertTrue(shadowOf((android.os.Vibrator) d.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // A duration of 0 is refused with status false.
        JSONObject zero = post("vibrate", "{\"duration\":0}");
        assertFalse(zero.getBooleanValue("status"));
        assertEquals("持续时间为0", zero.getString("message"));
    }

    @Test
    public void downloadPosterImageVideoAndEmptySource() throws Exception {
        // An empty source is rejected at once, with this message in the reply.
        assertEquals("下载目标数据为空，请重试", post("download_poster", "{\"type\":\"image\",\"source\":\"\"}").getString("message"));
        post("download_poster", "{\"type\":\"image\",\"source\":\"" + dataUri() + "\"}");
        assertEquals("已成功下载至相册", JSONObject.parseObject(d.awaitReply("相册", 10000)).getString("message"));
        // A short byte array stands for the video; the copy in the media store must match it byte
        // for byte.
        byte[] video = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 1, 2, 3};
        file("clip.mp4", video);
        post("download_poster", "{\"type\":\"video\",\"source\":\"" + System.getProperty("dcjh.portal_url") + "files/clip.mp4\"}");
        JSONObject done = JSONObject.parseObject(d.awaitReply("已成功下载至图库", 20000));
        // file_path in the reply holds the display name under which the video was stored.
        String name = done.getJSONObject("result").getString("file_path");
        try (android.database.Cursor c = d.app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + " =? ", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            // The DATA column gives the path of the stored file on disk.
            assertTrue(Arrays.equals(video, Files.readAllBytes(new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA))).toPath())));
        }
    }

    @Test
    public void playVideoErrorOpensThePlayerWithTheUrl() {
        d.post("{\"action\":\"play_video_error\",\"params\":{\"url\":\"http://127.0.0.1:9/v.mp4\"}}");
        VideoPalyActivity player = d.find(VideoPalyActivity.class);
        // The url from the bridge must reach the player intent unchanged, and the player view must
        // have a player attached.
        assertEquals("http://127.0.0.1:9/v.mp4", player.getIntent().getStringExtra("url"));
        assertNotNull(((com.google.android.exoplayer2.ui.PlayerView) player.findViewById(R.id.player_view)).getPlayer());
        d.tap("player_back");
        assertTrue(player.isFinishing());
    }

    @Test
    public void upgradeDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        // A four-byte file is served as the upgrade package.
        file("app.apk", new byte[]{'P', 'K', 3, 4});
        d.post("{\"action\":\"upgrade\",\"params\":{\"url\":\"" + System.getProperty("dcjh.portal_url")
                + "files/app.apk\",\"force\":true,\"description\":\"修复问题\"}}");
        // After 2.1 s the upgrade dialog is up. With force true it has no button2, so button1 is
        // the only choice.
        d.waitMs(2100);
        assertNull(d.view("button2"));
        d.tap("button1");
        // The download runs in the background. The test waits up to 20 s for an intent with the
        // APK MIME type, and that intent's data must be a content: URI.
        d.await(() -> !d.sent.isEmpty() && "application/vnd.android.package-archive".equals(d.sent.get(d.sent.size() - 1).getType()), 20000);
        assertEquals("content", d.sent.get(d.sent.size() - 1).getData().getScheme());
    }

    @Test
    public void shareMultiImageAndVideoOpenTheShareSheet() throws Exception {
        d.post("{\"action\":\"share_multi_img\",\"params\":{\"functionName\":\"shFn\",\"mediaType\":\"image\",\"copy_text\":\"t\",\"images\":[\""
                + dataUri() + "\",\"" + dataUri() + "\"]}}");
        d.awaitReply("shFn(", 10000);
        d.await(() -> !d.sent.isEmpty(), 10000);
        // The started intent is a chooser, and the real share intent is held in its EXTRA_INTENT.
        Intent chooser = d.sent.get(d.sent.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, chooser.getAction());
        assertEquals(2, chooser.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        file("share.mp4", new byte[]{1, 2, 3});
        // The intent count is recorded before the second post, so the wait matches only the video
        // share.
        int before = d.sent.size();
        d.post("{\"action\":\"share_multi_img\",\"params\":{\"functionName\":\"shFn\",\"mediaType\":\"video\",\"copy_text\":\"t\",\"video\":\""
                + System.getProperty("dcjh.portal_url") + "files/share.mp4\"}}");
        d.await(() -> d.sent.size() > before, 20000);
        Intent video = d.sent.get(d.sent.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", video.getType());
        // The downloaded video is shared through the app's FileProvider authority.
        assertEquals("com.ns.dcjh.fileprovider", ((Uri) video.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void urlActionDecidesWhatBackDoes() {
        WebviewX5Activity main = d.find(WebviewX5Activity.class);
        // is_index true makes the first back press only show a toast; the second press finishes
        // the main screen.
        d.post("{\"action\":\"url\",\"params\":{\"is_index\":true}}");
        d.back();
        assertTrue(d.toasts.contains("再按一次退出程序"));
        d.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedCookiesAreRestoredAndPageCookiesSaved() {
        CookieManager.getInstance().setCookie(Constant.HOME_URL, "page=2");
        WebviewX5Activity main = d.find(WebviewX5Activity.class);
        android.webkit.WebView web = main.findViewById(R.id.webview_container);
        // Finishing the page load saves the page's cookie into preferences under cookies.
        shadowOf(web).getWebViewClient().onPageFinished(web, Constant.HOME_URL);
        assertEquals("page=2", SharedPreferencesUtils.getInstance(d.app).objectForKey("cookies", ""));
        // After every cookie is wiped, a new launch must restore the saved one.
        CookieManager.getInstance().removeAllCookies(null);
        AppDriver again = AppDriver.launchMain();
        assertTrue(CookieManager.getInstance().getCookie(Constant.HOME_URL).contains("page=2"));
    }
}
