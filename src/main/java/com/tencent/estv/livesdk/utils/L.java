/*
 * Logging wrapper that forwards to android.util.Log only while the static DEBUG flag is true. The
 * flag defaults to false, so nothing is logged until some caller sets it.
 */
package com.tencent.estv.livesdk.utils;

import android.util.Log;

/**
 * Description:日志工具
 */
public class L {

    public static boolean DEBUG;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

}
