/*
 * Handles the plugin framework's enter calls by dispatching on fromId. A preload binds to a plugin
 * process service chosen from the bundle, and once connected it loads the zip through that service
 * on another thread. It then shows the class loader to LoadPluginCallback and reports the outcome
 * to the EnterCallback. Other fromId values do nothing and never call callback.
 */
package com.tencent.estv.shadow.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.estv.host.PluginInProcessPPS;
import com.tencent.estv.host.PluginProcessPPS;
import com.tencent.estv.host.flowTaskLib.GeneralExecutor;
import com.tencent.estv.host.manager.LoadPluginCallback;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.Constant;
import com.tencent.shadow.dynamic.host.EnterCallback;
import com.tencent.shadow.dynamic.host.PluginManager;
import com.tencent.shadow.dynamic.host.PluginProcessService;

/**
 * The Shadow plugin manager of the live SDK. fromId 1000 preloads the plugin zip through the
 * plugin process service; 1002 starts a plugin activity.
 */
public class EsTvPluginManager implements PluginManager {

    private static final String TAG = Constant.LOG_PREFIX + "EsTvPluginMgr";

    private final Context mContext;

    public EsTvPluginManager(Context context) {
        // The application context is kept, so the service binding is not tied to whichever
        // activity called enter.
        mContext = context.getApplicationContext();
    }

    @Override
    public void enter(Context context, long fromId, Bundle bundle, EnterCallback callback) {
        L.d(TAG, "enter: fromId = " + fromId);
        if (fromId == Constant.FROM_ID_PRELOAD) {
            preload(bundle, callback);
        } else if (fromId == Constant.FROM_ID_START_ACTIVITY) {
            // The activity class lives in the plugin zip that preload loaded.
            Intent intent = new Intent();
            intent.setClassName(context, bundle.getString(Constant.KEY_ACTIVITY_CLASSNAME));
            Bundle extras = bundle.getBundle(Constant.KEY_EXTRAS);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // NEW_TASK is needed because context need not be an activity, for example an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (callback != null) {
                // Completion is reported as soon as the start request is made, not once the
                // activity is running.
                callback.onEnterComplete();
            }
        }
    }

    /**
     * Loads the zip as its part in the plugin process, or in this one when KEY_MULTI_PROCESS is
     * false.
     */
    private void preload(Bundle bundle, final EnterCallback callback) {
        final String partKey = bundle.getString(Constant.KEY_PLUGIN_PART_KEY);
        final String zipPath = bundle.getString(Constant.KEY_PLUGIN_ZIP_PATH);
        // KEY_MULTI_PROCESS defaults to true when absent, so the separate plugin process is used
        // unless the bundle sets false.
        Class<?> pps = bundle.getBoolean(Constant.KEY_MULTI_PROCESS, true)
                ? PluginProcessPPS.class : PluginInProcessPPS.class;
        // BIND_AUTO_CREATE creates the service if it is not running, and this class never unbinds,
        // so the binding stays open after loading.
        mContext.bindService(new Intent(mContext, pps), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                // ServiceConnection callbacks arrive on the main thread, so the load, which reads
                // the zip, runs on GeneralExecutor's executor instead.
                GeneralExecutor.executor().execute(new Runnable() {
                    @Override
                    public void run() {
                        load((PluginProcessService.PpsBinder) service, partKey, zipPath, callback);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect is only logged; callback is not told.
                L.d(TAG, "plugin process service disconnected");
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void load(PluginProcessService.PpsBinder pps, String partKey, String zipPath, EnterCallback callback) {
        LoadPluginCallback.Callback loadCallback = LoadPluginCallback.getCallback();
        try {
            // With no registered LoadPluginCallback the plugin still loads and only the hooks are
            // skipped.
            if (loadCallback != null) {
                loadCallback.beforeLoadPlugin(partKey);
            }
            ClassLoader classLoader = pps.loadPlugin(partKey, zipPath);
            if (loadCallback != null) {
                // The plugin's code comes from its zip; its resources are the host's here.
                ApplicationInfo appInfo = new ApplicationInfo(mContext.getApplicationInfo());
                appInfo.sourceDir = zipPath;
                appInfo.publicSourceDir = zipPath;
                loadCallback.afterLoadPlugin(partKey, appInfo, classLoader, mContext.getResources());
            }
            if (callback != null) {
                callback.onEnterComplete();
            }
        } catch (Exception e) {
            L.e(TAG, "load plugin error:" + e.getMessage());
            if (callback != null) {
                // String.valueOf passes a null message on as the text null rather than as null.
                callback.onEnterError(String.valueOf(e.getMessage()));
            }
        }
    }
}
