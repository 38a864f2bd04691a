// Stand-in for MSDK's switch on collecting sensitive device data (the MSDK SDK is not here).
package com.tencent.msdk.api;

import android.util.Log;

public class MSDKSensitive {
    private static boolean sCouldCollect = false;

    public static void setCouldCollectSensitiveInfo(boolean could) {
        sCouldCollect = could;
        Log.i("MSDKSensitive", "could collect sensitive info: " + sCouldCollect);
    }
}
