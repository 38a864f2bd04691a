/*
 * Performs one-time setup for the Shadow container in the current process: a per-process WebView
 * data directory suffix and the Shadow logger factory. A static flag makes later runs simply
 * continue the flow. The flag is set only after both steps succeed, so a failed attempt is retried
 * on the next run. A separate static entry point restores the Shadow dynamic runtime when called
 * in a process whose name ends with ":estPlugin".
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.host.utils.AndroidLogLoggerFactory;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.shadow.core.common.LoggerFactory;
import com.tencent.shadow.dynamic.host.DynamicRuntime;

import java.util.List;

/**
 * 初始化shadow容器数据
 */

public class ShadowPrepareTask extends FlowTask<InitData> {


    /**
     * Static, so it is shared by every instance in the same process.
     */
    private static boolean initialized = false;

    private Context mContext;

    public ShadowPrepareTask(Context context) {
        mContext = context;
    }

    @Override
    public void process(InitData initData, FlowTaskDispatcher<InitData> dispatcher) {
        if (initialized) {
            dispatcher.next();
            return;
        }

        try {


            //WebView多进程必须在其他任何WebView初始化之前初始化
            setWebViewDataDirectorySuffix();

            //shadow日志
            LoggerFactory.setILoggerFactory(new AndroidLogLoggerFactory());

            //标志位
            initialized = true;

            dispatcher.next();

        } catch (Exception e) {
            e.printStackTrace();
            dispatcher.error("ShadowInitTask error");
        }
    }

    // 在插件进程中恢复shadow动态运行时
    public static void checkRecoveryRuntime(Context context) {
        // A process named, for example, "com.app:estPlugin" passes the check, while one named
        // "com.app" is skipped.
        if (isProcess(context, ":estPlugin")) {
            DynamicRuntime.recoveryRuntime(context);
        }
    }

    private static boolean isProcess(Context context, String processNameSuffix) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // Stays empty when no running process matches this pid; endsWith then fails for any
        // non-empty suffix.
        String targetProcessName = "";
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                targetProcessName = process.processName;
                break;
            }
        }
        return targetProcessName.endsWith(processNameSuffix);
    }

    /**
     * 按当前进程名设置webview的data目录后缀（Android 9.0及以上）
     */
    private static void setWebViewDataDirectorySuffix() {
        // Application.getProcessName and WebView.setDataDirectorySuffix exist only from API 28, so
        // older devices skip the suffix.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String processName = Application.getProcessName();
        WebView.setDataDirectorySuffix(processName);
    }

}
