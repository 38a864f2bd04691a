/*
 * Holds one process-wide callback, set and read statically, that receives hooks before and after a
 * plugin part loads.
 */
package com.tencent.estv.host.manager;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

public class LoadPluginCallback {

  public interface Callback {

    void beforeLoadPlugin(String partKey);

    void afterLoadPlugin(String partKey, ApplicationInfo appInfo, ClassLoader classLoader,
        Resources resources);
  }

  private static Callback sCallback;

  /**
   * A later call replaces the earlier callback, and passing null clears it, so getCallback can
   * return null.
   */
  public static void setCallback(Callback sCallback) {
    LoadPluginCallback.sCallback = sCallback;
  }

  public static Callback getCallback() {
    return sCallback;
  }

}
