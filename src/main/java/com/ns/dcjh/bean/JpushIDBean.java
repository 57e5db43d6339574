package com.ns.dcjh.bean;

/**
 * 极光推送注册 ID
 */
public class JpushIDBean {
    private String registrationId;

    public JpushIDBean(String registrationId) {
        this.registrationId = registrationId;
    }
}
