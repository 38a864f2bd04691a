/*
 * Passes each message with its stored clientType to this class's own native callHost. Any
 * Throwable from the native call is printed and not rethrown.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

public class CocosGameCaller implements IGameCaller{
    private final int clientType;
    public CocosGameCaller(int clientType) {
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
