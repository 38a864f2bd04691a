/*
 * Holds, as a lazily created singleton, the parsed init parameters and the caller object that
 * sends messages back to the game engine. `init` fills both fields from the init JSON.
 * `ESTPluginManager.callGameFacade` later reads `gameCaller`, and `InitChecker` reads `initParam`
 * to detect a user change between two init calls.
 */
package com.tencent.estv.livesdk.gameproc;

import com.tencent.estv.livesdk.gameproc.gamecaller.AndroidCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosCreatorGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.CocosGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.IGameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UE4GameCaller;
import com.tencent.estv.livesdk.gameproc.gamecaller.UnityGameCaller;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;

import org.json.JSONObject;

/**
 * 记录游戏信息和生成游戏调用器
 */
public class ESTGameData {

    /**
     * The holder class is loaded only on the first `getInstance` call, so the JVM's class
     * initialisation creates `INSTANCE` once, even across threads.
     */
    private static class Holder {
        private static final ESTGameData INSTANCE = new ESTGameData();
    }

    public static ESTGameData getInstance() {
        return Holder.INSTANCE;
    }

    // 游戏调用器
    public IGameCaller gameCaller;
    // 登录参数
    public InitParamBean initParam;

    private ESTGameData() {

    }

    /**
     * 根据 游戏引擎 生成不同的 调用器
     * @param json
     * @param engineType
     */
    public void init(String json, int engineType) {
        try {
            // `initParam` is set before the engine branch, so it is kept even if building the
            // caller below throws.
            initParam = GsonUtils.fromJson(json, InitParamBean.class);
            JSONObject jsonObject = new JSONObject(json);
            // Engine types 1 to 5 each pick one caller. For any other value `gameCaller` keeps
            // whatever an earlier `init` set, which is null on the first call. Missing JSON keys
            // fall back to "" for the Unity object fields and 0 for `clientType`.
            if (engineType == 1) {
                String gameCallObjName = jsonObject.optString("gameCallObjName");
                String gameCallObjMethod=jsonObject.optString("gameCallObjMethod");
                gameCaller = new UnityGameCaller(gameCallObjName, gameCallObjMethod);
            }else if (engineType ==2){
                int clientType = jsonObject.optInt("clientType");
                gameCaller = new UE4GameCaller(clientType);
            }else if (engineType == 4){
                int clientType = jsonObject.optInt("clientType");
                gameCaller = new CocosGameCaller(clientType);
            }else if (engineType == 3) {
                gameCaller = new AndroidCaller();
            }else if (engineType == 5) {
                int clientType = jsonObject.optInt("clientType");
                gameCaller = new CocosCreatorGameCaller(clientType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
