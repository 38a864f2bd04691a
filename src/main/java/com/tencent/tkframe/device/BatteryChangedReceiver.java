/*
 * Caches the latest battery broadcast in public static fields that other code reads directly; both
 * stay 0 until the first ACTION_BATTERY_CHANGED arrives.
 */
package com.tencent.tkframe.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Keeps the last ACTION_BATTERY_CHANGED values: ms_state is BatteryManager's status
 * (BATTERY_STATUS_*), ms_level the battery level.
 */
public class BatteryChangedReceiver extends BroadcastReceiver
{
	public static int ms_state = 0;
	public static int ms_level = 0;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
		{
			ms_state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// This is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE, and 0 when the extra is
			// absent.
			ms_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			Log.i("BatteryChangedReceiver", "state = " + ms_state + ", level = " + ms_level);
		}
	}
}
