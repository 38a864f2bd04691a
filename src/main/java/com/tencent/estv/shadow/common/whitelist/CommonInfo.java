/*
 * Public mutable settings fields with no logic; PluginDataHolder keeps one in commonInfo.
 */
package com.tencent.estv.shadow.common.whitelist;

public class CommonInfo {


    public String httpHost;
    public String pluginVersion;
    public String skinVersion;
    public String skinPath;
    public int envId;
    public String msdk_params;

}
