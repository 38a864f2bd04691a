// Stand-in for Midas' pay API (billing service, not rebuilt here). There is no billing service
// behind it: every purchase answers unpaid, result code -1.
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
    private static String sEnv = "release";
    private static boolean sLogEnable;

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    /**
     * Calls back at once on the caller's thread, while Midas answers only after its pay screen
     * closes.
     */
    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callBack) {
        if (sLogEnable) {
            android.util.Log.d("APMidasPayAPI", "launchPay " + request.saveValue + " in " + sEnv);
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = -1;
        response.resultMsg = "unpaid: no billing service";
        callBack.MidasPayCallBack(response);
    }
}
