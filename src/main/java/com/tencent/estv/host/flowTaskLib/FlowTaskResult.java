/*
 * Receives a flow's outcome on the main thread, either final data or an error message.
 */
package com.tencent.estv.host.flowTaskLib;

public interface FlowTaskResult<T> {
    void onResult(T data);
    void onError(String error);
}
