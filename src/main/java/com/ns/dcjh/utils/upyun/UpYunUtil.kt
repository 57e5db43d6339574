/*
 * Uploads files to UpYun storage on new background threads, either as one form request or as
 * parallel blocks, and reports progress, the final URL or a failure message to the listener.
 * formListener holds the listener of the pending form upload, and whichever of the worker and
 * formUploadCancel clears it first sends the only final callback. parallelUploader holds the
 * latest block upload so uploadPause can stop it. Both paths build the URL by appending the save
 * path to the file domain in Constant.
 */
package com.ns.dcjh.utils.upyun

import android.content.Context
import com.ns.dcjh.constant.Constant
import com.upyun.DomainParallelUploader
import com.upyun.FormUploader
import com.upyun.Params
import com.upyun.ParallelUploader
import com.upyun.Result
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/**
 * 又拍云上传：表单上传与断点续传（分块并行），在后台线程进行，结果经 UpYunCompleteListener 回调
 */
class UpYunUtil {
    private val formListener = AtomicReference<UpYunCompleteListener?>()

    @Volatile
    private var parallelUploader: ParallelUploader? = null

    fun formUpload(context: Context, file: File, cityKey: String, uid: String, listener: UpYunCompleteListener) {
        formUpload(file, videoPath(file, cityKey, uid), listener)
    }

    fun formUpload(file: File, savePath: String, listener: UpYunCompleteListener) {
        // A new listener replaces the previous one, so a form upload started earlier finds its
        // listener gone and sends no final callback.
        formListener.set(listener)
        thread {
            val uploader = FormUploader(Constant.UPYUN_BUCKET, Constant.UPYUN_OPERATOR, Constant.UPYUN_PASSWORD)
            uploader.apiDomain = Constant.UPYUN_API_DOMAIN
            val result = try {
                uploader.upload(hashMapOf<String, Any>(Params.SAVE_KEY to savePath), file)
            } catch (e: Exception) {
                // A thrown exception becomes a Result carrying the exception text, so both
                // outcomes go through the same check below.
                Result().apply { msg = e.toString() }
            }
            // 已取消的上传已由 formUploadCancel 回过 fail
            if (!formListener.compareAndSet(listener, null)) return@thread
            if (result.isSucceed) {
                // 表单上传没有中间进度，完成时报 100
                listener.onProgress(100)
                complete(savePath, listener)
            } else {
                listener.fail(result.msg ?: "上传失败")
            }
        }
    }

    /**
     * SDK 的表单上传不能中途停止：取消时立即以 fail 结束，之后到达的结果不再回调
     */
    fun formUploadCancel() {
        formListener.getAndSet(null)?.fail("取消上传")
    }

    fun parallelUpload(context: Context, file: File, cityKey: String, uid: String, listener: UpYunCompleteListener) {
        val savePath = videoPath(file, cityKey, uid)
        val uploader = DomainParallelUploader(Constant.UPYUN_BUCKET, Constant.UPYUN_OPERATOR, Constant.UPYUN_PASSWORD, Constant.UPYUN_API_DOMAIN)
        // Progress is the count of finished blocks as a whole percent; for example, block 3 of 8
        // gives 37.
        uploader.setOnProgressListener { index, total -> listener.onProgress(index * 100 / total) }
        // Stored before the worker starts so uploadPause can reach it; each new call replaces it.
        parallelUploader = uploader
        thread {
            try {
                // A false return, as after uploadPause, is reported as 上传失败.
                if (uploader.upload(file.absolutePath, savePath, null)) complete(savePath, listener) else listener.fail("上传失败")
            } catch (e: Exception) {
                listener.fail(e.message ?: "上传失败")
            }
        }
    }

    /**
     * 暂停断点续传：SDK 在下一块开始前停下，上传以 fail 结束
     */
    fun uploadPause() {
        parallelUploader?.pause()
    }

    private fun complete(savePath: String, listener: UpYunCompleteListener) {
        // Save paths from videoPath start with a slash, so they join the domain directly.
        val url = Constant.UPYUN_FILE_DOMAIN + savePath
        listener.complete(url, UpYunEntity(savePath, url))
    }

    /**
     * Builds /video/<cityKey>/<uid>/<yyyyMMdd>/<timestamp><six random characters>.<extension>,
     * with the extension taken from the local file.
     */
    private fun videoPath(file: File, cityKey: String, uid: String): String =
        "/video/$cityKey/$uid/${TimeUtils.getCurrDayFormat("yyyyMMdd")}/${TimeUtils.getTimestamp()}${RandomUtil.getRandomString(6)}.${file.extension}"
}
