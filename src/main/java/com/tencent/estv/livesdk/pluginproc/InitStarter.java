/*
 * Runs the plugin initialisation flow. It marks the state INITIALIZING, builds a FlowTaskExecutor
 * over the InitData singleton and executes it with the tasks in the order they are added. The
 * flow's outcome goes to the caller's FlowTaskResult. That caller must move curState out of
 * INITIALIZING itself, as ESTPluginExecutor.init does for both success and error.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;

import com.tencent.estv.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.livesdk.pluginproc.flowtask.AuthRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchPluginTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.FetchSkinTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.GetPopupWinRequestTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.InitBuglyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.InitPluginDataTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ParseSkinConfigTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PlatformVerifyTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.PrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPreloadTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.ShadowPrepareTask;
import com.tencent.estv.livesdk.pluginproc.flowtask.TabRequestTask;
import com.tencent.estv.livesdk.utils.L;

public class InitStarter {

    private static final String TAG = "livesdk_InitStarter";

    public static void start(Context context, FlowTaskResult<InitData> result) {
        L.d(TAG, "InitStarter start");
        // Set before the flow is built, so an init call arriving during the run sees the run in
        // progress and returns.
        InitState.curState = InitState.INITIALIZING;
        // Every task shares InitData.getInstance() as the flow's data object, and the same
        // instance is handed to the result.
        FlowTaskExecutor.create(InitData.getInstance())
                .addFlow(new PlatformVerifyTask())
                .addFlow(new PrepareTask(context))
                .addFlow(new AuthRequestTask())
                .addFlow(new TabRequestTask())
                .addFlow(new FetchPluginTask(context), new FetchSkinTask(context))
                .addFlow(new ParseSkinConfigTask(context))
                .addFlow(new GetPopupWinRequestTask(context), new InitBuglyTask(context))
                .addFlow(new InitPluginDataTask())
                .addFlow(new ShadowPrepareTask(context))
                .addFlow(new ShadowPreloadTask(context))
                .execute(result);
    }
}
