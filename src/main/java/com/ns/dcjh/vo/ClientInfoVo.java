/*
 * Carries device facts: screen width and height, a version text, a role, brand, model and an
 * integer code. Nothing here computes or checks the values; the int fields stay 0 and the strings
 * stay null until set, so whoever fills the object decides what each means, including the units of
 * width and height.
 */
package com.ns.dcjh.vo;

/**
 * 客户端信息
 */
public class ClientInfoVo {
    private int width;
    private int height;
    private String version;
    private String role;
    private String brand;
    private String model;
    private int code;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
