/*
 * Sets and cancels one-shot alarms that broadcast to NotificationPublisher. scheduleNotification
 * and unscheduleNotification both build their PendingIntent through getPendingIntent, so they
 * agree on the request code and target, and that is what lets a cancel find the alarm a schedule
 * set.
 */
package com.tencent.tkframe.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * Local notifications: an alarm per notification id fires NotificationPublisher with the id,
 * title and text after triggerDelay milliseconds. NotificationPublisher always shows the
 * "app_icon" drawable, so iconName is only logged.
 */
public class NotificationScheduler
{
	private Context mContext;

	public NotificationScheduler(Activity activity)
	{
		// The application context, so a pending alarm does not hold on to the activity.
		mContext = activity.getApplicationContext();
	}

	private PendingIntent getPendingIntent(int notifyId, String title, String desc)
	{
		Intent intent = new Intent(mContext, NotificationPublisher.class);
		intent.putExtra(NotificationPublisher.NOTIFICATION_ID, notifyId);
		intent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
		intent.putExtra(NotificationPublisher.NOTIFICATION_CONTENT, desc);
		// The id is the request code, so each id has its own alarm and a new one replaces it.
		return PendingIntent.getBroadcast(mContext, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void scheduleNotification(int notifyId, String title, String desc, String iconName, long triggerDelay)
	{
		Log.i("NotificationScheduler", "scheduleNotification, id = " + notifyId + ", icon = " + iconName + ", delay = " + triggerDelay);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device: a
		// triggerDelay of 5000 fires about five seconds after this call, whatever happens to the
		// wall clock.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + triggerDelay,
				getPendingIntent(notifyId, title, desc));
	}

	public void unscheduleNotification(int notifyId)
	{
		Log.i("NotificationScheduler", "unscheduleNotification, id = " + notifyId);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Null title and text still match the scheduled PendingIntent, because matching ignores
		// extras and compares the request code and target.
		PendingIntent pendingIntent = getPendingIntent(notifyId, null, null);
		alarmManager.cancel(pendingIntent);
		// Also cancels the PendingIntent itself, not just the alarm.
		pendingIntent.cancel();
	}
}
