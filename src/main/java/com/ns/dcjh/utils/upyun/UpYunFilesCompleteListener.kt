/*
 * Callback for a multi-file upload: all URLs together, or one failure message.
 */
package com.ns.dcjh.utils.upyun

import java.util.ArrayList

interface UpYunFilesCompleteListener {
    fun complete(urls: ArrayList<String>)
    fun fail(errorStr: String)
}
