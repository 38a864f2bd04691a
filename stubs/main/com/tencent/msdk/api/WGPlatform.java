// Stand-in for MSDK's WGPlatform (sign-in SDK, not rebuilt here). It keeps the login record, empty
// (not logged in) until a login fills loginRecord; encodes urls with that record's parameters; and
// opens urls by handing them to the browser.
package com.tencent.msdk.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class WGPlatform {
    public static final LoginRet loginRecord = new LoginRet();

    public static int WGGetLoginRecord(LoginRet ret) {
        ret.platform = loginRecord.platform;
        ret.open_id = loginRecord.open_id;
        ret.pf = loginRecord.pf;
        ret.pf_key = loginRecord.pf_key;
        for (int i = 0; i < loginRecord.tokens.size(); i++) {
            ret.tokens.put(loginRecord.tokens.keyAt(i), loginRecord.tokens.valueAt(i));
        }
        return ret.platform;
    }

    public static String WGGetPf(String gameCustomInfo) {
        return loginRecord.pf;
    }

    public static String WGGetPfKey() {
        return loginRecord.pf_key;
    }

    /** The url with the login parameters appended to its query; "" for an empty url. */
    public static String WGGetEncodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String sep = url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
        return url + sep + "openid=" + Uri.encode(loginRecord.open_id) + "&platid=" + loginRecord.platform
                + "&pf=" + Uri.encode(loginRecord.pf);
    }

    public static void callWGOpenUrl(String url) throws Exception {
        // MSDK opens urls on the application it was started in.
        Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
