/*
 * Static wrappers over android.util.Log, one per level, passing tag and message straight through;
 * the three-argument e also logs the throwable's stack trace.
 */
package com.rallaria.pandora.srp.util.log;

import android.util.Log;

public class LogUtil {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
