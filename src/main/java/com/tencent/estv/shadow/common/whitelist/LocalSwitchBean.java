/*
 * Plain holder for local switches and custom user data, all public and mutable; booleans start
 * false, ints start at 0 and strings start null. PluginDataHolder keeps one in localSwitch.
 */
package com.tencent.estv.shadow.common.whitelist;

public class LocalSwitchBean {

    //Debug模式
    public boolean Debug = false;
    //是否使用测试机
    public boolean isUseTestIP = false;
    //插件是否本地更新
    public boolean isPluginLocalUpdate = false;
    //皮肤是否本地更新
    public boolean isSkinLocalUpdate = false;

    public boolean isSameProcess = false;

    public int environment;
    public int isLite = 0;
    //自定义的用户信息
    public String customOpenid;
    public String customUid;
    public String secretKey;
    public String sdkAppId;
    public String nickname;

    /**
     * Prints every field in declaration order, quoting only the strings; secretKey appears in
     * full.
     */
    @Override
    public String toString() {
        return "LocalSwitchBean{" +
                "Debug=" + Debug +
                ", isUseTestIP=" + isUseTestIP +
                ", isPluginLocalUpdate=" + isPluginLocalUpdate +
                ", isSkinLocalUpdate=" + isSkinLocalUpdate +
                ", isSameProcess=" + isSameProcess +
                ", environment=" + environment +
                ", isLite=" + isLite +
                ", customOpenid='" + customOpenid + '\'' +
                ", customUid='" + customUid + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", sdkAppId='" + sdkAppId + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
