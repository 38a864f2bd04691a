// Stand-in for the Tangram ad SDK's load parameters (the ad SDK is not here): who the ad is for.
package com.qq.e.comm.constants;

public class LoadAdParams {
    private LoginType mLoginType;
    private String mLoginAppId;
    private String mLoginOpenid;

    public void setLoginType(LoginType loginType) {
        mLoginType = loginType;
    }

    public void setLoginAppId(String loginAppId) {
        mLoginAppId = loginAppId;
    }

    public void setLoginOpenid(String loginOpenid) {
        mLoginOpenid = loginOpenid;
    }
}
