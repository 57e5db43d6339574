/*
 * Each getInstance call builds a light wrapper around the same private preferences file. setObject
 * picks the typed putter from the runtime class and commits synchronously. objectForKey reads
 * through getAll, so the stored type comes back as an Object.
 */
package com.ns.dcjh.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写：可存 String、Boolean、Long、Integer、Float，读取时返回存入时的类型
 */
public class SharedPreferencesUtils {
    private static final String SP_NAME = "dcjh_config";
    private final SharedPreferences sp;

    private SharedPreferencesUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Context context) {
        return new SharedPreferencesUtils(context);
    }

    /**
     * 没有该键时返回默认值
     */
    public Object objectForKey(String key, Object defaultValue) {
        // A stored value is returned as is; only a missing key yields the default.
        Object value = sp.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public void setObject(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double, is stored as its toString; a null value removes
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // commit blocks until the write finishes, so CrashHandler's stored path survives the
        // process dying right afterwards.
        editor.commit();
    }

    public void removeObjectForKey(String key) {
        sp.edit().remove(key).commit();
    }

    public boolean contain(String key) {
        return sp.contains(key);
    }
}
