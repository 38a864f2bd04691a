// Stand-in for the TBS web view SDK (not here): the app always asks for the system WebView,
// which is all there is here.
package com.tencent.smtt.sdk;

import android.util.Log;

public class QbSdk {
    private static boolean sForceSysWebView = false;

    public static void forceSysWebView() {
        sForceSysWebView = true;
        Log.i("QbSdk", "forceSysWebView " + sForceSysWebView);
    }
}
