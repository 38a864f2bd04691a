// Stand-in for the Tangram ad SDK's sign-in kinds (the ad SDK is not here).
package com.qq.e.comm.constants;

public enum LoginType {
    QQ,
    WeiXin
}
