/*
 * Starts a preload of the plugin container through PluginManagerWrap, passing the plugin zip path,
 * the process mode and the container name in a Bundle. The result arrives asynchronously: process
 * returns right after calling enter. The callback later calls next on success or error on failure.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.os.Bundle;

import com.tencent.estv.host.PluginManagerWrap;
import com.tencent.estv.host.callback.BaseEnterCallback;
import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.Constant;

/**
 * shadow容器预加载
 */
public class ShadowPreloadTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_PreloadTask";

    private final Context context;

    public ShadowPreloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void process(InitData initData, final FlowTaskDispatcher<InitData> dispatcher) {
        L.d(TAG, "shadow preload start");
        String zipPath = initData.pluginZipFile.getAbsolutePath();

        // The multi-process flag is the inverse of localSwitch.isSameProcess, so isSameProcess
        // true puts false in the bundle.
        final Bundle extras = new Bundle();

        //传递插件包路径
        extras.putString("PLUGIN_ZIP_PATH", zipPath);
        //多进程设置
        extras.putBoolean("KEY_MULTI_PROCESS", !initData.localSwitch.isSameProcess);
        //容器名称
        extras.putString("KEY_PLUGIN_PART_KEY", "shadow-app");

        L.d(TAG, "zip file path: "+ zipPath);
        // dispatcher is final so the anonymous callback can capture it. The error message passed
        // on does not include err.
        PluginManagerWrap.getInstance(context).enter(context, Constant.FROM_ID_PRELOAD, extras, new BaseEnterCallback() {
            @Override
            public void onEnterComplete() {
                L.d(TAG, "preload finish");
                dispatcher.next();

            }

            @Override
            public void onEnterError(String err) {
                L.d(TAG, "preload fail");
                dispatcher.error("preload fail");

            }
        });
    }


}
