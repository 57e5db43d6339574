/*
 * Builds strings of n random decimal digits; an n of 0 or less gives an empty string.
 */
package com.ns.dcjh.utils.oss

import kotlin.random.Random

object MessageDigestUtils {
    /**
     * n 位随机数字串
     */
    fun getRandomNumberStr(n: Int): String = (1..n).joinToString("") { Random.nextInt(10).toString() }
}
