// Stand-in for the Shadow plugin framework's plugin process service (outside code, not available
// here): the service in whose process plugins are loaded. Its binder, used in that process, loads
// a plugin zip as a part: it opens the zip (an IOException when missing or unreadable) and gives a
// class loader over it, with the host's class loader as parent.
package com.tencent.shadow.dynamic.host;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.shadow.core.common.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.zip.ZipFile;

public class PluginProcessService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new PpsBinder();
    }

    public class PpsBinder extends Binder {
        public ClassLoader loadPlugin(String partKey, String zipPath) throws IOException {
            File zip = new File(zipPath);
            new ZipFile(zip).close();
            LoggerFactory.getLogger(PluginProcessService.class).info("loadPlugin " + partKey + ": " + zipPath);
            return new URLClassLoader(new URL[]{zip.toURI().toURL()}, getClassLoader());
        }
    }
}
