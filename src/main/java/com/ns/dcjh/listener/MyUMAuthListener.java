package com.ns.dcjh.listener;

import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.base.BaseActivity;
import com.ns.dcjh.utils.BlockUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts UMAuthListener to two BlockUtils callbacks on the activity's UI thread: success hands the
 * user map (unionid, openid, name, profile_image_url, gender), error hands {"action": code}
 * (-1: WeChat is not installed).
 */
public class MyUMAuthListener implements UMAuthListener {

    private final BaseActivity mContext;

    private BlockUtils onSuccess;

    private BlockUtils onError;

    public MyUMAuthListener(BaseActivity context) {
        this.mContext = context;
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        if (onSuccess == null) return;
        JSONObject userData = new JSONObject(new HashMap<>(data));
        mContext.runOnUiThread(() -> onSuccess.callbackWithJSONObject(userData));
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        if (onError == null) return;
        JSONObject obj = new JSONObject();
        obj.put("action", action);
        mContext.runOnUiThread(() -> onError.callbackWithJSONObject(obj));
    }

    public void setOnSuccess(BlockUtils onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setOnError(BlockUtils onError) {
        this.onError = onError;
    }
}
