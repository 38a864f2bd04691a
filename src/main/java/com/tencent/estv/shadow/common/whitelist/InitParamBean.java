/*
 * Plain holder for initialization parameters, mostly strings, with public mutable fields and no
 * validation; PluginDataHolder keeps one in initParam. Unset fields stay null, except the ints
 * resourceMode and isLite, which start at 0.
 */
package com.tencent.estv.shadow.common.whitelist;

public class InitParamBean {

    public String appId;
    public String wxAppId;
    public String gameVersion;
    public String partition;
    public String areaId;
    public String isDebug;
    public String accountType;
    public String openId;
    public String token;
    public String nickName;
    public String avatarUrl;
    public String userLevel;
    public String gameUid;
    public String model;
    public String sdkAppId;
    public String secretKey;
    public String gameid_v5;
    public int resourceMode;
    public String pluginPath;
    public String skinPath;
    public int isLite = 0;
    public String adultType;
    public String gameSdk;
    public String lang;
    public String country;

    /**
     * Lists every field in declaration order, quoting each value (ints included) and printing null
     * as null. token and secretKey appear in full, so logging this output writes them out. A new
     * field shows up here only if added by hand.
     */
    @Override
    public String toString() {
        return "InitParamBean{" +
                "appId='" + appId + '\'' +
                ", wxAppId='" + wxAppId + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", partition='" + partition + '\'' +
                ", areaId='" + areaId + '\'' +
                ", isDebug='" + isDebug + '\'' +
                ", accountType='" + accountType + '\'' +
                ", openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", userLevel='" + userLevel + '\'' +
                ", gameUid='" + gameUid + '\'' +
                ", model='" + model + '\'' +
                ", sdkAppId='" + sdkAppId + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", gameid_v5='" + gameid_v5 + '\'' +
                ", resourceMode='" + resourceMode + '\'' +
                ", pluginPath='" + pluginPath + '\'' +
                ", skinPath='" + skinPath + '\'' +
                ", isLite='" + isLite + '\'' +
                ", adultType='" + adultType + '\'' +
                ", gameSdk='" + gameSdk + '\'' +
                ", lang='" + lang + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
