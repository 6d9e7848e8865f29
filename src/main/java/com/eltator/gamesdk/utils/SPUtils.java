/*
 * Reads and writes the tw_sdk_sp preferences file. put stores a Long as a long and any other
 * object as its String.valueOf text, and get chooses the typed read from the class of the default
 * it is given.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*SDK 的 SharedPreferences：Long 按 long 存取，其他按字符串*/
public class SPUtils {
    private static final String FILE_NAME = "tw_sdk_sp";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A non-Long default must be a String or null, or the cast throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }
}
