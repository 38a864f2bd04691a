/*
 * Copies the values that earlier tasks gathered in InitData into the PluginDataHolder singleton,
 * then lets the flow continue. Host-side fields are assigned one by one, while the container
 * fields go into a fresh CommonInfo that replaces the holder's old one. pluginZipFile and skinFile
 * must already be set, because their paths are read with no null checks.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.httprequest.BaseRequest;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.whitelist.CommonInfo;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;

/**
 * 初始化数据
 */

public class InitPluginDataTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_InitPluginData";

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "start InitPluginDataTask");
        L.d(TAG, "Final Plugin File:" + initData.pluginZipFile.getPath());
        L.d(TAG, "Final Skin File:" + initData.skinFile.getPath());
        PluginDataHolder holder = PluginDataHolder.getInstance();
        //原app数据
        holder.initParam = initData.initParamBean;
        holder.localSwitch = initData.localSwitch;
        holder.authBean = initData.authInfo;
        holder.appConfig = initData.appConfig;
        holder.tabConfigBean = initData.tabConfigBean;
        holder.shouldSpBroadcasting = initData.shouldSpBroadcasting;
        // popupWinCfg is stored as its string form. When it is null, the holder keeps whatever
        // value it had before.
        if (null != initData.popupWinCfg) {
            holder.popupWinCfg = initData.popupWinCfg.toString();
        }
        //主容器数据部分
        CommonInfo commonInfo = new CommonInfo();
        //msdk数据
        commonInfo.msdk_params = initData.msdkParam;

        //版本号
        commonInfo.pluginVersion = String.valueOf(initData.pluginVersion);

        //版本号
        commonInfo.skinVersion = String.valueOf(initData.skinVersion);

        //路径相关
        commonInfo.skinPath =  initData.skinFile.getPath();
        // The HTTP host comes from the BaseRequest constant, not from InitData.
        commonInfo.httpHost = BaseRequest.HTTP_HOST;

        //环境id
        commonInfo.envId = initData.envId;
        // A new CommonInfo is built on each run and replaces the previous one as a whole.
        holder.commonInfo = commonInfo;

        // next is called only after every holder field is assigned, so later tasks see complete
        // data.
        dispatcher.next();


    }


}
