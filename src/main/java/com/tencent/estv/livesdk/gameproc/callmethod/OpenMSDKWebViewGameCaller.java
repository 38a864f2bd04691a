/*
 * Handles the "OpenMSDKWebView" request by opening `url` in the MSDK web view. It reaches the MSDK
 * API through reflection, trying the v3 entry point first and the v5 one second, so it works with
 * whichever library is present. Success or failure goes back through `callback`.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 通过 MSDK 打开 WebView
 */
public class OpenMSDKWebViewGameCaller extends BaseGameCaller {

    private static String TAG = "livesdk_OpenMSDKWebView";

    public OpenMSDKWebViewGameCaller(String callbackUUID, IPluginController pluginController) {
        super(callbackUUID, pluginController);
    }

    @Override
    public void call(String json, byte[] byteData) {
        L.d(TAG, String.format("call, param = %s", json));
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = jsonObject.getString("url");
            // `orientation` defaults to 1 when absent and is used only by the v5 call.
            int orientation = jsonObject.optInt("orientation", 1);

            if (StringUtils.isNotEmpty(url)) {
                if (openWebView(url, orientation)) {
                    callback(0, "success");
                } else {
                    callback(-1, "openWebView fail");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback(-1, "exception:" + e.getMessage());
        }
    }

    /**
     * Returns true as soon as one reflective call succeeds. The v5 attempt runs only if the v3
     * class or method is missing or the call throws. False means both attempts failed, and only
     * the v5 error is printed.
     */
    private boolean openWebView(String url, int orientation) {
        // v3版本
        try {
            L.d(TAG, "尝试调用v3版本");
            Class cls = Class.forName("com.tencent.msdk.api.WGPlatform");
            // The v3 API takes just the URL. A null receiver works because the method is called
            // statically.
            Method method = cls.getDeclaredMethod("callWGOpenUrl", String.class);
            method.invoke(null, url);
            L.d(TAG, "调用v3版本成功");
            return true;
        } catch (Exception ignore) {


            // v5版本
            try {
                L.d(TAG, "尝试调用v5版本");
                Class cls = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                Method method = cls.getDeclaredMethod("openUrl", String.class, int.class, boolean.class,
                        boolean.class, String.class, boolean.class);
                // The orientation comes from the game's JSON (1 when absent); the other arguments
                // are fixed values.
                method.invoke(null, url, orientation, false, true, "", false);
                L.d(TAG, "调用v5版本成功");
                return true;
            } catch (Exception e) {
                L.d(TAG, "调用v5版本失败");
                e.printStackTrace();
            }
        }

        return false;
    }
}
