/*
 * Process-wide singleton that gathers the beans and config strings shared on the plugin side, and
 * relays game calls to a registered GameCaller. Its data fields are public and assigned directly
 * by callers. setGameCaller must run before any call is meant to reach the game, since earlier
 * calls are dropped and their callbacks are never invoked.
 */
package com.tencent.estv.shadow.common.whitelist;

public class PluginDataHolder {
    public InitParamBean initParam;
    public LocalSwitchBean localSwitch;
    public AuthBean authBean;
    public TabConfigBean tabConfigBean;
    public CommonInfo commonInfo;
    public String productId;
    public String appConfig;
    public String popupWinCfg;
    public boolean shouldSpBroadcasting;
    public String procResetData;

    /**
     * Null until setGameCaller runs; it can be replaced or cleared at any time by passing another
     * value or null.
     */
    private GameCaller mGameCaller;

    private PluginDataHolder() {

    }

    /**
     * Holder idiom: the instance is created when Holder is first loaded, and class initialization
     * makes that happen once even across threads.
     */
    public static final PluginDataHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void setGameCaller(GameCaller mGameCaller) {
        this.mGameCaller = mGameCaller;
    }

    public void callGameProcess(String func, String params, byte[] buffer, PluginCallback pluginCallback) {
        if (null != mGameCaller) {
            mGameCaller.callGameProcess(func, params, buffer, pluginCallback);
        }
    }

    public void callGameProcess(String func, String params, PluginCallback pluginCallback) {
        callGameProcess(func, params, null, pluginCallback);
    }

    public void callGameProcess(String func, PluginCallback pluginCallback) {
        callGameProcess(func, "", null, pluginCallback);
    }

    public void callGameEngine(String func, PluginCallback pluginCallback) {
        if (null != mGameCaller) {
            mGameCaller.callGameEngine(func, pluginCallback);
        }
    }

    /**
     * Leaves out commonInfo and the GameCaller.
     */
    @Override
    public String toString() {
        return "PluginDataHolder{" +
                "initParam=" + initParam +
                ", localSwitch=" + localSwitch +
                ", authBean=" + authBean +
                ", tabConfigBean=" + tabConfigBean +
                ", productId=" + productId +
                ", appConfig='" + appConfig + '\'' +
                ", popupWinCfg='" + popupWinCfg + '\'' +
                ", shouldSpBroadcasting='" + shouldSpBroadcasting + '\'' +

                ", procResetData='" + procResetData + '\'' +
                '}';
    }

    private static final class Holder{
        private static final PluginDataHolder INSTANCE = new PluginDataHolder();
    }
}
