/*
 * Callback pair that receives either the parsed response data or an error code with a message.
 */
package com.tencent.estv.livesdk.httprequest;

public interface BaseResult<T>{
    void onResult(T result);
    void onError(int errCode, String errMsg);
}
