/*
 * Initialisation states, with one static field holding the current state for the process.
 */
package com.tencent.estv.livesdk.pluginproc;

public enum InitState {
    UNINITIALIZED,//尚未初始化
    INITIALIZING,//正在初始化
    INITIALIZED;// 已经初始化

    public static InitState curState = InitState.UNINITIALIZED;

}
