/*
 * Holds the running resumable-upload task so another thread can cancel it; cancel does nothing
 * until the task is set.
 */
package com.ns.dcjh.utils.oss

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ResumableUploadResult

/**
 * 正在进行的一次断点续传（OSS SDK 的分片上传任务）
 */
class OSSMultiPartUploader {
    @Volatile
    var task: OSSAsyncTask<ResumableUploadResult>? = null

    fun cancel() {
        task?.cancel()
    }
}
