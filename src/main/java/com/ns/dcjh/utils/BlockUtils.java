/*
 * Supplies four empty callback hooks that a subclass overrides as needed; on the base class every
 * call does nothing.
 */
package com.ns.dcjh.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class BlockUtils {
    public void callback() {

    }

    public void callbackWithJSONArray(JSONArray jsonArray) {

    }

    public void callbackWithJSONObject(JSONObject jsonObject) {
    }

    public void callbackWithBoolean(Boolean result, String message) {

    }
}
