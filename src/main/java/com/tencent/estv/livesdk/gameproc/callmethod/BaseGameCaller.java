/*
 * Base for one-shot game-function handlers. Each instance is built with the UUID of one pending
 * request, and subclasses report results through `callback`, which forwards them over the plugin
 * controller.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.os.RemoteException;

import com.tencent.estv.livesdk.IPluginController;

/**
 * 游戏调用方法基类
 */
public abstract class BaseGameCaller {

    /**
     * The UUID ties every result back to the request that started this caller. It is fixed for the
     * caller's lifetime.
     */
    private final String callbackUUID;
    protected final IPluginController pluginController;


    public BaseGameCaller(String callbackUUID, IPluginController pluginController){
       this.callbackUUID = callbackUUID;
       this.pluginController = pluginController;
    }

    /**
     * 游戏回调函数
     * @param retCode 回调码
     * @param json 回调内容
     */
    public void callback(int retCode, String json){
        // With no controller the result is dropped. A `RemoteException` from the cross-process
        // call is only printed.
        if (pluginController != null) {
            try {
                pluginController.invokeCallback(callbackUUID, retCode, json);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 执行游戏调用
     * @param json 调用参数
     * @param byteData 二进制数据
     */
    public abstract void call(String json, byte[] byteData);

}
