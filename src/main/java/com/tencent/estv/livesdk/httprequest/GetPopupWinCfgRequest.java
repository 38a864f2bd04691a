/*
 * Request for the popup window configuration, posted to /v1/tvservice/get_popup_win_cfg. The JSON
 * body carries the adult type, the requested popup limit and a user id. The shared query
 * parameters, signature and sending are inherited from BaseRequest.
 */
package com.tencent.estv.livesdk.httprequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPopupWinCfgRequest<T> extends BaseRequest<T> {
    private final int adultType;
    private final int limit;
    private final String userid;

    public GetPopupWinCfgRequest(int adultType, int limit, String userid) {
        this.adultType = adultType;
        this.limit = limit;
        this.userid = userid;
    }

    @Override
    protected String getParams() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is printed, and the partly filled object is still serialized.
        try {
            jsonObject.put("adult_type", adultType);
            jsonObject.put("hope_popwin_limit", limit);
            jsonObject.put("hope_userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/tvservice/get_popup_win_cfg";
    }
}
