/*
 * Pairs an action name with a ClientInfoVo result as the reply object; it has only plain getters
 * and setters.
 */
package com.ns.dcjh.vo;

/**
 * get_client 应答
 */
public class ClientInfoRespVo {
    private String action;
    private ClientInfoVo result;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ClientInfoVo getResult() {
        return result;
    }

    public void setResult(ClientInfoVo result) {
        this.result = result;
    }
}
