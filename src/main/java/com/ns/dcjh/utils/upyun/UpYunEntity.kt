package com.ns.dcjh.utils.upyun

/**
 * 一次上传的结果：存储路径和文件地址
 */
class UpYunEntity(val path: String, val url: String)
