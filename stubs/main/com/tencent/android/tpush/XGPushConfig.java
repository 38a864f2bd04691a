// Stand-in for the XG push SDK's settings (the push SDK and its server are not here): it keeps
// its settings and this install's device token in the app's preferences; the token is made
// once, on first ask.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push_config", Context.MODE_PRIVATE);
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
        prefs(context).edit().putBoolean("pull_up_other_app", enable).apply();
    }

    public static String getToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = prefs(context);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
