/*
 * Posts scan_code and answers the camera permission flow. A refusal must produce a failure reply.
 * A grant opens MyScanActivity, whose result is forwarded to the page. The gallery button picks an
 * image, and the QR code read from it is forwarded the same way. Every reply must echo the action
 * and user_data.
 */
package com.ns.dcjh.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.king.zxing.util.CodeUtils;
import com.ns.dcjh.runner.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** scan_code: the camera permission, the scanner's result and a code read from a picked image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCodeTest {
    /**
     * JUnit makes a new instance per test, so each test launches its own main screen.
     */
    private final AppDriver d = AppDriver.launchMain();

    private void scan() {
        d.post("{\"action\":\"scan_code\",\"user_data\":{\"u\":5}}");
    }

    private JSONObject reply() {
        JSONObject r = JSON.parseObject(d.lastReply());
        // Every reply must carry action scan_code and echo user_data.u = 5.
        assertEquals(Arrays.asList("scan_code", 5), Arrays.asList(r.getString("action"), r.getJSONObject("user_data").get("u")));
        return r;
    }

    @Test
    public void refusedCameraTellsThePage() {
        scan();
        // button1 confirms the explanation, and the request is refused. button2 then dismisses the
        // follow-up dialog, and the refusal reply is sent.
        d.tap("button1");
        d.tap("permission_deny_button");
        d.tap("button2");
        assertEquals(Arrays.asList(false, "请开启相机访问权限"), Arrays.asList(reply().getBoolean("status"), reply().getString("message")));
    }

    @Test
    public void scannedOrPickedCodeReachesThePage() throws Exception {
        scan();
        d.tap("button1");
        d.tap("permission_allow_button");
        Activity scanner = d.find(MyScanActivity.class);
        // The scanner's result carries code_type 1 and the code text, as a real scan would.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("code_type", 1).putExtra("code", "https://h/q"));
        scanner.finish();
        // Runs pending work so the finished scanner's result reaches the page.
        d.settle();
        assertEquals(Arrays.asList("扫码成功", "https://h/q"), Arrays.asList(reply().getString("message"), reply().getJSONObject("result").getString("code")));

        File png = new File(d.app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Encodes a 400 px QR code into a PNG that the gallery pick returns below.
            CodeUtils.createQRCode("dcjh-qr", 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan();
        d.tap("btnGallery");
        d.tap("permission_allow_button");
        // Answers the gallery pick with the PNG, which must be decoded back to "dcjh-qr".
        d.result(png.getPath(), "image/png");
        assertEquals("dcjh-qr", reply().getJSONObject("result").getString("code"));
    }
}
