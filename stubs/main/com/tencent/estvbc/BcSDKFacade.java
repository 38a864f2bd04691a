// Stand-in for BcSDK's facade (outside code, not available here). init keeps the params and
// answers, on the main thread once the call returns, through the game caller of its engine type
// (3: AndroidCaller) with {"method":"init","result":0}; showPanel answers
// {"method":"showPanel","result":0}, or -1 before init.
package com.tencent.estvbc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.estvbc.manager.gamecaller.AndroidCaller;

public class BcSDKFacade {
    private static String sParams;

    public static void init(Context context, String params, int engineType) {
        sParams = params;
        if (engineType == 3) {
            answer("init", 0);
        }
    }

    public static void showPanel(Context context, String params) {
        answer("showPanel", sParams == null ? -1 : 0);
    }

    private static void answer(final String method, final int result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AndroidCaller.getInstance().call("{\"method\":\"" + method + "\",\"result\":" + result + "}");
            }
        });
    }
}
