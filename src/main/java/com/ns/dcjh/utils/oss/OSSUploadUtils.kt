/*
 * Uploads images to the bucket named in Constant, on a new background thread per call, and reports
 * the object URLs. Both entry points turn each image into bytes plus a file extension inside a
 * lambda and pass that lambda to upload. upload names the object, stores it and returns its public
 * URL, or null on failure; mapNotNull then drops the nulls, so the callback list can be shorter
 * than the input. newClient builds a client from the application context and is also used by
 * OssUploadManager.
 */
package com.ns.dcjh.utils.oss

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.ns.dcjh.constant.Constant
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.concurrent.thread

/**
 * 图片上传到 OSS：对象名 <category>/<yyyyMM>/<stationKey>/<uid>/<毫秒><4位随机数>.<扩展名>，回调对象地址。
 * 在后台线程上传；上传失败的图片不出现在回调的地址里。
 */
object OSSUploadUtils {

    /**
     * images 每项的 path 为 base64 的 data URI（data:image/png;base64,...）或本地路径
     */
    fun uploadInputImages(context: Context, category: String, stationKey: String, uid: String, images: List<JSONObject>, callback: (List<String>) -> Unit) {
        thread {
            val client = newClient(context)
            // The callback runs on the worker thread, with the URLs in input order.
            callback(images.mapNotNull { image ->
                upload(client, category, stationKey, uid) {
                    val path = image.getString("path")
                    if (path.startsWith("data:")) {
                        // For a data URI, the bytes come from the base64 text after the first
                        // comma, and the extension is the text between the first slash and the
                        // semicolon, so data:image/png;base64,... gives png.
                        Base64.decode(path.substringAfter(","), Base64.DEFAULT) to path.substringAfter("/").substringBefore(";")
                    } else {
                        // Any other path is read as a local file, and the extension comes from its
                        // file name.
                        File(path).readBytes() to File(path).extension
                    }
                }
            })
        }
    }

    /**
     * list 为选图结果（path、mimeType、width）；宽于 maxWidth 的图等比缩到 maxWidth 再上传，回调 {list: [地址]}
     */
    fun uploadImagesWithoutDeal(context: Context, category: String, stationKey: String, uid: String, maxWidth: Int, list: List<JSONObject>, callback: (JSONObject) -> Unit) {
        thread {
            val client = newClient(context)
            val urls = list.mapNotNull { image ->
                upload(client, category, stationKey, uid) {
                    val file = File(image.getString("path"))
                    // A maxWidth of 0 or less turns scaling off, and images no wider than maxWidth
                    // are uploaded as their original bytes. The check uses the width from the
                    // JSON, while scaling uses the decoded bitmap's size.
                    if (maxWidth <= 0 || image.getIntValue("width") <= maxWidth) {
                        file.readBytes() to file.extension
                    } else {
                        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                        // The height keeps the ratio by integer division: 4000x3000 with maxWidth
                        // 1080 gives 3000*1080/4000 = 810.
                        val scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.height * maxWidth / bitmap.width, true)
                        // Only image/png stays PNG; every other type is re-encoded as JPEG at
                        // quality 90 with a jpg extension.
                        val png = image.getString("mimeType") == "image/png"
                        val out = ByteArrayOutputStream()
                        scaled.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, out)
                        out.toByteArray() to if (png) "png" else "jpg"
                    }
                }
            }
            callback(JSONObject().apply { put("list", urls) })
        }
    }

    fun newClient(context: Context): OSS = OSSClient(context.applicationContext, Constant.OSS_ENDPOINT,
        OSSPlainTextAKSKCredentialProvider(Constant.OSS_ACCESS_KEY_ID, Constant.OSS_ACCESS_KEY_SECRET))

    /**
     * 上传 content() 给出的字节与扩展名，返回对象地址；读取或上传失败时返回 null
     */
    private fun upload(client: OSS, category: String, stationKey: String, uid: String, content: () -> Pair<ByteArray, String>): String? = try {
        val (bytes, ext) = content()
        // The key joins the category, the current year and month, stationKey and uid, then a file
        // name made of the current milliseconds plus four random digits and the extension.
        val key = "$category/${SimpleDateFormat("yyyyMM").format(Date())}/$stationKey/$uid/" +
                "${System.currentTimeMillis()}${MessageDigestUtils.getRandomNumberStr(4)}.$ext"
        client.putObject(PutObjectRequest(Constant.OSS_BUCKET, key, bytes))
        client.presignPublicObjectURL(Constant.OSS_BUCKET, key)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
