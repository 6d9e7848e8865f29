/*
 * Logs under the TwSDK tag; String.valueOf makes a null message log as the text null.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

public class TwLogUtils {
    private static final String TAG = "TwSDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
