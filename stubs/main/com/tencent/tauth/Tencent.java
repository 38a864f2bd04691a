// Stand-in for the QQ open SDK's Tencent (outside code, not available here). It hands a share to
// the QQ app by an ACTION_SEND Intent for package com.tencent.mobileqq: the target url as text,
// the title as subject, the share bundle and the app id as extras, and "qzone" true for Qzone.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    /**
     * The listener is never called here; the QQ SDK reports the share's outcome to it as complete,
     * error or cancel.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, false);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, true);
    }

    private void share(Activity activity, Bundle params, boolean qzone) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, params.getString("targetUrl"))
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtras(params)
                .putExtra("appId", mAppId)
                .putExtra("qzone", qzone));
    }
}
