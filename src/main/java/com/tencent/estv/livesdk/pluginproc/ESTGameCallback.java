/*
 * Forwards plugin requests to the host over a binder interface and matches the host's later
 * answers to the plugin callbacks waiting for them. Each outgoing call gets a fresh random UUID.
 * saveCallback stores the callback under that UUID and schedules a 5-second timeout message on a
 * main-looper handler. When the host answers through callback, the entry is removed, the plugin
 * callback runs with the host's status, and the timeout is cancelled. If the timeout fires first,
 * handleMessage removes the entry and reports CALLBACK_TIMEOUT.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.service.IPCMessage;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.shadow.common.Constant;
import com.tencent.estv.shadow.common.whitelist.PluginCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ESTGameCallback implements Handler.Callback {

    private static final String TAG = "ESTGameCallback";

    private final IHostCallback mCallback;

    /**
     * Pending callbacks keyed by request UUID; an entry leaves when its answer arrives or its
     * timeout fires.
     */
    private final Map<String, PluginCallback> mCallbackMap;

    private final Handler mHandler;

    public ESTGameCallback(IHostCallback callback) {
        this.mCallback = callback;
        this.mCallbackMap = new HashMap<>();
        // Bound to the main looper, so timeout reports run on the main thread.
        this.mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void callGameProcess(String method, String params, byte[] data, PluginCallback callback) {
        L.d(TAG, String.format("onCallGameProcess, params = %s", params));
        // A null or dead host binder drops the call silently: nothing is saved, so the plugin
        // callback never fires, not even with a timeout.
        if (mCallback != null && mCallback.asBinder().isBinderAlive()) {
            try {
                String uuid = UUID.randomUUID().toString();
                // Saved before the remote call. If the remote call throws, the saved entry still
                // gets its timeout report after 5 seconds.
                saveCallback(uuid, callback);
                mCallback.callGameProcess(new IPCMessage(method, params, data), uuid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void callGameEngine(String params, PluginCallback callback) {
        L.d(TAG, String.format("onCallGameEngine, params = %s", params));
        if (mCallback != null && mCallback.asBinder().isBinderAlive()) {
            try {
                String uuid = UUID.randomUUID().toString();
                saveCallback(uuid, callback);
                mCallback.callGameEngine(params, uuid);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static final int HANDLE_WHAT_CHECK_CALLBACK = 100;

    private void saveCallback(String uuid, PluginCallback callback) {
        L.d(TAG, String.format("saveCallback, uuid = %s", uuid));
        if (callback == null) {
            return;
        }
        mCallbackMap.put(uuid, callback);
        Message msg = Message.obtain();
        msg.what = HANDLE_WHAT_CHECK_CALLBACK;
        // Handler.removeMessages matches the object by identity, so this string and the one passed
        // in callback must both be interned for the cancel to find the message.
        msg.obj = uuid.intern();
        mHandler.sendMessageDelayed(msg, 5000);
        L.d(TAG, String.format("sendMessageDelayed, uuid = %s", uuid));
    }

    public void callback(String uuid, int status, String params) {
        L.d(TAG, String.format("callback, uuid = %s, status = %d, result = %s", uuid, status, params));
        // An unknown or already timed-out UUID finds nothing, and the answer is ignored.
        PluginCallback pluginCallback = mCallbackMap.remove(uuid);
        if (pluginCallback != null) {
            pluginCallback.onResult(status, params);
            mHandler.removeMessages(HANDLE_WHAT_CHECK_CALLBACK, uuid.intern());
            L.d(TAG, String.format("removeMessages, uuid = %s", uuid));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLE_WHAT_CHECK_CALLBACK) {
            String uuid = (String) msg.obj;
            PluginCallback pluginCallback = mCallbackMap.remove(uuid);
            if (pluginCallback != null) {
                pluginCallback.onResult(Constant.CALLBACK_TIMEOUT, "time out");
            }
            L.d(TAG, String.format("timeout, uuid = %s", uuid));
        }
        return true;
    }
}
