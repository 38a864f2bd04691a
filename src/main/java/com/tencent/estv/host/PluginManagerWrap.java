/*
 * Lazily builds one EsTvPluginManager and returns that same instance on every later call, whatever
 * context is passed.
 */
package com.tencent.estv.host;

import android.content.Context;

import com.tencent.estv.shadow.manager.EsTvPluginManager;
import com.tencent.shadow.dynamic.host.PluginManager;

public class PluginManagerWrap {

    private static PluginManager INSTANCE;

    /**
     * Synchronization keeps two threads calling at once from each creating a manager.
     */
    public static synchronized PluginManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EsTvPluginManager(context);
        }
        return INSTANCE;
    }

}
