/*
 * Generic response holder whose result code of zero counts as success.
 */
package com.tencent.estv.livesdk.httprequest.bean;

public class BaseResp<T> {
    public int result;
    public T data;

    public boolean isSuccessful() {
        return result == 0;
    }
}
