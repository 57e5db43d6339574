/*
 * Drives the app in Robolectric through AppDriver, posting JSON commands as the web page does,
 * then checks the intents that reach the WeChat package, the toasts, the clipboard and the JSON
 * reply. Without WeChat installed, each share shows a toast, sign-in and user info reply with a
 * failure, and the mini program opens nothing. With WeChat installed, each share's SendMessageToWX
 * request is read back from the launched intent. A simulated WeChat answer then comes back through
 * WXEntryActivity, and the page gets a reply that echoes the action and user_data. Each test makes
 * its own driver, so d must be set before post or share runs.
 */
package com.ns.dcjh.wxapi;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.runner.AppDriver;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/** WeChat shares, mini program and sign-in, with WeChat absent and present. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
    private AppDriver d;

    private void post(String action, String params) {
        // params is a fragment of JSON members without braces, empty when there are none. The
        // fixed user_data {"u":7} must come back unchanged in the reply, which is checked later as
        // 7.
        d.post("{\"action\":\"" + action + "\",\"params\":{" + params + "},\"user_data\":{\"u\":7}}");
    }

    private void share(String action) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 80x80 PNG gives the app real image bytes to decode, so the sent WXImageObject
        // can be checked for non-empty imageData.
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 free of line breaks, which would otherwise sit raw inside the
        // JSON string built below.
        String img = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // Every share action gets the same fields; each action reads only the ones it needs, such
        // as link and title for links or userName for the card.
        post(action, "\"copy_text\":\"c\",\"img_content\":\"" + img + "\",\"img_path\":\"" + img
                + "\",\"title\":\"t\",\"link\":\"https://h/p\",\"userName\":\"gh_x\"");
    }

    /** What the app handed to WeChat, read as WeChat reads it. */
    private SendMessageToWX.Req sent() {
        // Only the newest intent is read, so sent() must follow directly after the share it
        // checks.
        Intent i = d.sent.get(d.sent.size() - 1);
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        return new SendMessageToWX.Req(i.getExtras());
    }

    /** WeChat answers through the SDK's channel into the app's WXEntryActivity. */
    private JSONObject weChatAnswers(int errCode, String extMsg) {
        d.answerWeChat(errCode, extMsg);
        // Waiting for WXEntryActivity to finish makes sure the app has handled the answer before
        // the reply is read.
        assertTrue(d.out.contains("activity finished: WXEntryActivity"));
        return reply();
    }

    private JSONObject reply() {
        // Parses the latest reply on each call, so two calls in a row see the same message.
        return JSON.parseObject(d.lastReply());
    }

    private void installWeChat() throws Exception {
        d = AppDriver.launchMain();
        d.install("com.tencent.mm");
    }

    @Test
    public void withoutWeChatEachJobSaysSo() {
        d = AppDriver.launchMain();
        for (String action : new String[]{"friend_img", "moments_img", "friend_link", "moments_link", "friend_card"}) {
            share(action);
        }
        // A count of exactly 5 shows that each of the five actions gave its own toast and none was
        // skipped.
        assertEquals(5, Collections.frequency(d.toasts, "您的手机没有安装微信"));
        post("wc_login", "");
        assertEquals(false, reply().getBoolean("status"));
        assertEquals("您的手机未安装微信", reply().getString("message"));
        post("wx_get_user_info", "\"functionName\":\"onWx\"");
        // Because functionName is given, the reply is a call such as onWx(...) rather than bare
        // JSON.
        assertTrue(d.lastReply(), d.lastReply().startsWith("onWx(") && d.lastReply().contains("您的手机未安装微信"));
        post("goto_mnp", "\"path\":\"p\"");
        // Without WeChat, goto_mnp starts no intent at all.
        assertTrue(d.sent.isEmpty());
    }

    @Test
    public void sharesGoToWeChatAndItsAnswerReachesThePage() throws Exception {
        installWeChat();
        share("friend_img");
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        // copy_text is put on the system clipboard as part of the share.
        assertEquals("c", d.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        JSONObject r = weChatAnswers(0, null);
        assertEquals("friend_img", r.getString("action"));
        assertEquals(true, r.getBoolean("status"));
        assertEquals(7, r.getJSONObject("user_data").getIntValue("u"));
        assertTrue(d.toasts.contains("分享成功"));

        share("moments_img");
        // friend_* actions go to WXSceneSession and moments_* actions go to WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent().scene);
        share("moments_link");
        req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://h/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("t", req.message.title);
        share("friend_card");
        WXMiniProgramObject card = (WXMiniProgramObject) sent().message.mediaObject;
        // startsWith instead of equals allows the app to append to the given userName and link.
        assertTrue(card.userName + " " + card.path, card.userName.startsWith("gh_x") && card.path.startsWith("https://h/p"));

        post("wc_login", "");
        // Once WeChat is present, sign-in with no answer from WeChat gives the
        // authorization-failure message, not the not-installed one.
        assertEquals("微信授权失败", reply().getString("message"));
    }

    @Test
    public void miniProgramOpensInWeChatAndItsExtMsgReachesThePage() throws Exception {
        installWeChat();
        post("goto_mnp", "\"userName\":\"gh_m\",\"path\":\"pages/a\",\"mnp_type\":\"develop\"");
        // mnp_type "develop" shows up as 1 in the driver's log line of the launch.
        assertTrue(d.out.contains("WeChat opens mini program: " + Constant.WECHAT_APP_ID + ", gh_m, pages/a, 1, "));
        JSONObject r = weChatAnswers(0, "from-mp");
        assertEquals("goto_mnp", r.getString("action"));
        // The extMsg given to WeChat's answer comes back to the page under result.extMsg.
        assertEquals("from-mp", r.getJSONObject("result").getString("extMsg"));
    }
}
