/*
 * Registered through PluginDataHolder.setGameCaller, which forwards both kinds of game call to it.
 */
package com.tencent.estv.shadow.common.whitelist;

public interface GameCaller {
    void callGameProcess(String func, String params,byte[] buffer, PluginCallback callback);

    void callGameEngine(String func, PluginCallback callback);
}
