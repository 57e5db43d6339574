/*
 * Drives the prompt bridge action in subtitle mode (FullScreenActivity) and float mode (floating
 * window). Views are found by id name and driven with taps, touch events and seek bars. Scroll
 * offsets are checked against elapsed time, at speed / 20 px per ms after each countdown. Settings
 * are saved as JSON under fullSetting or floatSetting and read back through
 * SharedPreferencesUtils; full-screen settings are kept per orientation.
 */
package com.ns.dcjh.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ns.dcjh.R;
import com.ns.dcjh.runner.AppDriver;
import com.ns.dcjh.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/** The bridge action prompt: full-screen and floating teleprompters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PromptTest {
    /**
     * Sixty repeats make the text long enough to keep scrolling throughout the test.
     */
    private static final String TEXT = "第一段提词内容。".repeat(60);
    private AppDriver d;

    /**
     * text goes into the JSON unescaped, so it must contain no quotes.
     */
    private void prompt(String text, String mode, String direction) {
        d.post("{\"action\":\"prompt\",\"params\":{\"text\":\"" + text + "\",\"mode\":\"" + mode
                + "\",\"direction\":\"" + direction + "\"},\"user_data\":{}}");
    }

    private String text(String id) {
        return ((TextView) d.view(id)).getText().toString();
    }

    private String sp(String key) {
        // Returns the saved string for key, or "" when nothing is saved.
        return (String) SharedPreferencesUtils.getInstance(d.app).objectForKey(key, "");
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event starts and happens now, at x = 100 and the given y, with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    private void tapView(View v) {
        // A down and an up at the same y with no move counts as a tap; the 500 ms wait lets the
        // tap take effect.
        touch(v, MotionEvent.ACTION_DOWN, 500);
        touch(v, MotionEvent.ACTION_UP, 500);
        d.waitMs(500);
    }

    @Test
    public void emptyTextIsRefused() {
        d = AppDriver.launchMain();
        prompt("", "subtitle", "portrait");
        assertTrue(d.lastReply(), d.lastReply().contains("\"status\":false") && d.lastReply().contains("提词器内容为空"));
    }

    @Test
    public void subtitle() {
        d = AppDriver.launchMain();
        prompt(TEXT, "subtitle", "portrait");
        assertTrue(d.lastReply().contains("调用提词器成功"));
        FullScreenActivity fs = d.find(FullScreenActivity.class);
        View root = fs.findViewById(R.id.fullScreenContentRoot);
        TextView content = fs.findViewById(R.id.displayContent);
        // The content stays hidden while the countdown shows.
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertNotNull(d.view("displayCutDownText"));
        d.waitMs(3000); // countdown 2 s, then 1 s at 1.8 / 20 = 0.09 px per ms
        assertEquals(View.VISIBLE, root.getVisibility());
        // Allows 10 px either way for timer jitter.
        assertEquals(90, root.getScrollY(), 10);
        tapView(root); // pause
        int paused = root.getScrollY();
        assertNotNull(d.view("fullScreenImagePlay"));
        d.waitMs(1000);
        // Paused, the offset must not change over a full second.
        assertEquals(paused, root.getScrollY());
        tapView(root); // resume
        assertTrue(root.getScrollY() > paused);
        int before = root.getScrollY();
        touch(root, MotionEvent.ACTION_DOWN, 800);
        touch(root, MotionEvent.ACTION_MOVE, 700);
        touch(root, MotionEvent.ACTION_MOVE, 400);
        // Dragging the finger up from 800 to 400 scrolls the content by exactly that 400 px,
        // spread over two moves.
        assertEquals(before + 400, root.getScrollY());
        touch(root, MotionEvent.ACTION_UP, 400);
        d.waitMs(1000);
        // After release, scrolling resumes for 1000 ms at 0.09 px per ms, adding 90 to give before
        // + 490.
        assertEquals(before + 490, root.getScrollY(), 10);
        d.tap("btnRefresh");
        assertNotNull(d.view("displayCutDownText"));
        d.waitMs(2500);
        // Refresh resets the offset to 0 and restarts the 2 s countdown. The remaining 500 ms at
        // 0.09 px per ms gives 45.
        assertEquals(45, root.getScrollY(), 10);

        d.tap("btnSetting");
        ((SeekBar) d.view("fullScreenTextSizeSb")).setProgress(40 - 12);
        ((SeekBar) d.view("fullScreenCutDownSb")).setProgress(3);
        ((SeekBar) d.view("fullScreenSpeedSb")).setProgress(9);
        // Radio id 1014 selects the red text color and is saved as textColorType.
        d.view("fullScreenTextColorRg").findViewById(1014).performClick();
        d.tap("fullScreenReverseSwitch");
        d.tap("fullScreenBgWhite");
        // At the xxhdpi density of the config qualifiers, a size of 40 renders as 40 × 3 = 120 px.
        assertEquals(120f, content.getTextSize(), 0.1);
        // Mirroring flips the text horizontally with a scaleX of -1.
        assertEquals(-1f, content.getScaleX(), 0);
        assertEquals(fs.getColor(R.color.text_color_red), content.getCurrentTextColor());
        assertEquals("{\"cutDownTime\":3,\"textSize\":40.0,\"textColorType\":1014,\"speed\":1.0,\"background\":1002,\"isTextMirror\":1}", sp("fullSetting"));
        d.tap("fullScreenBtnComplete");
        d.tap("btnBack");
        // Leaving the screen must send prompt_finished to the page within 2000 ms.
        assertNotNull(d.awaitReply("prompt_finished", 2000));

        prompt(TEXT, "subtitle", "landscape"); // saved per orientation
        // Landscape has its own settings, so the default 35 renders as 105 px.
        assertEquals(105f, ((TextView) d.find(FullScreenActivity.class).findViewById(R.id.displayContent)).getTextSize(), 0.1);
        d.back();
        prompt(TEXT, "subtitle", "portrait"); // back on the next open
        fs = d.find(FullScreenActivity.class);
        content = fs.findViewById(R.id.displayContent);
        // Portrait reopens with the saved size 40, or 120 px.
        assertEquals(120f, content.getTextSize(), 0.1);
        d.waitMs(2500); // countdown 3 s
        assertNotNull(d.view("displayCutDownText"));
        d.waitMs(1000);
        // The 3 s countdown leaves 500 ms of scrolling at the saved speed 1.0, or 0.05 px per ms,
        // giving 25.
        assertEquals(25, ((View) fs.findViewById(R.id.fullScreenContentRoot)).getScrollY(), 10);
        d.tap("btnSetting");
        // Recover restores the defaults shown in the saved JSON below: size 35, no mirror, 2 s
        // countdown and speed 1.8.
        d.tap("fullScreenRecoverBtn");
        d.tap("fullScreenBtnComplete");
        assertEquals(105f, content.getTextSize(), 0.1);
        assertEquals(1f, content.getScaleX(), 0);
        assertEquals("{\"cutDownTime\":2,\"textSize\":35.0,\"textColorType\":1011,\"speed\":1.8,\"background\":1001,\"isTextMirror\":0}", sp("fullSetting"));
        d.tap("btnRefresh");
        d.waitMs(2100); // countdown 2 s again
        // The restored 2 s countdown has ended by 2100 ms.
        assertNull(d.view("displayCutDownText"));
    }

    @Test
    public void floatWindow() {
        d = AppDriver.launchMain();
        prompt(TEXT, "float", "portrait");
        assertTrue(d.lastReply().contains("调用提词器成功"));
        // The float window opens with size 18 and speed 0.6 before any change.
        assertEquals("18", text("floatWindowSizeText"));
        assertEquals("0.6", text("floatWindowSpeedText"));
        ((SeekBar) d.view("floatWindowTextSizeSb")).setProgress(20 - 12);
        d.tap("floatWindowBtnOpen");
        assertTrue(sp("floatSetting").contains("\"textSize\":20.0"));
        // Opening asks for the overlay permission, and its explanation window appears in the
        // output log.
        assertTrue(String.join("\n", d.out), String.join("\n", d.out).contains("悬浮框权限使用说明"));
        d.tap("button1");
        Activity main = d.find(WebviewX5Activity.class);
        ShadowSettings.setCanDrawOverlays(true);
        // After the overlay permission is allowed, the settings request, which is the last sent
        // intent, is answered with RESULT_OK on the main activity.
        shadowOf(main).receiveResult(d.sent.get(d.sent.size() - 1), Activity.RESULT_OK, null);
        d.settle();

        View root = d.view("floatWindowContentRoot");
        assertEquals(TEXT, text("displayContent"));
        assertNotNull(d.view("floatWindowCutDownRoot"));
        // The float window starts scrolled to 450 rather than 0.
        assertEquals(450, root.getScrollY());
        d.waitMs(3000); // then 0.6 / 20 = 0.03 px per ms from 450
        // 480 = 450 + 1000 ms × 0.03, so scrolling ran only for the last second.
        assertEquals(480, root.getScrollY(), 5);
        d.tap("floatWindowScrollStatusImage"); // pause
        d.waitMs(1000);
        assertEquals(480, root.getScrollY(), 5);
        d.tap("floatWindowScrollStatusImage"); // play: countdown, then on
        d.waitMs(3000);
        // Play restarts the countdown, and then another second adds 30.
        assertEquals(510, root.getScrollY(), 5);
        d.tap("floatWindowScrollRefreshImage");
        // Refresh jumps straight back to 450 and shows the countdown again.
        assertEquals(450, root.getScrollY());
        assertNotNull(d.view("floatWindowCutDownRoot"));
        d.tap("floatWindowBtnRotation");
        d.waitMs(400);
        // The 400 ms wait lets the rotation to 90 degrees finish.
        assertEquals(90f, d.view("floatWindowRootView").getRotation(), 0);
        d.tap("floatWindowBtnClose");
        assertNull(d.view("floatWindowContentRoot"));
        // Closing the window must remove its views and send prompt_finished.
        assertNotNull(d.awaitReply("prompt_finished", 2000));
    }
}
