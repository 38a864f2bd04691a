/*
 * Read-only access to the recorder defaults. Every getter opens the preferences through SRCommon's
 * context at call time, so with no context it returns the given default instead of failing.
 */
package com.rallaria.pandora.srp.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallaria.pandora.srp.util.SRCommon;

/**
 * The recorder's defaults as the game's configuration cached them in the "psr_default_settings"
 * preferences. A value that was never cached gives the caller's default.
 */
public class DefaultSettings {
    /**
     * Holds no state; each read goes to the preferences anew.
     */
    private static final DefaultSettings sInstance = new DefaultSettings();

    public static DefaultSettings getInstance() {
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        Context context = SRCommon.getContext();
        return context == null ? null : context.getSharedPreferences("psr_default_settings", Context.MODE_PRIVATE);
    }

    private int getInt(String key, int defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defaultValue : preferences.getInt(key, defaultValue);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    //短于该时长的录屏无效，单位毫秒
    public int getFreeRecordMinDuration(int defaultValue) {
        return getInt("free_record_min_duration", defaultValue);
    }

    //游戏内音乐可由Wwise引擎录制
    public boolean getSupportMusicInGame() {
        // Gives false when the key was never stored, as getSupportMediaKeyProfile does.
        return getBoolean("support_music_in_game", false);
    }

    //编码器可设置KEY_PROFILE
    public boolean getSupportMediaKeyProfile() {
        return getBoolean("support_media_key_profile", false);
    }
}
