// Stand-in for the Shadow plugin framework's PluginManager interface (outside code, not available
// here): the host enters the plugin side through it with a fromId and a bundle.
package com.tencent.shadow.dynamic.host;

import android.content.Context;
import android.os.Bundle;

public interface PluginManager {
    void enter(Context context, long fromId, Bundle bundle, EnterCallback callback);
}
