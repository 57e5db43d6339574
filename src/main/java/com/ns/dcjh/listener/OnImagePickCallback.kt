package com.ns.dcjh.listener

import com.alibaba.fastjson.JSONObject

/**
 * 选图结果：每张图一个 JSONObject（path 本地路径、mimeType、width、height、size）
 */
interface OnImagePickCallback {
    fun onPickImage(list: List<JSONObject>)
    fun onPickFailCallback(errorMessage: String)
}
