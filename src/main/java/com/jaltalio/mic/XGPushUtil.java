/*
 * Keeps an application Context in a static field so that GetAndroidToken can read the push token.
 * SetContext must run before any GetAndroidToken call.
 */
package com.jaltalio.mic;

import android.content.Context;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.msdk.tools.Logger;

public class XGPushUtil {
    private static Context s_context;

    public static void SetContext(Context context){
        s_context = context;
    }

    public static String GetAndroidToken(){
        // Reads whatever Context SetContext last stored; this stays null until the main activity's
        // onCreate sets it.
        String token = XGPushConfig.getToken(s_context);
        Logger.d("\ufffd\ufffdcom.qqgame.mic.XGPushUtil\ufffd\ufffd", "GetAndroidToken:" + token);
        return token;
    }
}
