/*
 * Generic reply to the web page: the action being answered, the page's user_data sent back, a
 * status, an optional message and a result of any type. It has only plain getters and setters.
 * status is a Boolean object, so it can be set to null, and the getter then returns null.
 */
package com.ns.dcjh.vo;

import com.alibaba.fastjson.JSONObject;

/**
 * 回传网页的通用应答：status 未设置时为 true
 */
public class AppRespVo {
    private String action;
    /**
     * fastjson takes JSON names from the getters, so getUser_data keeps the underscore and the key
     * is user_data.
     */
    private JSONObject user_data;
    private Boolean status = true;
    private String message;
    private Object result;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public JSONObject getUser_data() {
        return user_data;
    }

    public void setUser_data(JSONObject user_data) {
        this.user_data = user_data;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
