/*
 * Walks the app's start under Robolectric through AppDriver. launch(false) opens on the consent
 * dialog, while launch(true) and launchMain go past it. Tests tap views by id name, wait simulated
 * milliseconds, and then check the top activity, stored preferences, sent intents and the driver's
 * output. Together they cover the consent links, crash capture, splash image timing, a splash
 * opened over the running app, and the loading timeout with its error view and prompts.
 */
package com.ns.dcjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.runner.AppDriver;
import com.ns.dcjh.ui.activity.SplashActivity;
import com.ns.dcjh.ui.activity.UserPrivacyPolicyDialogActivity;
import com.ns.dcjh.ui.activity.WebviewActivity;
import com.ns.dcjh.ui.activity.WebviewX5Activity;
import com.ns.dcjh.utils.BitmapUtils;
import com.ns.dcjh.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** From the launcher to the main screen: consent, splash image, loading, error view and start-up prompts. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void firstLaunchAsksForConsentItsLinksOpenThePagesAndAgreeOpensTheMainScreen() {
        AppDriver d = AppDriver.launch(false);
        UserPrivacyPolicyDialogActivity dialog = d.find(UserPrivacyPolicyDialogActivity.class);
        assertTrue(d.top() == dialog);
        // Tapping the link text inside txt_tip opens WebviewActivity with that page's URL, and
        // btn_nav_back returns to the dialog.
        d.tapText("txt_tip", "《用户协议》");
        assertEquals(Constant.URL_PROTOCOL, d.find(WebviewActivity.class).getIntent().getStringExtra("url"));
        d.tap("btn_nav_back");
        d.tapText("txt_tip", "《隐私声明》");
        assertEquals(Constant.URL_PRIVACY_POLICY, d.find(WebviewActivity.class).getIntent().getStringExtra("url"));
        d.tap("btn_nav_back");
        // Pressing back on the dialog itself must not dismiss it.
        d.back();
        assertTrue(d.top() == dialog);

        // Agreeing stores YES and a registration id, then opens the main screen.
        d.tap("btn_agree");
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(d.app);
        assertEquals("YES", sp.objectForKey(Constant.SP_KEY_USER_AGREE_PRIVACY_POLICY, ""));
        assertTrue(sp.contain(Constant.SP_KEY_REGISTRATION_ID));
        assertTrue(d.top() instanceof WebviewX5Activity);
    }

    @Test
    public void anUncaughtCrashAfterConsentIsKeptForTheNextStart() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AppDriver d = AppDriver.launchMain();
        // Calls the handler the app installed directly, then puts back the earlier handler so that
        // later tests are unaffected.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The crash text is written to a file, and the file's path is kept under
        // SP_KEY_PREVIOUS_CRASH.
        String path = (String) SharedPreferencesUtils.getInstance(d.app).objectForKey(Constant.SP_KEY_PREVIOUS_CRASH, "");
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())).contains("IllegalStateException: boom"));
    }

    @Test
    public void rejectEndsTheApp() {
        AppDriver d = AppDriver.launch(false);
        d.tap("btn_reject");
        assertTrue(d.ended);
        assertTrue(SharedPreferencesUtils.getInstance(d.app).objectForKey(Constant.SP_KEY_USER_AGREE_PRIVACY_POLICY, "").toString().isEmpty());
    }

    @Test
    public void storedSplashImageShowsForTwoSecondsThenTheMainScreen() {
        // A 40x30 bitmap stored as base64 lets the test recognise the shown image by its width.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        sp.setObject(Constant.SP_KEY_SPLASH_IMG, BitmapUtils.bitmapToBase64(image, org.robolectric.RuntimeEnvironment.getApplication()));
        AppDriver d = AppDriver.launch(true);
        SplashActivity splash = d.find(SplashActivity.class);
        d.waitMs(300);
        ImageView shown = splash.findViewById(R.id.img_splash);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        d.waitMs(1500);
        // At 1.8 s (300 + 1500 ms) the splash is still on top. By 2.1 s the main screen has
        // replaced it.
        assertTrue(d.top() == splash);
        d.waitMs(300);
        assertTrue(d.top() instanceof WebviewX5Activity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashOverTheRunningAppClosesWithoutStartingItAgain() {
        AppDriver d = AppDriver.launchMain();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        // The splash is marked as not the task root. It must then finish without starting
        // WebviewX5Activity a second time.
        shadowOf(splash.get()).setIsTaskRoot(false);
        splash.setup();
        d.waitMs(2100);
        assertTrue(splash.get().isFinishing());
        assertEquals(1, d.out.stream().filter("activity started: WebviewX5Activity"::equals).count());
    }

    @Test
    public void mainScreenTimesOutToTheErrorViewReloadsAndPromptsOnce() {
        AppDriver d = AppDriver.launch(true);
        // Notifications are turned off and always-finish is turned on before the main screen
        // appears.
        d.setting("notifications", false);
        d.setting("always_finish", true);
        d.waitMs(2100);
        WebviewX5Activity main = d.find(WebviewX5Activity.class);
        // After the 2.1 s splash, the main screen shows the loading layout.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_loading).getVisibility());
        d.waitMs(2000);
        // By 4.1 s a dialog with a close image is up, and it is dismissed.
        d.tap("img_dialog_close");
        d.waitMs(3000);
        // By 7.1 s loading has timed out into the error layout. btn_reload shows the loading
        // layout again and loads HOME_URL.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_error).getVisibility());
        d.tap("btn_reload");
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(Constant.HOME_URL, shadowOf((android.webkit.WebView) main.findViewById(R.id.webview_container)).getLastLoadedUrl());
        d.waitMs(15000);
        // 15 s later a dialog appears whose positive button opens the developer settings.
        d.tap("button1");
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, d.sent.get(d.sent.size() - 1).getAction());

        d.find(WebviewX5Activity.class).finish();
        // A second launch must not show the close-image dialog again.
        AppDriver again = AppDriver.launchMain();
        again.waitMs(2500);
        assertNull(again.view("img_dialog_close"));
        assertNotNull(again.find(WebviewX5Activity.class));
    }
}
