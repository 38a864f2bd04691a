/*
 * Holds the plugin's file layout as static paths under the app files directory. init must run
 * before any File field is used, since the fields stay null until then.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;

import java.io.File;

public class FilePath {

    public static File DIR_ROOT;
    public static File DIR_TMP;
    public static File DIR_PLUGIN_HOTFIX;
    public static File DIR_SKIN_HOTFIX;
    public static File FILE_PLUGIN;
    public static File FILE_SKIN;
    public static final String FILE_PLUGIN_NAME = "estv-plugin.zip";
    public static final String PLUGIN_SKIN_NAME = "est.skin";
    public static final String PLUGIN_CONFIG = "config.json";
    public static final String PLUGIN_SKIN_CONFIG = "app_config.json";

    public static void init(Context context, String name) {
        // Example: name "live" gives filesDir/estv-live; mkdir is enough because filesDir already
        // exists.
        DIR_ROOT = new File(context.getFilesDir(), "estv-" + name);
        if (!DIR_ROOT.exists()) {
            DIR_ROOT.mkdir();
        }

        DIR_TMP = new File(DIR_ROOT, "tmp");
        // tmp is wiped on every init while the hotfix directories persist, so files extracted into
        // tmp do not survive a new init.
        if (DIR_TMP.exists()) {
            FileUtils.deleteDir(DIR_TMP);
        }
        DIR_TMP.mkdir();

        DIR_PLUGIN_HOTFIX = new File(DIR_ROOT, "plugin_hotfix");
        if (!DIR_PLUGIN_HOTFIX.exists()) {
            DIR_PLUGIN_HOTFIX.mkdir();
        }

        DIR_SKIN_HOTFIX = new File(DIR_ROOT, "skin_hotfix");
        if (!DIR_SKIN_HOTFIX.exists()) {
            DIR_SKIN_HOTFIX.mkdir();
        }

        // Only the paths are set; the archives themselves are not created here.
        FILE_PLUGIN = new File(DIR_ROOT, FILE_PLUGIN_NAME);
        FILE_SKIN = new File(DIR_ROOT, PLUGIN_SKIN_NAME);

    }

}
