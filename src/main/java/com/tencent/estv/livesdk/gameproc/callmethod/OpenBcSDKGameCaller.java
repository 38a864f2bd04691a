/*
 * Handles the "OpenBcSDK" request by driving `BcSDKFacade` according to `method_type`: "init"
 * initialises it with the starter's context, and "showPanel" shows its panel.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.text.TextUtils;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estvbc.BcSDKFacade;
import com.tencent.estvbc.manager.gamecaller.AndroidCaller;

import org.json.JSONObject;

/**
 * 打开 BcSDK
 */
public class OpenBcSDKGameCaller extends BaseGameCaller {

    public OpenBcSDKGameCaller(String callbackUUID, IPluginController pluginController) {
        super(callbackUUID, pluginController);
    }

    @Override
    public void call(String json, byte[] byteData) {
        try {
            // Checks that `BcSDKFacade` is loadable first. If it is absent,
            // `ClassNotFoundException` is reported as -1 with its message.
            Class.forName("com.tencent.estvbc.BcSDKFacade");
            JSONObject jsonObject = new JSONObject(json);
            String methodType = jsonObject.getString("method_type");

            // For "init" the success callback fires only once the bc SDK's `AndroidCaller` calls
            // back, and the returned JSON is discarded. For "showPanel" the callback is sent
            // immediately after the call.
            if (TextUtils.equals(methodType, "init")) {
                BcSDKFacade.init(ESTPluginStarter.getInstance().getContext(), json, 3);
                // The listener is installed after `init`, so it replaces any earlier one and is
                // not yet in place while `init` runs.
                AndroidCaller.getInstance().setCallBack(new AndroidCaller.CallBack() {
                    @Override
                    public void onCall(String retJson) {
                        callback(0, "");
                    }
                });
            } else if (TextUtils.equals(methodType, "showPanel")) {
                BcSDKFacade.showPanel(ESTPluginStarter.getInstance().getContext(), json);
                callback(0,"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback(-1,"exception:"+e.getMessage());
        }
    }
}
