/*
 * Adapts ESTGameCallback to the GameCaller interface handed to plugin code through
 * PluginDataHolder. Each call is passed through unchanged and skipped when no callback object was
 * given.
 */
package com.tencent.estv.livesdk.pluginproc;

import com.tencent.estv.shadow.common.whitelist.GameCaller;
import com.tencent.estv.shadow.common.whitelist.PluginCallback;

public class ESTPluginGameCaller implements GameCaller {

    private final ESTGameCallback mGameCallback;

    public ESTPluginGameCaller(ESTGameCallback gameCallback) {
        this.mGameCallback = gameCallback;
    }

    @Override
    public void callGameProcess(String method, String params,byte[] data, PluginCallback callback) {
        if (mGameCallback != null) {
            mGameCallback.callGameProcess(method, params, data, callback);
        }
    }

    @Override
    public void callGameEngine(String params, PluginCallback callback) {
        if (mGameCallback != null) {
            mGameCallback.callGameEngine(params, callback);
        }
    }

    /**
     * Used by ESTPluginExecutor.invokeCallback to deliver host answers by UUID.
     */
    public void callbackPlugin(String uuid, int status, String json) {
        if (mGameCallback != null) {
            mGameCallback.callback(uuid, status, json);
        }
    }
}
