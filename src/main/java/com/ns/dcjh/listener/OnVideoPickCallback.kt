package com.ns.dcjh.listener

import java.io.File

/**
 * 选视频结果：复制到应用文件夹的视频、它的 MIME 类型（如 video/mp4）、封面图本地路径（取不到帧时为空串）
 */
interface OnVideoPickCallback {
    fun onPickCallback(file: File, mimeType: String, imagePath: String)
    fun onPickFailCallback(errorMessage: String)
}
