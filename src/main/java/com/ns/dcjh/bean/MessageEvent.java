package com.ns.dcjh.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * EventBus 消息：messageId 取 Constant.MSG_* ，extras 携带数据（可为空）
 */
public class MessageEvent {
    private final Integer messageId;
    private JSONObject extras;

    public MessageEvent(int messageId) {
        this.messageId = messageId;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }
}
