// Stand-in for Midas' pay response (billing SDK, not available here).
package com.tencent.midas.api;

public class APMidasResponse {
    public int resultCode;
    public String resultMsg;
}
