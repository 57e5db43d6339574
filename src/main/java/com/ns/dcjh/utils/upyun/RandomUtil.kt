package com.ns.dcjh.utils.upyun

import kotlin.random.Random

/**
 * 随机数工具类
 */
object RandomUtil{
    private const val STRING: String =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    //随机字符串
    fun getRandomString(length: Int): String {
        val random = Random.Default
        val sb = StringBuffer()
        for (i in 0 until length) {
            // A length of 0 or less returns an empty string.
            val number = random.nextInt(STRING.length)

            sb.append(STRING[number])
        }
        return sb.toString()
    }
}
