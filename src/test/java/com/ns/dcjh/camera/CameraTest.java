/*
 * Drives the record_camera bridge action into CameraActivity on an xxhdpi screen and checks the
 * prompt text view and its controls. launch sets the all-files-access app op and grants the listed
 * runtime permissions before starting the main screen. record grants all five camera and media
 * permissions and posts a tipStr of two lines. Tests then tap and read views by id name through
 * AppDriver, advance simulated time, and check the tip's text, size and enabled state, along with
 * the settings sliders, the confirm dialogs, the countdown and the output log.
 */
package com.ns.dcjh.camera;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ns.dcjh.runner.AppDriver;
import com.ns.dcjh.ui.activity.CameraActivity;
import com.ns.dcjh.ui.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** record_camera: CameraActivity with the prompt text; the camera is a device, so nothing records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class CameraTest {
    private static final String RECORD = "{\"action\":\"record_camera\",\"params\":{\"tipStr\":\"第一行\\n第二行\"}}";
    private AppDriver d;

    private void launch(boolean allFiles, String... granted) {
        // An external storage directory is registered before launch.
        ShadowEnvironment.addExternalDir("sdcard");
        allFiles(allFiles);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        d = AppDriver.launchMain();
    }

    private static void allFiles(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ALLOWED makes the all-files access check pass, and MODE_ERRORED makes it fail.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void record() {
        launch(true, CAMERA, RECORD_AUDIO, READ_MEDIA_AUDIO, READ_MEDIA_VIDEO, READ_MEDIA_IMAGES);
        d.post(RECORD);
        // A short wait lets CameraActivity start.
        d.waitMs(100);
    }

    private String text(String id) {
        TextView v = (TextView) d.view(id);
        // Returns null when no view with that id is found, which the countdown test relies on.
        return v == null ? null : v.getText().toString();
    }

    private EditText tip() {
        return (EditText) d.view("tvTip");
    }

    @Test
    public void opensWithTheText() {
        record();
        assertEquals("第一行\n第二行", text("tvTip"));
        assertFalse(tip().isEnabled());
        // xxhdpi scales by 3, so 20 becomes 60 px. The 0.5 tolerance absorbs rounding.
        assertEquals(60, tip().getTextSize(), 0.5); // 20 dp
    }

    @Test
    public void asksForAccessFirst() {
        launch(false);
        d.post(RECORD);
        // Without all-files access, the first dialog asks for it, and its positive button opens
        // the manage-all-files settings.
        assertEquals("同步视频到相册，需要文件访问权限，请前往赋予文件访问权限", text("message"));
        d.tap("button1");
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, d.sent.get(0).getAction());
        allFiles(true);
        d.post(RECORD);
        // Once access is allowed, the next post asks for the runtime permissions. Allowing them is
        // logged as one line that lists all five.
        assertEquals("使用视频录制功能需要获取拍摄录音和存储权限", text("message"));
        d.tap("button1");
        d.tap("permission_allow_button");
        assertTrue(d.out.contains("permission granted: " + String.join(", ", CAMERA, RECORD_AUDIO,
                READ_MEDIA_AUDIO, READ_MEDIA_VIDEO, READ_MEDIA_IMAGES)));
    }

    @Test
    public void settingsChangeSizeAndSpeed() {
        record();
        d.tap("btnSetting");
        // The settings open with size 20 and speed 15.
        assertEquals("字体大小：20", text("tvTipSize"));
        assertEquals("滚动速度：15", text("tvTipSpeed"));
        ((SeekBar) d.view("sbTipSize")).setProgress(30 - 12);
        ((SeekBar) d.view("sbTipSpeed")).setProgress(50 - 1);
        // Progress 18 and 49 mean size 30 and speed 50, since the ranges start at 12 and 1. The
        // tip then grows to 30 x 3 = 90 px.
        d.waitMs(100);
        assertEquals(90, tip().getTextSize(), 0.5);
        // button1 confirms the settings. Reopening them shows the kept size 30 and speed progress
        // 49.
        d.tap("button1");
        d.tap("btnSetting");
        assertEquals("字体大小：30", text("tvTipSize"));
        assertEquals(49, ((SeekBar) d.view("sbTipSpeed")).getProgress());
    }

    @Test
    public void editUntilDone() {
        record();
        d.tap("btnEdit");
        // btnEdit enables and focuses the tip. The Done editor action disables it again.
        assertTrue(tip().isEnabled() && tip().hasFocus());
        tip().setText("新的提词");
        tip().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(tip().isEnabled());
        d.tap("btnRecord");
        d.waitMs(1000);
        // Starting a recording keeps the edited text.
        assertEquals("新的提词", text("tvTip"));
    }

    @Test
    public void backAndDeleteAskFirst() {
        record();
        d.tap("btnDelete");
        // Delete asks before re-recording, and confirming shows a toast that the video was
        // deleted.
        assertEquals("是否确认重新录制？", text("message"));
        d.tap("button1");
        assertEquals("视频已删除", ShadowToast.getTextOfLatestToast());
        d.tap("btnBack");
        assertEquals("是否确认退出？", text("message"));
        // Cancelling the exit dialog keeps the activity open. Confirming finishes it, as the
        // output log shows.
        d.tap("button2");
        assertFalse(d.find(CameraActivity.class).isFinishing());
        d.tap("btnBack");
        d.tap("button1");
        assertTrue(d.out.contains("activity finished: CameraActivity"));
    }

    @Test
    public void recordCountsDown() {
        record();
        d.tap("btnRecord");
        // The countdown shows 3, 2, 1 one second apart, and its view is gone after the third
        // second.
        for (String n : new String[]{"3", "2", "1"}) {
            assertEquals(n, text("tvCountDown"));
            d.waitMs(1000);
        }
        assertNull(d.view("tvCountDown"));
    }

    @Test
    public void secondTapDuringCountdownStartsNoSecondRecording() {
        record();
        d.tap("btnRecord");
        d.waitMs(500);
        d.tap("btnRecord");
        // A second tap half a second in leaves the countdown at 3. Afterwards no crash line
        // appears and the activity stays open.
        assertEquals("3", text("tvCountDown"));
        d.waitMs(3000);
        assertFalse(String.join("\n", d.out), String.join("\n", d.out).contains("crash:"));
        assertFalse(d.find(CameraActivity.class).isFinishing());
    }

    @Test
    public void testScreenOpensCameraWithItsText() {
        launch(true, CAMERA, RECORD_AUDIO, READ_MEDIA_AUDIO, READ_MEDIA_VIDEO, READ_MEDIA_IMAGES);
        // TestActivity is started from the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        d.app.startActivity(new Intent(d.app, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        d.settle();
        d.tap("btnOpenCamera");
        d.waitMs(100);
        d.find(CameraActivity.class);
        // Its camera button passes the screen's own text, which begins with manifestPlaceholders.
        assertTrue(text("tvTip").startsWith("manifestPlaceholders = [\n"));
    }
}
