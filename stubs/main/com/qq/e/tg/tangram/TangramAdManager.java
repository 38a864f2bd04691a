// Stand-in for the Tangram ad SDK's manager (the ad SDK and its ad server are not here): init
// keeps the app id; reward ads can be preloaded and shown only after it.
package com.qq.e.tg.tangram;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class TangramAdManager {
    private static final TangramAdManager sInstance = new TangramAdManager();
    private String mAppId;

    public static TangramAdManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, Bundle extra) {
        mAppId = appId;
        Log.i("TangramAdManager", "init " + appId);
    }

    public boolean isInited() {
        return !TextUtils.isEmpty(mAppId);
    }
}
