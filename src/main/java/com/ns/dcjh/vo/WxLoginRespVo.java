/*
 * Pairs an action name with a WxUserInfoVo result, which carries both the user fields and the
 * signed login fields.
 */
package com.ns.dcjh.vo;

/**
 * wc_login 应答
 */
public class WxLoginRespVo {
    private String action;
    private WxUserInfoVo result;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public WxUserInfoVo getResult() {
        return result;
    }

    public void setResult(WxUserInfoVo result) {
        this.result = result;
    }
}
