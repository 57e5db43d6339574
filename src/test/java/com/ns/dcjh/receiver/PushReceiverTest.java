/*
 * Launches the main screen through AppDriver, sends it JPush broadcasts and bridge actions, and
 * checks the JSON replies the page receives. Custom messages are passed through unchanged, and
 * notification clicks are reported with their type. Device info and registration-id requests are
 * also checked.
 */
package com.ns.dcjh.receiver;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.runner.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** Push messages and notification clicks reach the page; the device and registration ids. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * Set by each test through launchMain before any broadcast or post.
     */
    private AppDriver d;

    /**
     * Wraps json as the value of a one-key object named by extra. For example, extra "x" with
     * {"a":1} is sent as {"x":{"a":1}}. It then returns the parsed last reply.
     */
    private JSONObject push(String action, String extra, String json) {
        d.broadcast(action, "{\"" + extra + "\":" + json + "}");
        return JSON.parseObject(d.lastReply());
    }

    @Test
    public void customMessageReachesThePageAndANotificationClickReportsItsType() {
        d = AppDriver.launchMain();
        String msg = "{\"action\":\"new_msg\",\"result\":{\"n\":2}}";
        // The page must receive the custom message's JSON unchanged.
        assertEquals(JSON.parseObject(msg), push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, msg));
        // A notification click with type "order" must come back as action custom_notice_receive,
        // with the type under result.data.
        JSONObject click = push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"type\":\"order\"}");
        assertEquals("custom_notice_receive", click.getString("action"));
        assertEquals("order", click.getJSONObject("result").getString("data"));
    }

    @Test
    public void deviceInfoHasADeviceIdAndTheRegistrationIdFollowsConsent() {
        d = AppDriver.launchMain();
        d.post("{\"action\":\"get_device_info\",\"user_data\":{}}");
        // The raw reply is the assertion message, so a failure shows what the page got.
        assertFalse(d.lastReply(), JSON.parseObject(d.lastReply()).getJSONObject("result").getString("device_id").isEmpty());
        // The test needs a non-empty id from JPush so the contains check below means something.
        String regId = JPushInterface.getRegistrationID(d.app);
        assertFalse(regId.isEmpty());
        d.post("{\"action\":\"get_jpush_reg_id\",\"params\":{\"functionName\":\"onReg\"}}");
        // With functionName set, the reply is a call to that function whose argument holds the
        // registration id.
        assertTrue(d.lastReply(), d.lastReply().startsWith("onReg(") && d.lastReply().contains(regId));
    }
}
