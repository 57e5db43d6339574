package com.ns.dcjh.bean;

/**
 * 以 functionName(json) 形式回传网页的数据：code 0 成功，1 失败
 */
public class APPResponseToWebBean<T> {
    private int code;
    private T data;
    private String message;
    private String functionName;

    public APPResponseToWebBean(int code, T data, String message, String functionName) {
        this.code = code;
        this.data = data;
        this.message = message;
        this.functionName = functionName;
    }
}
