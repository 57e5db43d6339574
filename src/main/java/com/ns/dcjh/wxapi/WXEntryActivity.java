/*
 * Receives callbacks from the WeChat SDK and turns them into EventBus messages. onCreate hands the
 * launching intent to a WeChat API object built with the app id, and that object calls back onReq
 * or onResp on this activity. A successful share becomes one MessageEvent, and a mini-program
 * launch response becomes another that carries its extMsg. Each callback ends by finishing the
 * activity, so it never stays on screen.
 */
package com.ns.dcjh.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.constant.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：把分享结果和小程序返回的 extMsg 转成 MessageEvent 发出，随即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When handleIntent reports false, no callback is expected here, so the activity is closed
        // directly.
        if (!WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp) {
            // 首页只把此消息当作分享成功处理
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // A cancelled or failed share posts nothing; only ERR_OK reaches this event.
                EventBus.getDefault().post(new MessageEvent(Constant.MSG_EVENT_COMMAND_SENDMESSAGE_TO_WX));
            }
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            // The mini program's extMsg is put under the key extMsg, so listeners read it from the
            // event extras. It is posted whatever the errCode is.
            JSONObject extras = new JSONObject();
            extras.put("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
            MessageEvent event = new MessageEvent(Constant.MSG_EVENT_COMMAND_LAUNCH_WX_MINIPROGRAM);
            event.setExtras(extras);
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
