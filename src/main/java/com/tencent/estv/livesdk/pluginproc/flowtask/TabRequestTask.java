/*
 * Requests the tab configuration, stores it in InitData and decides how the flow goes on. If any
 * tab is switched off with its H5 switch on, the flow is interrupted with the current InitData;
 * otherwise the broadcasting flag is computed and the flow continues. A failed request stops the
 * flow with an error carrying the error code. Both outcomes arrive in callbacks, so process
 * returns before the request completes.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.TaskRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.TabConfigBean;

/**
 * 请求tab数据，如需使用h5则中断流程
 */
public class TabRequestTask extends FlowTask<InitData>{
    private static final String TAG = "livesdk_TabRequestTask";

    @Override
    public void process(final InitData initData, final FlowTaskDispatcher<InitData> dispatcher) {

        //发起请求
        TaskRequest<TabConfigBean> taskRequest = new TaskRequest<>();

        // The anonymous TypeToken subclass keeps the full generic type BaseResp<TabConfigBean> at
        // runtime so the response can be parsed into it. The callback then receives the unwrapped
        // TabConfigBean.
        taskRequest.doRequest(new TypeToken<BaseResp<TabConfigBean>>(){}.getType(), new BaseResult<TabConfigBean>(){

            @Override
            public void onResult(TabConfigBean tabConfigBean) {
                L.d(TAG, "task接口请求成功:" + tabConfigBean);
                initData.tabConfigBean = tabConfigBean;

                // The H5 check runs first. When it interrupts, shouldSpBroadcasting is left
                // unchanged, while tabConfigBean has already been stored.
                if(checkIfUseH5(tabConfigBean)){
                    dispatcher.interrupt(initData);

                }else{
                    //检查配置中是否需要广播数据
                    initData.shouldSpBroadcasting = checkShouldSupBroadcasting(tabConfigBean);

                    dispatcher.next();
                }

            }

            @Override
            public void onError(int errorCode, String msg) {
                L.e(TAG, "task请求失败:" + errorCode);
                dispatcher.error("task请求失败:" + errorCode);
            }
        });

    }

    /**
     * 遍历 product_tab_list 中的 product_type 是否等于2
     */
    private boolean checkShouldSupBroadcasting(TabConfigBean tabConfigBean){
        // A null or empty list means no broadcasting. The loop stops at the first tab whose
        // product_type is 2, so one matching tab among several is enough.
        if(tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.size() == 0){
            return false;
        }

        for(TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list){
            if(entryTab.product_type == 2){
                return true;
            }
        }

        return false;
    }

    /**
     * 遍历product_tab_list 中的 product_switch==0
     * 和 h5_switch==1
     */
    private boolean checkIfUseH5(TabConfigBean tabConfigBean){
        // Both conditions must hold on the same tab. Tabs {switch 1, h5 1} and {switch 0, h5 0}
        // give false, while {switch 0, h5 1} alone gives true.
        if(tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.size() ==0 ){
            return false;
        }

        for(TabConfigBean.EntryTab entryTab : tabConfigBean.product_tab_list){
            if(entryTab.product_switch ==0 && entryTab.h5_switch==1){
                return true;
            }
        }
        return false;
    }



}
