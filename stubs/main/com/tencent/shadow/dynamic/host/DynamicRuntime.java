// Stand-in for the Shadow plugin framework's DynamicRuntime (outside code, not available here).
// Plugins load here on the host's own class loader (see PluginProcessService), so a restarted
// plugin process has no runtime to recover: recoveryRuntime reports false.
package com.tencent.shadow.dynamic.host;

import android.content.Context;

public class DynamicRuntime {
    public static boolean recoveryRuntime(Context context) {
        return false;
    }
}
