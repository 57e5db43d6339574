/*
 * A login reply made of an action, a primitive status that starts as true, an optional message and
 * a SignBaseVo result. Because status is a boolean, its getter is isStatus, which fastjson still
 * writes under the key status.
 */
package com.ns.dcjh.vo;

/**
 * reg_id_login 应答（wc_login 失败时也用它）
 */
public class RegIdLoginRespVo {
    private String action;
    private boolean status = true;
    private String message;
    private SignBaseVo result;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SignBaseVo getResult() {
        return result;
    }

    public void setResult(SignBaseVo result) {
        this.result = result;
    }
}
