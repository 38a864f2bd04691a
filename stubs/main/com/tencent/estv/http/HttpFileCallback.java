// Stand-in for the estv HTTP library's download callback (outside code, not available here).
package com.tencent.estv.http;

public interface HttpFileCallback {
    void onSuccess(byte[] response);

    void onFail(int code, String errorMsg);
}
