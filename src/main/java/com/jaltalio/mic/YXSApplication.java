/*
 * Initializes the dual-SIM SDK once per app start, and only in the main process. It finds the
 * running process name by pid and compares it with the package name. It also logs the SDK's
 * callbacks and the time the init call took.
 */
package com.jaltalio.mic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dualsim.common.DualSimManager;
import dualsim.common.InitCallback;

import java.util.List;

import tmsdk.common.TMDUALSDKContext;

public final class YXSApplication extends Application {

  @Override public void onCreate() {
    super.onCreate();

    String packageName = getPackageName();
    String processName = getMyProcessName();
    // Secondary processes have a different name, and an unresolved name is empty, so in both cases
    // init is skipped.
    if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
      long startTime = System.currentTimeMillis();

      TMDUALSDKContext.init(this.getApplicationContext(), new InitCallback() {
        @Override
        public void onInitFinished() {
          Log.i("YXSApplication", "getGuid-onfinished:"+ DualSimManager.getSinglgInstance().getGuid());
        }

        @Override
        public void onAdapterFetchFinished(boolean issuc) {
          Log.i("YSXApplication", "isAdapter-onfinished:" + DualSimManager.getSinglgInstance().isAdapter() +", issuc:isSuc");
          Log.i("YSXApplication", "2 done after starup:" + DualSimManager.getSinglgInstance().isAdapterFetchSuccessAfterStartup());
        }
      });

      // This value is read right after init returns, whether or not the callbacks above have run
      // yet.
      Log.i("YSXApplication", "1 done after starup:" + DualSimManager.getSinglgInstance().isAdapterFetchSuccessAfterStartup());

      long endTime = System.currentTimeMillis();
      // Measures only the synchronous init call, not the time until the callbacks arrive.
      long usedTime = endTime - startTime;
      Log.v("YXSApplication", "TMSDK init spend =" + usedTime);
    }
  }

  /**
   * Finds this process's name by matching its pid in the running-process list. Returns an empty
   * string when the list is null or has no match.
   */
  private String getMyProcessName() {
    int pid = android.os.Process.myPid();
    ActivityManager activityManager =
        (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> appProcessInfos =
        activityManager.getRunningAppProcesses();
    if (appProcessInfos != null) {
      for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
        if (appProcessInfo.pid == pid) {
          return appProcessInfo.processName;
        }
      }
    }
    return "";
  }
}
