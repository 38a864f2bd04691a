/*
 * Host-side singleton that binds to the plugin controller service, forwards host requests to it
 * over Binder, and binds again when the service disconnects. init stores the context and
 * parameters, then either re-sends the parameters over a live binder or binds a new connection. On
 * connect, the controller gets the parameters first and then a host callback stub, through which
 * the plugin calls back into the game engine or game process. Each wrapper method returns a fixed
 * fallback when no controller is bound or the remote call throws. mQuitTag, mReInitCount and
 * mInitTimeStamp together decide whether a disconnect leads to another bind.
 */
package com.tencent.estv.livesdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.gameproc.ESTGameFunUtils;
import com.tencent.estv.livesdk.gameproc.ESTPluginManager;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.StringUtils;

public class ESTPluginStarter {

    private static final String TAG = "livesdk_ESTPluginStart";
    /**
     * Cap on automatic rebinds after disconnects; init resets the count to zero.
     */
    private static final int MAX_RE_INIT_COUNT = 5;
    /**
     * Minimum gap in milliseconds between rebinds; a disconnect less than 10 000 ms after the last
     * rebind stops further rebinding.
     */
    private static final int RE_INIT_DURATION = 10 * 1000;
    /**
     * Current binding; connectService replaces it on each bind and onServiceDisconnected clears
     * it.
     */
    protected ServiceConnection mServiceConnection;
    /**
     * Proxy to the bound service; null until onServiceConnected and again after a disconnect,
     * which is why every wrapper checks it first.
     */
    protected IPluginController mPluginController;
    /**
     * When true, reInit does not bind again; set by quitLiveSdk and by a rebind that comes too
     * soon, cleared by init and reInitAfterQuit.
     */
    private boolean mQuitTag;
    private boolean mSameProcess;
    private Context mContext;
    private int mReInitCount;
    /**
     * elapsedRealtime of the last rebind; only reInit sets it, so it stays 0 until the first
     * rebind.
     */
    private long mInitTimeStamp;
    /**
     * Parameters kept for rebinding; reInit does nothing while this is empty.
     */
    private String mParams;

    public static ESTPluginStarter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Binder object handed to the plugin side in onServiceConnected, so that the plugin can call
     * back into this process.
     */
    private final IHostCallback mHostCallbackStub = new IHostCallback.Stub() {

        @Override
        public void callGameEngine(String info, String callbackUUID) throws RemoteException {
            L.d(TAG, String.format("callGameEngine: info = %s, callbackUUID = %s", info, callbackUUID));

            // Success is reported as code 0 with "success", and any exception from the facade call
            // as -1 with "fail". Both replies go to the callback registered under callbackUUID,
            // and no reply is sent while no controller is bound.
            try {

                ESTPluginManager.callGameFacade(info);

                if (mPluginController != null) {
                    mPluginController.invokeCallback(callbackUUID, 0, "success");
                }

            } catch (Exception e) {
                L.e(TAG, "callGameEngine error:" + e.getMessage());
                if (mPluginController != null) {
                    mPluginController.invokeCallback(callbackUUID, -1, "fail");
                }
            }

        }

        @Override
        public void callGameProcess(IPCMessage message, String callbackUUID) throws RemoteException {
            L.d(TAG, String.format("callGameProcess: method = %s ,info = %s, callbackUUID = %s", message.method, message.param, callbackUUID));

            // Unlike callGameEngine, no reply is sent here; callOnGameProcess is handed the
            // current controller, which may be null.
            ESTGameFunUtils.callOnGameProcess(message.method, message.param, message.bytes, callbackUUID, mPluginController);

        }
    };

    public void init(Context context, final String params, boolean isSameProcess) {
        mContext = context;
        mParams = params;
        mQuitTag = false;
        mSameProcess = isSameProcess;
        mReInitCount = 0;
        // A live binder only needs the new parameters; otherwise a fresh bind delivers them in
        // onServiceConnected.
        if (checkBinderAlive()) {
            initParams(params);
        } else {
            connectService(params);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void reInit() {
        L.d(TAG, "Process ReInit");

        // Once five rebinds have happened since the last init, later disconnects are only logged.
        if (mReInitCount >= MAX_RE_INIT_COUNT) {
            L.d(TAG, "Process ReInit To achieve Max");
            return;
        }

        // Example: a rebind at 100 000 ms and a disconnect at 105 000 ms give 5 000 < 10 000, so
        // mQuitTag is set and no rebind follows until init or reInitAfterQuit clears it.
        if (SystemClock.elapsedRealtime() - mInitTimeStamp < RE_INIT_DURATION) {
            L.d(TAG, "Process never reInit again");
            mQuitTag = true;

        }
        // Without a context or saved parameters there is nothing to bind with.
        if (!mQuitTag && mContext != null && StringUtils.isNotEmpty(mParams)) {
            ++mReInitCount;
            mInitTimeStamp = SystemClock.elapsedRealtime();
            L.d(TAG, "Process ReInit start， count = " + mReInitCount);
            connectService(mParams);
        }
    }

    // The restart that callGameFacade asks for after quitting: the quit flag does not stop it.
    public void reInitAfterQuit() {
        // Clearing the flag first lets a restart blocked by a quit go ahead, but the 10-second
        // check in reInit can still set the flag again.
        mQuitTag = false;
        reInit();
    }

    private void initParams(String params) {
        try {
            // Expects mPluginController to be non-null; it is reached only after checkBinderAlive
            // has passed or onServiceConnected has set the proxy.
            mPluginController.init(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean checkBinderAlive() {
        // isBinderAlive turns false once the hosting process has died, so a stale proxy leads to a
        // fresh bind.
        return mPluginController != null && mPluginController.asBinder().isBinderAlive();
    }

    private void connectService(final String params) {
        L.d(TAG, "connectService");
        // A binding that has not reported a disconnect yet is released before the new one.
        if (mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // mSameProcess picks PluginService over PluginProcessService; both return the same kind of
        // stub.
        Intent intent;
        if (mSameProcess) {
            L.d(TAG, "startService PluginService");
            intent = new Intent(mContext, PluginService.class);
        } else {
            L.d(TAG, "startService PluginProcessService");
            intent = new Intent(mContext, PluginProcessService.class);
        }

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                L.d(TAG, "onServiceConnected");
                // Parameters are sent before the host callback is registered, so the plugin side
                // receives init first.
                mPluginController = IPluginController.Stub.asInterface(service);
                try {
                    initParams(params);
                    mPluginController.setHostCallback(mHostCallbackStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                L.d(TAG, "onServiceDisconnected");
                try {
                    // The connection is unbound and cleared before reInit, so the connectService
                    // that reInit may call does not unbind it a second time.
                    mPluginController = null;
                    if (mServiceConnection != null) {
                        mContext.unbindService(mServiceConnection);
                        mServiceConnection = null;
                    }
                    reInit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The proxy arrives later in onServiceConnected, so wrapper calls made before then hit the
        // null check and return their fallbacks.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void firePlugin(final String params, final int source) {

        if (mPluginController != null) {
            try {
                mPluginController.firePlugin(params, source);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean openPopWindow() {

        if (mPluginController != null) {
            try {
                return mPluginController.openPopWindow();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public String available(final String params) {

        if (mPluginController != null) {
            try {
                return mPluginController.available(params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Fallback when no controller is bound or the remote call failed: a JSON object whose only
        // property is type "3".
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "3");
        return jsonObject.toString();
    }

    public boolean available2() {
        if (mPluginController != null) {
            try {
                return mPluginController.available2();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void updateStartParams(Context context, final String params) {

        if (mPluginController != null) {
            try {
                mPluginController.updateStartParams(params);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean quitLiveSdk(String params) {

        if (mPluginController != null) {
            try {
                // Set before the remote call, and kept even if the call throws, so a disconnect
                // after quitting does not trigger a rebind.
                mQuitTag = true;
                return mPluginController.quitLive(params);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public boolean openCommunity(String url) {

        if (mPluginController != null) {
            try {
                return mPluginController.openCommunity(url);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Created once, when getInstance first loads this holder class.
     */
    private static class Holder {
        private static final ESTPluginStarter INSTANCE = new ESTPluginStarter();
    }
}
