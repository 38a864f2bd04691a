/*
 * Hands out UnityPlayer.currentActivity as the Context for checks such as SystemAudioRecord's
 * permission test.
 */
package com.rallaria.pandora.srp.util;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class SRCommon {
    /**
     * The game's activity, which the recorder is joined to; null before the game has started.
     */
    public static Context getContext() {
        return UnityPlayer.currentActivity;
    }
}
