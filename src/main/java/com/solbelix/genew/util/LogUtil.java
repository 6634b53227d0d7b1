/*
 * Writes error-level log messages under the fixed tag "GENEW".
 */
package com.solbelix.genew.util;

import android.util.Log;

public class LogUtil {

    public static void e(String msg) {
        Log.e("GENEW", msg);
    }
}
