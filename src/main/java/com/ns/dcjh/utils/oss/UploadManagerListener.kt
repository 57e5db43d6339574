/*
 * Callbacks that one resumable upload sends to its caller, with progress as a percent from 0 to
 * 100.
 */
package com.ns.dcjh.utils.oss

/**
 * 断点续传的进度回调：开始、百分比进度、成功、失败（含取消）
 */
interface UploadManagerListener {
    fun onPrepare()
    fun onProgress(progress: Int)
    fun onSuccess()
    fun onFailure(errorMessage: String)
}
