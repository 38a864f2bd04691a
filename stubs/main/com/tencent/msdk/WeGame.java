// Stand-in for MSDK's WeGame platform ids (sign-in SDK, not available here).
package com.tencent.msdk;

public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
}
