/*
 * Carries the signed login fields as plain strings: timestamp, jg_reg_id, nonce and signature are
 * set by the caller, and nothing here computes or checks the signature. client has a getter but no
 * setter, so it keeps its starting value.
 */
package com.ns.dcjh.vo;

/**
 * 带签名的登录参数；client 为固定的客户端名
 */
public class SignBaseVo {
    private String client = "android";
    private String timestamp;
    /**
     * The underscore stays in the JSON key, because fastjson takes the name from getJg_reg_id.
     */
    private String jg_reg_id;
    private String nonce;
    private String signature;

    public String getClient() {
        return client;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getJg_reg_id() {
        return jg_reg_id;
    }

    public void setJg_reg_id(String jg_reg_id) {
        this.jg_reg_id = jg_reg_id;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
