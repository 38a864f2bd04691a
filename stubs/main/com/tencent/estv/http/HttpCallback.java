// Stand-in for the estv HTTP library's request callback (outside code, not available here).
package com.tencent.estv.http;

public interface HttpCallback {
    void onSuccess(String response);

    void onFail(int errCode, String errMsg);
}
