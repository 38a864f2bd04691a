/*
 * Forwards each message, together with the clientType fixed at construction, to the native
 * callHost. Any Throwable, such as a missing native binding, is printed and swallowed.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

public class CocosCreatorGameCaller implements IGameCaller{
    private final int clientType;
    public CocosCreatorGameCaller(int clientType) {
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
