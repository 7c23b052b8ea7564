/*
 * Typed access to a named private SharedPreferences file. put chooses the editor method from the
 * runtime type of value, stores anything that is not Integer, Boolean, Long or Float as its
 * toString text, and saves asynchronously with apply. get chooses the getter from the type of
 * defaultValue, so the default must match the type stored under that key.
 */
package com.dradatro.topsdk.data.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {

    private SPUtils() {
    }

    public static void put(Context context, String spName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value writes a null string, which SharedPreferences treats as removing the
            // key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String spName, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A default of any other type must be a String or null. A Double default, for example,
        // throws ClassCastException here.
        return sp.getString(key, (String) defaultValue);
    }
}
