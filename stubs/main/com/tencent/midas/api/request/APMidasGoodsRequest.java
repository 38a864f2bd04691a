// Stand-in for Midas' goods purchase request (billing SDK, not available here).
package com.tencent.midas.api.request;

public class APMidasGoodsRequest {
    public int tokenType;
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    public String goodsTokenUrl;
    public String saveValue;
    public boolean isCanChange;
}
