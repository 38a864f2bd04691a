/*
 * Stores each setting under its numeric id turned into a string; for example, 100025 is kept under
 * the key "100025". With no context, the getters return the default and putBoolean drops the
 * value.
 */
package com.rallaria.pandora.srp.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallaria.pandora.srp.util.SRCommon;

/**
 * The player's recorder settings, by numeric id, in the "psr_user_settings" preferences:
 * 100024 constant-quality encoding, 100025 frame rate, 100027 record audio, 100028 clamp the
 * H.264 level, 100029 set the H.264 profile.
 */
public class UserSettings {
    private static SharedPreferences getPreferences() {
        Context context = SRCommon.getContext();
        return context == null ? null : context.getSharedPreferences("psr_user_settings", Context.MODE_PRIVATE);
    }

    public static int getInt(int id, int defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defaultValue : preferences.getInt(String.valueOf(id), defaultValue);
    }

    public static boolean getBoolean(int id, boolean defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defaultValue : preferences.getBoolean(String.valueOf(id), defaultValue);
    }

    public static void putBoolean(int id, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            preferences.edit().putBoolean(String.valueOf(id), value).apply();
        }
    }
}
