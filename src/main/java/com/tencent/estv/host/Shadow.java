/*
 * Starts a plugin activity on a pool thread. It packs the plugin zip's absolute path, a fixed part
 * key, the activity class name and any extras into a Bundle. It then passes that Bundle to the
 * shared plugin manager's enter call.
 */
package com.tencent.estv.host;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.estv.host.flowTaskLib.GeneralExecutor;
import com.tencent.estv.shadow.common.Constant;

import java.io.File;

public class Shadow {

    private static final String TAG = "livesdk_Shadow";

    public static void startActivity(final Context context, final File pluginZipFile,
                                     final String activityClass, final Bundle extras) {
        Log.d(TAG, "startActivity: " + activityClass);
        // startActivity returns before the plugin is entered, and enter is given a null callback,
        // so the caller gets no completion signal.
        GeneralExecutor.executor().execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("PLUGIN_ZIP_PATH", pluginZipFile.getAbsolutePath());
                bundle.putString("KEY_PLUGIN_PART_KEY", "shadow-app");
                bundle.putString("KEY_ACTIVITY_CLASSNAME", activityClass);
                // A null extras leaves the extras key out of the bundle entirely.
                if (extras != null) {
                    bundle.putBundle("KEY_EXTRAS", extras);
                }
                PluginManagerWrap.getInstance(context).enter(context, Constant.FROM_ID_START_ACTIVITY, bundle, null);
            }
        });
    }

}
