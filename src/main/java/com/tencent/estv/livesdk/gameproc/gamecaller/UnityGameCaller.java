/*
 * Delivers messages into Unity by calling UnityPlayer.UnitySendMessage by reflection, naming the
 * game object and method given at construction.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

import java.lang.reflect.Method;

public class UnityGameCaller implements IGameCaller{
    private final String gameCallObjName;
    private final String gameCallObjMethod;

    public UnityGameCaller(String gameCallObjName, String gameCallObjMethod) {
        this.gameCallObjName = gameCallObjName;
        this.gameCallObjMethod = gameCallObjMethod;
    }

    @Override
    public void call(String message) {
        try {
            Class<?> claUnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method methUnitySendMessage = claUnityPlayer.getDeclaredMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is static, so null is passed as the receiver. A missing Unity
            // player class or method is printed and ignored.
            methUnitySendMessage.invoke(null, gameCallObjName, gameCallObjMethod, message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
