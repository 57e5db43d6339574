/*
 * Posts the location action and answers the explanation window, then the permission request. A
 * refusal must produce a failure reply that echoes user_data. A grant starts AMap, which finds no
 * position here, so no location reply may appear.
 */
package com.ns.dcjh.ui.activity;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.runner.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's location request: explanation, then the system's permission request. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private AppDriver d;

    /**
     * Each call launches a fresh main screen, checks that the last output line is the explanation
     * window, confirms it with button1 and then taps the given permission button.
     */
    private void ask(String answer) {
        d = AppDriver.launchMain();
        d.post("{\"action\":\"location\",\"params\":{},\"user_data\":{\"u\":3}}");
        // d.out is the full output log, passed as the message so a failure shows it.
        assertTrue(d.out.toString(), d.out.get(d.out.size() - 1).startsWith("window: 位置权限使用说明"));
        d.tap("button1");
        d.tap(answer);
    }

    @Test
    public void aRefusalIsAnswered() {
        ask("permission_deny_button");
        JSONObject r = JSON.parseObject(d.lastReply());
        assertEquals("location", r.getString("action"));
        assertEquals(false, r.getBoolean("status"));
        assertEquals("请开启定位权限", r.getString("message"));
        // user_data from the request must be echoed back unchanged.
        assertEquals(3, r.getJSONObject("user_data").getIntValue("u"));
    }

    /** AMap starts but finds no position here (no device, no AMap servers): no reply, no made-up one. */
    @Test
    public void aGrantStartsAMap() {
        ask("permission_allow_button");
        // Gives AMap 2000 ms to answer before checking that no location reply was sent.
        d.waitMs(2000);
        assertFalse(d.out.toString(), d.out.toString().contains("reply: {\"action\":\"location\""));
    }

    @Test
    public void aGrantBeforeAnyMapKeyDoesNotCrash() {
        // An empty map key must still survive a grant. The property is cleared in finally so later
        // tests get the normal key.
        System.setProperty("stub.amap_key", "");
        try {
            aGrantStartsAMap();
        } finally {
            System.clearProperty("stub.amap_key");
        }
    }
}
