/*
 * Static helpers: random alphanumeric strings from SecureRandom, an MD5 hex signature over
 * concatenated values, and no-wrap Base64 of UTF-8 text.
 */
package com.ns.dcjh.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

/**
 * 随机串、签名与 Base64
 */
public class HelperUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS; a length of 0 gives an empty
            // string.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 签名：按列表顺序直接拼接各值（null 按空串），取 UTF-8 字节的 MD5，小写十六进制
     */
    public static String createSignature(List<String> values) {
        StringBuilder joined = new StringBuilder();
        // No separator is inserted, so ["ab","c"] and ["a","bc"] produce the same signature.
        for (String value : values) {
            joined.append(value == null ? "" : value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so the 16-byte digest always becomes 32 characters;
                // byte -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * UTF-8 编码后 Base64，不换行（结果放在 appResponse("…") 中）
     */
    public static String strToBase64(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
