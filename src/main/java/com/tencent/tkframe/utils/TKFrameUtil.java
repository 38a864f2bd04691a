/*
 * Static entry points called from the Unity side that reach Android through the current Unity
 * activity: package install and file sharing, full-screen video through one shared
 * ZGameMediaPlayer, memory, battery, storage and network queries, local notifications, permission
 * prompts, restart and arbitrary activity launches. UI work is posted with runOnUiThread. The
 * memory getters read a cached Debug.MemoryInfo, so UpdateMemInfo must run first to refresh them.
 * The battery getters read static fields of BatteryChangedReceiver, whose instance here is
 * attached and detached by RegisterBatteryReceiver and UnRegisterBatteryReceiver; the Wi-Fi
 * receiver pair works the same way.
 */
package com.tencent.tkframe.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.hjq.permissions.XXPermissions;
import com.tencent.tkframe.device.BatteryChangedReceiver;
import com.tencent.tkframe.device.WifiCache;
import com.tencent.tkframe.device.WifiReceiver;
import com.tencent.tkframe.push.NotificationScheduler;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class TKFrameUtil {
	/**
	 * Request code handed to ActivityCompat.requestPermissions so the activity's result handler
	 * can recognise the answer.
	 */
	public static final int MY_PERMISSIONS_REQUEST = 1;
	
	/**
	 * Created lazily by the first ScheduleNotification or UnscheduleNotification call, bound to
	 * whichever activity is current at that moment.
	 */
	private static NotificationScheduler notificationCenter;
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Values of GetApnInfo's type argument: 0 asks for an identifier (Wi-Fi BSSID or APN row _id),
	 * 1 for a name (SSID or APN name).
	 */
	private static final int APN_ID = 0;
	private static final int APN_NAME = 1;
	
	private static BatteryChangedReceiver batteryChangedReceiver = new BatteryChangedReceiver();
	private static WifiReceiver wifiReceiver = new WifiReceiver();
	/**
	 * Single player shared by every PlayVideo call; a second request while it is busy is dropped.
	 */
	private static ZGameMediaPlayer mMediaPlayer = new ZGameMediaPlayer();
	
	/**
	 * Snapshot refreshed only by UpdateMemInfo; the Pss getters return whatever the last refresh
	 * captured.
	 */
	static Debug.MemoryInfo ms_memoryInfo = new Debug.MemoryInfo();
	/**
	 * Set by requestPermission; nothing in this class sets it back to false.
	 */
	public static boolean sRequestingPermission = false;
	
	/**
	 * Opens the system installer for the APK at path; does nothing when no activity is current.
	 * setFlags replaces the flag set, so API 24 and later get only the read grant and older
	 * versions only NEW_TASK.
	 */
	public static void InstallApk(final String path)
	{
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                	Log.i("UnityJava", "Call Intent Begin");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(activity, "com.jaltalio.mic.fileProvider", new File(path));
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    
                    activity.startActivity(intent);
                    Log.i("UnityJava", "Call Intent End");
                }
            });
		}
	}
	
	/**
	 * Posted to the UI thread because Play adds a SurfaceView to the activity. While a video is
	 * playing the call is ignored and the callback is never notified; an exception from Play, such
	 * as a missing asset, is only printed.
	 */
	public static void PlayVideo(final String video_path, final ICallback callback, final int widthMode, final int heightMode)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				if (!mMediaPlayer.IsPlaying()) {
					try {
						mMediaPlayer.Play(video_path, callback,widthMode, heightMode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * True from a successful Play until completion, error or a failed asset open.
	 */
	public static boolean IsPlayingVideo()
	{
		return mMediaPlayer.IsPlaying();
	}
	
	public static void UpdateMemInfo()
	{
		Log.i("Unity", "getMemoryInfo");
		Debug.getMemoryInfo(ms_memoryInfo);
	}
	
	public static int GetTotalPssMemory()
	{
		// Values are in kilobytes, as Debug.MemoryInfo reports them.
		Log.i("Unity", "getTotalPss: " + ms_memoryInfo.getTotalPss());
		return ms_memoryInfo.getTotalPss();
	}

	public static int GetOtherPssMemory()
	{
		return ms_memoryInfo.otherPss;
	}
	
	public static int GetNativePssMemory()
	{
		return ms_memoryInfo.nativePss;
	}
	
	public static int GetBatteryState()
	{
		return BatteryChangedReceiver.ms_state;
	}
	
	public static int GetBatteryLevel()
	{
		return BatteryChangedReceiver.ms_level;
	}
	
	/**
	 * Returns "UNKNOWN" when nothing is found. Wi-Fi counts as connected only when it is enabled
	 * and the Wi-Fi network is connected; otherwise the mobile branch runs. On API 14 and later
	 * that branch ignores type, so type 5 still returns the lower-cased extra info, while on Wi-Fi
	 * type 5 returns "UNKNOWN".
	 */
	public static String GetApnInfo(int type)
	{
		Activity activity = UnityPlayer.currentActivity;
		String apnName = "UNKNOWN";
		
		ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifiManager = ((WifiManager)activity.getSystemService(Context.WIFI_SERVICE));
		boolean wifiConnected = wifiManager.isWifiEnabled() && conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		
		if (wifiConnected) {
			if (wifiManager != null) {
				try {
					if (type == APN_ID) {
						// Once a BSSID is cached, ID requests return it without asking WifiManager
						// until something else changes WifiCache.BSSID; the SSID is never cached.
						if (!WifiCache.BSSID.isEmpty()) {
							apnName = WifiCache.BSSID;
							Log.i("GetApnInfo", "get wificache bssid:" + apnName);
						}
						else {
							WifiInfo wifiInfo = wifiManager.getConnectionInfo();
							if (wifiInfo != null) {
								apnName = wifiInfo.getBSSID();
								WifiCache.BSSID = apnName;
								Log.i("GetApnInfo", "get wifi bssid:" + apnName);
							}
						}
					}
					else if (type == APN_NAME) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							apnName = wifiInfo.getSSID();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("GetApnInfo3", "Exception happened!");
				}
			}
		} 
		else {
			// Build.VERSION.SDK is the API level as a string, parsed to compare with
			// ICE_CREAM_SANDWICH (14).
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ContentResolver contentResolver = activity.getContentResolver();
				try {
					Cursor cursor = contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
					if (cursor != null) {
						// An empty preferred-APN table returns at once after closing the cursor.
						if (cursor.getCount() == 0) {
							cursor.close();
							return "UNKNOWN";
						}
						else {
							cursor.moveToFirst();
							if (type == APN_ID) {
								apnName = cursor.getString(cursor.getColumnIndex("_id"));
							}
							else if (type == APN_NAME) {
								apnName = cursor.getString(cursor.getColumnIndex("name"));
							}
						}
						cursor.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Log.e("GetApnInfo1", "Exception happened!");
				}
			}
			else {
				try{
					NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
					if (activeNetInfo != null) {
						String apnInfo = activeNetInfo.getExtraInfo();
						if (apnInfo != null) {
							apnName = apnInfo.toLowerCase();
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Log.e("GetApnInfo2", "Exception happened!");
				}
			}
		}
		
		Log.d("GetApnInfo", "apnInfo:" + apnName);
		return apnName;
	}
	
	/**
	 * Arguments are passed unchanged to the scheduler, created here on first use.
	 */
	public static void ScheduleNotification(int notifyId, String title, String desc, String iconName, long triggerDelay) {
		if(notificationCenter == null) {
			notificationCenter = new NotificationScheduler(UnityPlayer.currentActivity);
		}
		notificationCenter.scheduleNotification(notifyId,title,desc,iconName,triggerDelay);
	}
	public static void UnscheduleNotification(int notifyId) {
		if(notificationCenter == null) {
			notificationCenter = new NotificationScheduler(UnityPlayer.currentActivity);
		}
		notificationCenter.unscheduleNotification(notifyId);
	}
	
	
	/**
	 * Bytes free to the app equal block size times available blocks. Both are held in long
	 * variables, so for example 4096 × 1,000,000 gives 4,096,000,000 without int overflow.
	 * GetTotalSize uses the same method with the total block count.
	 */
	public static long GetAvailableSize(String path)
	{
		long blockSize = 0;
		long availableBlocks = 0;
		StatFs stat = new StatFs(path);
		stat.restat(path);
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	public static long GetTotalSize(String path)
	{
		long blockCount = 0;
		long blockSize = 0;
		StatFs stat = new StatFs(path);
		stat.restat(path);
		blockSize = stat.getBlockSize();
		blockCount = stat.getBlockCount();
		return blockSize * blockCount;
	}
	
	public static void RegisterBatteryReceiver()
	{
		Activity activity = UnityPlayer.currentActivity;
		IntentFilter iFilter = new IntentFilter();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
		// soon as it is registered.
		iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		if (batteryChangedReceiver != null) {
			activity.registerReceiver(batteryChangedReceiver, iFilter);
			Log.i("ApolloZGame", "RegisterBatteryReceiver");
		}
	}
	
	/**
	 * Call only after RegisterBatteryReceiver on the same activity; Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered.
	 * UnRegisterWifiReceiver has the same precondition.
	 */
	public static void UnRegisterBatteryReceiver()
	{
		if (batteryChangedReceiver != null) {
			UnityPlayer.currentActivity.unregisterReceiver(batteryChangedReceiver);
			Log.i("ApolloZGame", "UnRegisterBatteryReceiver");
		}
	}
	
	public static void RegisterWifiReceiver()
	{
		Activity activity = UnityPlayer.currentActivity;
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		if (wifiReceiver != null) {
			activity.registerReceiver(wifiReceiver, iFilter);
			Log.i("TKFrameUtil", "RegisterWifiReceiver");
		}
	}

	public static void UnRegisterWifiReceiver()
	{
		if (wifiReceiver != null) {
			UnityPlayer.currentActivity.unregisterReceiver(wifiReceiver);
			Log.i("TKFrameUtil", "UnRegisterWifiReceiver");
		}
	}
	
	/**
	 * Hands RestartService the package name, then kills the process with System.exit(0). The
	 * service request is sent before the exit, so the restart request reaches the system before
	 * the process dies.
	 */
	@SuppressLint("NewApi")
	public static void RestartApplication()
	{
		Log.i("ApolloZGame", "RestartApplication");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Context context = UnityPlayer.currentActivity.getApplicationContext();
				Intent intent = new Intent(context,RestartService.class);  
	    	    intent.putExtra("PackageName", context.getPackageName());
				Log.i("RestartApplication","before call startService");
	    	    context.startService(intent);
	    	    Log.i("RestartApplication","after call startService");
	    	    System.exit(0);
			}
		});
	}
	
	public static void ShareFile(String path) {
		Activity activity = UnityPlayer.currentActivity;
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		File f = new File(path);
		if(f.exists()) {
			shareIntent.setType("*/*");
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			Uri uri = Uri.EMPTY;
			if(sdkVersion < Build.VERSION_CODES.N)
			{
				uri = Uri.fromFile(f);
			}
			else
			{
				uri = FileProvider.getUriForFile(activity, "com.jaltalio.mic.fileProvider", f);
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);       
			activity.startActivity(Intent.createChooser(shareIntent, "TKFrame-发送文件"));  
		}
	}
	
	/**
	 * XXPermissions checks the permission against the current activity.
	 */
	public static boolean checkSelfPermission(String permission){
		return XXPermissions.isGrantedPermission(UnityPlayer.currentActivity,permission);
	}
	
	public static boolean isRequestingPermission() {
		return sRequestingPermission;
	}
	
	/**
	 * The system dialog answers asynchronously, so sRequestingPermission only records that a
	 * request was issued.
	 */
	public static void requestPermission(String permission) {
		Activity activity = UnityPlayer.currentActivity;
		ActivityCompat.requestPermissions(activity,
				new String[]{permission},
				MY_PERMISSIONS_REQUEST);
		sRequestingPermission = true;
	}
	
	/**
	 * XXPermissions opens the settings screen where the user can grant this permission.
	 */
	public static void gotoPermissionSetting(String permission) {
		XXPermissions.startPermissionActivity(UnityPlayer.currentActivity,new String[] { permission });
	}
	
	/**
	 * Launches action with data "package:<own package>". Each flag is parsed and added separately,
	 * so "268435456|32768" adds two flags. A non-numeric piece throws NumberFormatException before
	 * anything starts.
	 */
	@SuppressLint("NewApi")
	public static void startActivity(String action, String flags) {
		Activity activity = UnityPlayer.currentActivity;
		Intent it = new Intent(action);
		it.setData(Uri.parse("package:" + activity.getPackageName()));
		if (flags != null && !flags.isEmpty()) {
			// flags are decimal integers separated by '|'
			String [] flag = flags.split("\\|");
			for (int i=0 ; i<flag.length ;i++) {
				it.addFlags(Integer.parseInt(flag[i]));
			}
		}
		activity.startActivity(it);
	}
}
