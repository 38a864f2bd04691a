/*
 * Dispatches a game-function request from the SDK by method name to a one-shot caller object,
 * which runs the request and reports back through the plugin controller under the given callback
 * UUID. Each request builds a fresh caller, so no state is shared between requests.
 */
package com.tencent.estv.livesdk.gameproc;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.callmethod.BaseGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.GetMSDKUrlGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.MidasPayCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.OpenBcSDKGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.OpenMSDKWebViewGameCaller;
import com.tencent.estv.livesdk.gameproc.callmethod.ShareFunGameCaller;

/**
 * 游戏功能给 SDK 提供的接口,分发器
 */
public class ESTGameFunUtils {

    public static void callOnGameProcess(String method,  String json, byte[] byteData, String callbackUUID,
                                         IPluginController pluginController) {
        try {
            // An unknown method name yields null and the request is dropped without any callback.
            // Any exception thrown by a caller is only printed, not reported back.
            BaseGameCaller caller = getGameCaller(method,callbackUUID,pluginController);
            if (caller != null){
                caller.call(json,byteData);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Matching is exact and case-sensitive, e.g. "midaspay" returns null while "MidasPay" returns
     * a `MidasPayCaller`.
     */
    private static BaseGameCaller getGameCaller(String method, String callbackUUID,
                                                IPluginController pluginController){
        if ("GetMSDKUrl".equals(method)){
            return new GetMSDKUrlGameCaller(callbackUUID,pluginController);
        }else if ("shareFun".equals(method)){
            return new ShareFunGameCaller(callbackUUID,pluginController);
        }else if ("OpenMSDKWebView".equals(method)){
            return new OpenMSDKWebViewGameCaller(callbackUUID,pluginController);
        }else if ("MidasPay".equals(method)){
            return new MidasPayCaller(callbackUUID,pluginController);
        }else if ("OpenBcSDK".equals(method)){
            return new OpenBcSDKGameCaller(callbackUUID,pluginController);
        }else {
            return null;
        }
    }
}
