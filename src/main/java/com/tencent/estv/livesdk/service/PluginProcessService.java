/*
 * Service that exposes an IPluginController Binder stub and forwards each call to the
 * ESTPluginExecutor singleton, passing the application context where the executor takes one.
 * ESTPluginStarter binds it, sends the init parameters, then registers its host callback, which
 * the executor keeps for calls back into the host. The lifecycle overrides only defer to Service.
 */
package com.tencent.estv.livesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.pluginproc.ESTPluginExecutor;
import com.tencent.estv.livesdk.pluginproc.InitData;

/**
 * Description: 插件进程服务
 */
public class PluginProcessService extends Service {
    private static final String TAG = "livesdk_PluginProcServ";

    private final IPluginController.Stub mStub = new IPluginController.Stub() {

        @Override
        public void init(String params) {
            // InitData receives the parameters before the executor's init runs.
            InitData.getInstance().setParams(getApplicationContext(), params);
            ESTPluginExecutor.Holder.INSTANCE.init(getApplicationContext(), params);
        }


        @Override
        public void setHostCallback(IHostCallback callback) {
            ESTPluginExecutor.Holder.INSTANCE.setHostCallback(callback);
        }

        @Override
        public String available(final String info) {
            return ESTPluginExecutor.Holder.INSTANCE.available(getApplicationContext(), info);
        }

        @Override
        public boolean available2() {
            return ESTPluginExecutor.Holder.INSTANCE.available2(getApplicationContext());
        }

        @Override
        public void firePlugin(String info, int source) throws RemoteException {
            ESTPluginExecutor.Holder.INSTANCE.firePlugin(getApplicationContext(), info, source);
        }

        @Override
        public boolean openPopWindow() throws RemoteException {
            return ESTPluginExecutor.Holder.INSTANCE.openPopWindow(getApplicationContext());
        }

        @Override
        public boolean updateStartParams(String params) {
            return ESTPluginExecutor.Holder.INSTANCE.updateStartParams(params);
        }

        @Override
        public boolean quitLive(String params) {
            return ESTPluginExecutor.Holder.INSTANCE.quitLive(params);
        }

        @Override
        public void invokeCallback(String callbackUUID, int code, String result) {
            ESTPluginExecutor.Holder.INSTANCE.invokeCallback(callbackUUID, code, result);
        }

        @Override
        public boolean openCommunity(String url) {
            return ESTPluginExecutor.Holder.INSTANCE.openCommunity(getApplicationContext(), url);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub, so all clients share one executor.
        return mStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the service after a start request, it is not
        // recreated until it is started or bound again.
        return START_NOT_STICKY;
    }

}
