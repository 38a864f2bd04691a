/*
 * Persists the host and plugin process ids in a shared preferences file, so that either process
 * can read the pair later.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

/**
 * Description:缓存相关
 */
public class LiveCacheUtil {

    private static final String SPTAG = "LiveCache";

    public static void cachePid(Context context, int hostPid, int pluginPid) {

        try {
            // MODE_MULTI_PROCESS asks the framework to reload the file when another process has
            // changed it.
            SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();

            editor.putInt("hostPid", hostPid);
            editor.putInt("pluginPid", pluginPid);

            // apply writes to disk asynchronously, and any exception is only printed.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Missing keys come back as 0, so 0 means no id was recorded; unlike cachePid, failures here
     * are not caught.
     */
    public static Pair<Integer, Integer> fetchPid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        int hostPid = sp.getInt("hostPid", 0);
        int pluginPid = sp.getInt("pluginPid", 0);
        return Pair.create(hostPid, pluginPid);
    }

}
