/*
 * Public entry points the game calls to start, query, open and quit the live SDK. Almost every
 * call is forwarded to the `ESTPluginStarter` singleton. `init` must run first: it reads the local
 * switch, lets `InitChecker` kill a stale plugin process, then stores game data and starts the
 * plugin with a combined JSON. `firePlugin`, `openPopWindow` and `openCommunity` can be blocked by
 * `CallFilter`. `callGameFacade` carries messages from the game and can trigger a quit followed by
 * a re-init.
 */
package com.tencent.estv.livesdk.gameproc;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.CallFilter;
import com.tencent.estv.livesdk.utils.ESTPluginTool;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.L;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.estv.shadow.common.whitelist.LocalSwitchBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 对外提供的接口
 */
public class ESTPluginManager {

    private static final String TAG = "livesdk_ESTPluginMgr";

    /**
     * 初始化 SDK
     * @param context
     * @param json
     * @param engineType
     */
    public static void init(final Context context, final String json, final int engineType) {
        L.d(TAG,
                String.format("method init ,Context = %s, params = %s, engineType = %d", context, json, engineType));
        L.d(TAG,"Live_sdk_version:1900243027");
        // A null context ends init before the local switch is read, so nothing is set up.
        if (context == null) {
            return;
        }
        //读取本地开关
        final LocalSwitchBean localSwitch = ESTPluginTool.readLocalSwitch(context);
        // Logging for the whole SDK follows the local switch's `Debug` flag from this point on.
        L.DEBUG = localSwitch.Debug;

        // 必要时先结束旧的插件进程，再延迟初始化
        InitChecker.mayQuitLiveProcess(context, json, new Runnable() {
            @Override
            public void run() {
                // This runs on the `Delayer` thread, either at once or 200 ms after an old plugin
                // process was killed. Game data is therefore filled in only after that wait.
                ESTGameData.getInstance().init(json, engineType);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("init", json);
                jsonObject.addProperty("msdk_param", MSDKUtil.getMsdkParam());
                jsonObject.addProperty("local_switch", GsonUtils.toJson(localSwitch));
                // The host's own pid is passed on. This is presumably the value that
                // `LiveCacheUtil.fetchPid` later returns as the first pid, which `InitChecker`
                // compares with the current process.
                jsonObject.addProperty("host_pid",Process.myPid());
                ESTPluginStarter.getInstance().init(context, jsonObject.toString(), localSwitch.isSameProcess);
            }
        });
    }

    /**
     * 调起直播 SDK
     *
     * @param params 参数
     * @param flag 调起类型
     * @return 是否成功调起
     */
    public static boolean firePlugin(String params, int flag) {
        L.d(TAG,
                String.format("method firePlugin, productId = %s, source = %d", params, flag));
        // A filtered call returns false without querying availability.
        if (CallFilter.isFilter("ESTPluginManager.firePlugin"))
            return false;
        try {
            // The `available` reply must be JSON with a string `type`. A reply such as
            // {"type":"1"} fires the plugin. Any other type returns false, and so does a reply
            // that fails to parse or lacks `type`.
            JSONObject result = new JSONObject(available(params));
            if (TextUtils.equals(result.getString("type"), "1")) {
                ESTPluginStarter.getInstance().firePlugin(params, flag);
                return true;
            }else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 唤起直播窗口
     * @return
     */
    public static boolean openPopWindow() {
        L.d(TAG,"method openPopWindow");
        if (CallFilter.isFilter("ESTPluginManager.openPopWindow"))
            return false;
        // The pop window opens only when `available2` reports the local environment usable.
        // Otherwise the result is false.
        if (available2()) {
            return ESTPluginStarter.getInstance().openPopWindow();
        }

        return false;
    }

    /**
     * 直播 SDK 是否可用
     * @param params 游戏房间信息
     * @return type 为 1 时可用
     */
    public static String available(String params) {
        L.d(TAG,
                String.format("method available, productId = %s", params));
        String result = ESTPluginStarter.getInstance().available(params);
        L.d(TAG,"available return:"+result);
        return result;
    }

    /**
     * 本地环境是否可以使用
     * @return 是否可以使用
     */
    public static boolean available2(){
        L.d(TAG,"method available");
        boolean result = ESTPluginStarter.getInstance().available2();
        L.d(TAG,"available return:"+result);
        return result;
    }

    /**
     * 更新启动参数
     * @param context
     * @param json
     */
    public static void updateStartParams(Context context, String json){
        L.d(TAG,String.format("method updateStartParams, Context = %s, params = %s",context,json));
        if (context == null)
            return;
        // When the environment is not usable, the update is silently skipped.
        if(available2())
            ESTPluginStarter.getInstance().updateStartParams(context,json);
    }

    /**
     * 退出SDK
     * @param context
     * @param json
     * @return
     */
    public static boolean quitLiveSdk(Context context,String json){
        L.d(TAG,String.format("method quitLiveSdk, Context = %s, params = %s",context,json));
        if (context == null)
            return false;
        return ESTPluginStarter.getInstance().quitLiveSdk(json);
    }

    /**
     * 游戏回调SDK 接口
     * @param json
     */
    public static void callGameFacade(String json){
        // The game's message always reaches the engine caller first, when one exists, before the
        // kill check below.
        if (ESTGameData.getInstance().gameCaller != null) {
            ESTGameData.getInstance().gameCaller.call(json);
        }
        // A message with type "1" and data "1" quits the plugin and re-initialises it 200 ms later
        // on the `Delayer` thread. The delay gives the quit time to take effect before
        // `reInitAfterQuit` runs.
        if (ESTProcManager.isKillAndInitProc(json)){
            ESTPluginStarter.getInstance().quitLiveSdk("");
            Delayer.doDelay(200L, new Runnable() {
                @Override
                public void run() {
                    ESTPluginStarter.getInstance().reInitAfterQuit();
                }
            });
        }
    }

    /**
     * 打开指定游戏大厅
     * @param params
     * @return
     */
    public static boolean openCommunity(String params) {
        L.d(TAG,"method openCommunity, url = "+params);
        if (CallFilter.isFilter("ESTPluginManager.openCommunity"))
            return false;
        return ESTPluginStarter.getInstance().openCommunity(params);
    }
}
