/*
 * Sends each message with the constructor's clientType to the native callHost. A Throwable from
 * the native side is caught and printed, so call never throws it.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

public class UE4GameCaller implements IGameCaller{
    private final int clientType;
    public UE4GameCaller(int clientType) {
        this.clientType = clientType;
    }
    @Override
    public void call(String message) {
        try {
            callHost(clientType, message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static native void callHost(int clientType, String message);
}
