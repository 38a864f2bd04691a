// Stand-in for MSDK's logger (the MSDK SDK is not here): writes to android.util.Log.
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
