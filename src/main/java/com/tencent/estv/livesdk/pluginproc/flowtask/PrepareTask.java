/*
 * Merges local debug overrides into the caller's init parameters, sets up file paths for the
 * resulting sdkAppId and resolves the HTTP environment id into InitData. The order matters: the
 * merge runs first so that FilePath and the environment lookup see the overridden values. Any
 * exception from these steps is reported through the dispatcher instead of propagating.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;

/**
 * 数据初始化任务，包括数据合并、域名环境确定
 */

public class PrepareTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_PrepareTask";

    private final Context context;

    public PrepareTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        try {

            //检测本地参数与入参数据合并
            localParamReplace(initData.localSwitch, initData.initParamBean);

            // Uses sdkAppId after the merge, so a debug sdkAppId from localSwitch decides the
            // paths.
            FilePath.init(context, initData.initParamBean.sdkAppId);
            initData.envId = ESTPluginTool.initHttpEnv(initData);

            dispatcher.next();

        } catch (Exception e) {
            // A null localSwitch or initParamBean also ends up here, as an exception thrown inside
            // the try.
            dispatcher.error("error:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 本地参数覆盖
     */
    private void localParamReplace(LocalSwitchBean localSwitch, InitParamBean initBean) {
        //本地调试参数替换入参
        if (localSwitch.Debug) {

            // Overrides apply only when Debug is set. Each field is replaced only when the local
            // value is non-empty, so an empty customOpenid keeps the caller's openId.
            if (!TextUtils.isEmpty(localSwitch.customOpenid)) {
                initBean.openId = localSwitch.customOpenid;
            }
            if (!TextUtils.isEmpty(localSwitch.customUid)) {
                initBean.gameUid = localSwitch.customUid;
            }
            if (!TextUtils.isEmpty(localSwitch.sdkAppId)) {
                initBean.sdkAppId = localSwitch.sdkAppId;
            }
            if (!TextUtils.isEmpty(localSwitch.secretKey)) {
                initBean.secretKey = localSwitch.secretKey;
            }

            if (!TextUtils.isEmpty(localSwitch.nickname)) {
                initBean.nickName = localSwitch.nickname;
            }


        }
    }


}
