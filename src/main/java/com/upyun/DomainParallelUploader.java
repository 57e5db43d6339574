package com.upyun;

import java.io.IOException;
import java.util.Map;

/**
 * ParallelUploader（又拍云 SDK 的断点续传）把 API 地址固定为 https://v0.api.upyun.com，没有设置域名的方法；
 * 这个子类在 SDK 的 init 之后把请求地址换成给定的 API 域名（同包才能覆盖 init），其余协议不变。
 */
public class DomainParallelUploader extends ParallelUploader {
    private final String apiDomain;

    public DomainParallelUploader(String bucketName, String userName, String password, String apiDomain) {
        super(bucketName, userName, password);
        this.apiDomain = apiDomain;
    }

    @Override
    void init(String filePath, String uploadPath, Map<String, String> params) throws IOException {
        super.init(filePath, uploadPath, params);
        url = apiDomain + UpYunUtils.formatPath(bucketName, uploadPath);
    }
}
