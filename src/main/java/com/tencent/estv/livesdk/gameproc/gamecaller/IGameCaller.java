/*
 * Single-method contract through which a string message is delivered to a game host.
 */
package com.tencent.estv.livesdk.gameproc.gamecaller;

public interface IGameCaller {
    void call(String message);
}
