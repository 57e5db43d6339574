/*
 * Callback for one upload: the URL with its entity, a failure message, or progress.
 */
package com.ns.dcjh.utils.upyun

interface UpYunCompleteListener {
    fun complete(url: String, entity: UpYunEntity)
    fun fail(errorStr: String)
    //上传进度
    fun onProgress(percent : Int) 
}
