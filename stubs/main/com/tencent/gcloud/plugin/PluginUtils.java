// Stand-in for GCloud's plugin loader (the GCloud SDK and its native plugin libraries are not
// here): it records each plugin the app asks for instead of loading a native library.
package com.tencent.gcloud.plugin;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class PluginUtils {
    private static final Set<String> sLoaded = new LinkedHashSet<>();

    public static synchronized void loadLibrary(String name) {
        if (sLoaded.add(name)) {
            Log.i("PluginUtils", "loadLibrary " + name + " (no native library here)");
        }
    }
}
