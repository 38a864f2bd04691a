/*
 * All the work happens in onStartCommand, and binding is not offered.
 */
package com.tencent.tkframe.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by TKFrameUtil.RestartApplication with the extra "PackageName": starts that package's
 * launch activity again, then stops itself.
 */
public class RestartService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or a missing extra skips the launch, but the service still stops.
		String packageName = intent != null ? intent.getStringExtra("PackageName") : null;
		Log.i("RestartService", "onStartCommand, PackageName = " + packageName);
		if (packageName != null)
		{
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			if (launchIntent != null)
			{
				// NEW_TASK is required to start an activity from a service, and CLEAR_TASK drops
				// the package's existing task so the launch activity becomes its only root.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(launchIntent);
			}
		}
		// stopSelf with startId stops only if no newer start request has arrived since.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
