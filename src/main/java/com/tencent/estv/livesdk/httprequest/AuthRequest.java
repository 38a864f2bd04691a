/*
 * Builds the body for the /v1/core/auth request: the msdk parameters, nickname and avatar, plus
 * fixed values for is_ws, config_key and encrypt_type. Sending and signing come from BaseRequest.
 */
package com.tencent.estv.livesdk.httprequest;

import com.tencent.estv.livesdk.pluginproc.bean.ConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest<T> extends BaseRequest<T> {
    private final String msdkParams;
    private final String nickName;
    private final String avatarUrl;

    public AuthRequest(String msdkParams, String nickName, String avatarUrl) {
        this.msdkParams = msdkParams;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }

    @Override
    protected String getParams() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed, and whatever was put so far is still returned. org.json's
        // put removes a key whose value is null, so a null nickname or avatar is left out.
        try {
            jsonObject.put("msdk_params", msdkParams);
            jsonObject.put("is_ws", 0);
            jsonObject.put("config_key", ConfigKey.collection);
            jsonObject.put("encrypt_type", 1);
            jsonObject.put("nickname", nickName);
            jsonObject.put("avatar", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/core/auth";
    }
}
