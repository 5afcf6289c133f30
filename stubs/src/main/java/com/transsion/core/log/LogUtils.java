/*
 * Stand-in for the outside core library (com.transsion.core), written for this module.
 * The real LogUtils is a logging wrapper; this one writes to android.util.Log.
 */
package com.transsion.core.log;

import android.util.Log;

public class LogUtils {

    /**
     * Writes a debug line under the given tag.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
