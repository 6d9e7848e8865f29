/*
 * Reads the package name from the given context.
 */
package com.eltator.gamesdk.versionupdates;

import android.content.Context;

public class ApkUtils {

    /*应用包名，FileProvider 的 authority 以它开头*/
    public static String getApkPkg(Context context) {
        return context.getPackageName();
    }
}
