/*
 * Signed request to /v1/tvservice/get_tab_list. It takes no constructor arguments, and its body
 * holds a single product_id_list key with an empty string value.
 */
package com.tencent.estv.livesdk.httprequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRequest<T> extends BaseRequest<T> {
    @Override
    protected String getParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id_list", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected String getPath() {
        return "/v1/tvservice/get_tab_list";
    }
}
