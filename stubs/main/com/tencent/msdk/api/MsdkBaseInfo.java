// Stand-in for MSDK's app settings (the MSDK sign-in SDK is not here): the ids the app fills in.
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String wxAppId;
    public String msdkKey;
    public String offerId;
}
