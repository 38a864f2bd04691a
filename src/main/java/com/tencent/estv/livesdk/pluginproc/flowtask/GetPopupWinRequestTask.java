/*
 * Init-flow step that requests the popup-window config, using the adult type, the stored adult
 * limit and the openId, and stores the JSON reply on the flow data. Its success and error
 * callbacks both call next, so a failed request does not stop the flow.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.GetPopupWinCfgRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.SPUtils;

public class GetPopupWinRequestTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_GetPopupTask";
    private final Context mContext;

    public GetPopupWinRequestTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        // When the host value is null or not an integer, the default is 0: "abc" gives 0, and "1"
        // gives 1.
        int adultType = 0;
        try {
            // Reads the init params from InitData.getInstance() rather than from the data
            // parameter.
            adultType = Integer.parseInt(InitData.getInstance().initParamBean.adultType);
        } catch (Exception ignored) {
        }
        new GetPopupWinCfgRequest<JsonObject>(adultType,
                        SPUtils.SPGetAdultLimit(mContext),
                        InitData.getInstance().initParamBean.openId)
                .doRequest(new TypeToken<BaseResp<JsonObject>>() {
                          }.getType(),
                new BaseResult<JsonObject>() {
                    @Override
                    public void onResult(JsonObject response) {
                        L.d(TAG, "GetPopupWin接口请求成功");
                        data.popupWinCfg = response;
                        dispatcher.next();
                    }

                    @Override
                    public void onError(int resultCode, String message) {
                        // On error, popupWinCfg is not assigned, so later steps must cope without
                        // a popup config.
                        L.d(TAG, "GetPopupWin请求失败:" + resultCode);
                        dispatcher.next();
                    }
                });
    }
}
