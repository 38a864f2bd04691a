/*
 * Static hooks that the main activity calls from its lifecycle methods. onCreate registers the
 * battery receiver through TKFrameUtil and onDestroy unregisters it, so the two must be called as
 * a pair; onResume and onPause only log.
 */
package com.tencent.tkframe.utils;

import android.app.Activity;
import android.util.Log;

public class MainAcitvityCallback
{
	public static void onCreate(Activity mainActivity)
	{
		TKFrameUtil.RegisterBatteryReceiver();
		
		Log.i("MainAcitvityCallback", "onCreate");
	}

	public static void onDestroy(Activity mainActivity)
	{
		TKFrameUtil.UnRegisterBatteryReceiver();
		
		Log.i("MainAcitvityCallback", "onDestroy");
	}

	public static void onResume(Activity mainActivity)
	{
		Log.i("MainAcitvityCallback", "onResume");
	}

	public static void onPause(Activity mainActivity)
	{
		Log.i("MainAcitvityCallback", "onPause");
	}
}
