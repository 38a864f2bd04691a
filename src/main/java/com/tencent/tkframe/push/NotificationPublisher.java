/*
 * Posts a system notification when its broadcast arrives, taking the id, title, content and params
 * from the intent extras named by the constants below. getNotification builds a notification whose
 * tap opens the current Unity activity, or the launcher activity when there is none, with params
 * attached. onReceive then posts it under the same id, so a later broadcast with that id replaces
 * the notification on screen.
 */
package com.tencent.tkframe.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NotificationPublisher extends BroadcastReceiver
{
	/**
	 * These are the extra keys a sender must use when it targets this receiver; the id extra
	 * defaults to 0 when absent.
	 */
	public static String NOTIFICATION_ID = "notification_id";
	public static String NOTIFICATION_TITLE = "notification_title";
	public static String NOTIFICATION_CONTENT = "notification_content";
	public static String NOTIFICATION_PARAMS = "notification_params";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		String title = intent.getStringExtra(NOTIFICATION_TITLE);
		String content = intent.getStringExtra(NOTIFICATION_CONTENT);
		String params = intent.getStringExtra(NOTIFICATION_PARAMS);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// getNotification returns null on any exception; nothing is posted then.
		Notification notification = getNotification(context, id, title, content, params);
		if (notification != null)
		{
			notificationManager.notify(id, notification);
			Log.w("NotificationPublisher", "onReceive, id = " + id);
		}
	}

	@SuppressLint("NewApi")
	private Notification getNotification(Context context, int id, String title, String content, String params)
	{
		try
		{
			// With no current activity (destroyed, or the process was killed) the app's launcher opens.
			final Intent activityIntent = UnityPlayer.currentActivity != null
					? new Intent(context, UnityPlayer.currentActivity.getClass())
					: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// With SINGLE_TOP and CLEAR_TOP, a running instance of the activity is reused and gets
			// this intent through onNewIntent instead of a new instance being started.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The opened activity finds the params under the key "NOTIFICATION_PARAM", not under
			// NOTIFICATION_PARAMS.
			activityIntent.putExtra("NOTIFICATION_PARAM", params); 
			// The notification id doubles as the request code, so each id gets its own
			// PendingIntent. FLAG_ONE_SHOT lets it fire only once; FLAG_UPDATE_CURRENT gives it
			// this notification's params.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			Resources res = context.getResources();
			String packageName = context.getPackageName();
			// getIdentifier returns 0 when no drawable named app_icon exists in this package.
			int resId = res.getIdentifier("app_icon", "drawable", packageName);
			@SuppressWarnings("deprecation")
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setSmallIcon(resId);
			// Pattern in milliseconds: start at once, vibrate 200, wait 60000, vibrate 200.
			builder.setVibrate(new long[]{0, 200, 60 * 1000, 200});
			builder.setAutoCancel(true);
			builder.setContentIntent(pendingIntent);
			builder.setTicker(content);
			builder.setPriority(Notification.PRIORITY_HIGH);
			// BigTextStyle shows the full content when the notification is expanded, instead of
			// one truncated line.
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));

			return builder.build();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
