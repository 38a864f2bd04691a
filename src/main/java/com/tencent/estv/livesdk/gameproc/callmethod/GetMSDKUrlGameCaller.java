/*
 * Handles the "GetMSDKUrl" request: it reads `url` from the JSON, asks `MSDKUtil` for the MSDK
 * form of it, and reports the outcome through `callback`.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 MSDK Url
 */
public class GetMSDKUrlGameCaller extends BaseGameCaller {

    public GetMSDKUrlGameCaller(String callbackUUID,
                                IPluginController pluginController){
        super(callbackUUID, pluginController);
    }

    @Override
    public void call(String json, byte[] byteData) {
        try {
            JSONObject rootObject = new JSONObject(json);
            // A missing `url` key throws here and is reported as -1 with "exception:" plus the
            // message.
            String url =rootObject.getString("url");
            String result = MSDKUtil.getMsdkUrl(url);
            // A non-empty result is sent as code 0 with {"url": result}. An empty one gives code
            // -1 and "result empty".
            if (StringUtils.isNotEmpty(result)){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url",result);
                callback(0, jsonObject.toString());
            }else {
                callback(-1, "result empty");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback(-1, "exception:" + e.getMessage());
        }
    }
}
