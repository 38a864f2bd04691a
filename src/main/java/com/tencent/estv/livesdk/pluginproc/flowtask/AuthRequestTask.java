/*
 * Init-flow step that sends the auth request with msdkParam and the host's nickname and avatar. It
 * stores the returned AuthBean on the flow data and advances the dispatcher. It may also switch
 * the shared API host to one taken from the response. A failed request stops the flow through
 * dispatcher.error.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.util.Log;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.AuthRequest;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.AuthBean;

import java.util.Random;

public class AuthRequestTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_AuthReqTask";

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        new AuthRequest<AuthBean>(data.msdkParam, data.initParamBean.nickName,
                data.initParamBean.avatarUrl)
                .doRequest(new TypeToken<BaseResp<AuthBean>>() {
                          }.getType(),
                new BaseResult<AuthBean>() {
                    @Override
                    public void onResult(AuthBean response) {
                        L.d(TAG, "auth接口请求成功");
                        // authInfo must be set before next(), because the fetcher steps read their
                        // update configs from the auth info held by InitData.
                        data.authInfo = response;

                        if (response.api_ap_list != null && response.api_ap_list.length > 0) {
                            // nextInt(length) gives an index from 0 to length-1, so three hosts
                            // give 0, 1 or 2. The chosen host replaces the static
                            // BaseRequest.HTTP_HOST for every later request. A null or empty list
                            // keeps the current host.
                            int index = new Random().nextInt(response.api_ap_list.length);
                            Log.d(TAG, "onResult, index is "+index + ", length is "+response.api_ap_list.length);
                            BaseRequest.HTTP_HOST = response.api_ap_list[index];
                        }

                        dispatcher.next();
                    }

                    @Override
                    public void onError(int resultCode, String message) {
                        L.e(TAG, "auth请求失败:" + resultCode);
                        dispatcher.error("auth请求失败:" + resultCode);
                    }
                });
    }
}
