// Stand-in for the Tangram ad SDK's global settings (the ad SDK is not here).
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static String sCustomFileProviderClassName;

    public static void setCustomFileProviderClassName(String className) {
        sCustomFileProviderClassName = className;
    }
}
