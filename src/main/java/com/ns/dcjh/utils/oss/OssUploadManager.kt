/*
 * Runs resumable uploads of local files to the bucket in Constant through one shared instance.
 * getInstance creates or reuses that instance and refreshes its application context, and init must
 * then build the client before uploadWithBreakpoint is called. uploadWithBreakpoint stores a new
 * OSSMultiPartUploader as the current task and forwards progress, success and failure to the
 * listener. finish clears the current task only if it still belongs to the upload that ended, so
 * an upload started in the meantime stays current.
 */
package com.ns.dcjh.utils.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.ns.dcjh.constant.Constant
import java.io.File

/**
 * 视频的断点续传：OSS SDK 的分片上传，断点记录保存在应用文件夹的 oss_record 目录；同一时间只有一个任务
 */
class OssUploadManager private constructor() {
    private lateinit var context: Context
    private var client: OSS? = null

    @Volatile
    var currentUploadTask: OSSMultiPartUploader? = null
        private set

    fun init() {
        client = OSSUploadUtils.newClient(context)
    }

    fun uploadWithBreakpoint(objectKey: String, localPath: String, listener: UploadManagerListener) {
        // The SDK keeps its breakpoint records in this folder, so a later request for the same
        // object and file can continue where an earlier one stopped.
        val recordDirectory = File(context.filesDir, "oss_record").apply { mkdirs() }.absolutePath
        val request = ResumableUploadRequest(Constant.OSS_BUCKET, objectKey, localPath, recordDirectory)
        // Progress is a whole percent by integer division; for example, 3 MB of 8 MB gives 300/8 =
        // 37.
        request.setProgressCallback { _, currentSize, totalSize -> listener.onProgress((currentSize * 100 / totalSize).toInt()) }
        val uploader = OSSMultiPartUploader()
        // This is set before the upload starts so cancelUpload can reach it. Replacing it does not
        // cancel an earlier upload that is still running.
        currentUploadTask = uploader
        listener.onPrepare()
        uploader.task = client!!.asyncResumableUpload(request, object : OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
            override fun onSuccess(request: ResumableUploadRequest, result: ResumableUploadResult) {
                finish(uploader)
                listener.onSuccess()
            }

            override fun onFailure(request: ResumableUploadRequest, clientException: ClientException?, serviceException: ServiceException?) {
                finish(uploader)
                // The failure message is the client error's message first, then the service's raw
                // message, then a default text.
                listener.onFailure(clientException?.message ?: serviceException?.rawMessage ?: "上传失败")
            }
        })
    }

    fun cancelUpload() {
        // The current task is cleared at once; when the cancelled upload's callback arrives later,
        // finish finds nothing left to clear.
        currentUploadTask?.cancel()
        currentUploadTask = null
    }

    private fun finish(uploader: OSSMultiPartUploader) {
        if (currentUploadTask === uploader) currentUploadTask = null
    }

    companion object {
        private var instance: OssUploadManager? = null

        @Synchronized
        fun getInstance(context: Context): OssUploadManager =
            (instance ?: OssUploadManager().also { instance = it }).apply { this.context = context.applicationContext }
    }
}
