package com.ns.dcjh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.ui.activity.WebviewX5Activity;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;

/**
 * 极光推送接收：自定义消息（内容为发给网页的 JSON）转发给首页；点击通知时带着通知的 type 打开首页。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            MessageEvent event = new MessageEvent(Constant.MSG_EVENT_RECEIVED_MSG);
            event.setExtras(JSONObject.parseObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
            EventBus.getDefault().post(event);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            JSONObject extras = JSONObject.parseObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            Intent open = new Intent(context, WebviewX5Activity.class);
            open.putExtra("type", extras == null ? null : extras.getString("type"));
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
