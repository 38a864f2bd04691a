/*
 * Robolectric tests for TKFrameUtil's static helpers, driven from a UnityPlayerActivity and
 * checked through what Android's shadows record: started intents and services, media players and
 * views, storage stats, broadcast-fed battery and wifi values, alarms, notifications and
 * permission requests. Several helpers keep static state, so setUp rebuilds the activity and
 * resets the wifi cache and FileProvider's root cache before each test. Broadcasts, media
 * preparation and alarm deliveries run on the main looper, so idle() must be called after sending
 * them and before asserting.
 */
package com.tencent.tkframe.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.tkframe.device.BatteryChangedReceiver;
import com.tencent.tkframe.device.WifiCache;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class TKFrameUtilTest {
    private Activity activity;

    /** Robolectric has no process memory: these are the Pss figures the system reports. */
    @Implements(Debug.class)
    public static class ShadowMemoryDebug {
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            // Three different figures make a wrong sum or a swapped getter show up: the total must
            // be 100 + 200 + 300 = 600.
            info.dalvikPss = 100;
            info.nativePss = 200;
            info.otherPss = 300;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // WifiCache.BSSID is static. Clearing it keeps a BSSID cached by one test out of the next.
        WifiCache.BSSID = "";
        // FileProvider caches its roots statically, but each test has a new data folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs every task queued on the main looper. This is how sent broadcasts reach their receivers
     * and how MediaPlayer preparation completes.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installApkShareFileAndStartActivityStartTheirIntents() throws Exception {
        File apk = new File(activity.getFilesDir(), "game.apk");
        assertTrue(apk.createNewFile());
        ShadowActivity started = shadowOf(activity);

        TKFrameUtil.InstallApk(apk.getPath());
        Intent install = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // FileProvider builds the URI from the app's file-provider authority and the root named
        // files, which maps the files folder, followed by the file name.
        assertEquals("content://com.jaltalio.mic.fileProvider/files/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        TKFrameUtil.ShareFile(apk.getPath());
        // ShareFile starts a chooser, and the actual send intent is wrapped in its EXTRA_INTENT.
        Intent share = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the same content URI that InstallApk built for the file.
        assertEquals(install.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        TKFrameUtil.ShareFile(new File(activity.getFilesDir(), "missing.txt").getPath());
        // A file that does not exist starts no activity at all.
        assertNull(started.getNextStartedActivity());

        // Flags are passed as decimal numbers joined by a pipe character and ORed back together.
        // Here that is 268435456|1073741824, which is NEW_TASK 0x10000000 and NO_HISTORY
        // 0x40000000.
        TKFrameUtil.startActivity(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Intent.FLAG_ACTIVITY_NEW_TASK + "|" + Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent settings = started.getNextStartedActivity();
        // The settings action is given a package URI for the app.
        assertEquals("package:com.jaltalio.mic", settings.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY, settings.getFlags());
    }

    private List<MediaPlayer> playVideo(List<Integer> notified) {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer that PlayVideo makes, so a test can count
        // them and drive them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source gets a duration of 1000 ms and a preparation delay of 0, so preparation
        // finishes on the next idle().
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The callback records each code it is given into notified.
        TKFrameUtil.PlayVideo("/video/intro.mp4", notified::add, 0, 0);
        idle();
        return players;
    }

    /**
     * Counts only the direct SurfaceView children of the content view, which is where PlayVideo's
     * surface is expected.
     */
    private int surfaceViews() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            count += content.getChildAt(i) instanceof SurfaceView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void playVideoPreparesTheAssetOnASurfaceAndNotifiesWhenItEnds() {
        List<Integer> notified = new ArrayList<>();
        List<MediaPlayer> players = playVideo(notified);

        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(players.get(0)).getState());
        assertEquals(1, surfaceViews());
        assertTrue(TKFrameUtil.IsPlayingVideo());
        // A second PlayVideo call while a video is playing creates no new player.
        TKFrameUtil.PlayVideo("video/intro.mp4", notified::add, 0, 0);
        assertEquals(1, players.size());

        // Completion must notify once with 0, clear the playing flag and remove the surface.
        shadowOf(players.get(0)).invokeCompletionListener();
        assertEquals(List.of(0), notified);
        assertFalse(TKFrameUtil.IsPlayingVideo());
        assertEquals(0, surfaceViews());
    }

    @Test
    public void aPlayerErrorNotifiesAndReleasesThePlayer() {
        List<Integer> notified = new ArrayList<>();
        List<MediaPlayer> players = playVideo(notified);

        // Android's release() drops the listeners, so the released player reports no completion
        // after the error; Robolectric's player keeps them.
        players.get(0).setOnCompletionListener(null);
        // An error reports the same 0 that completion does, once, and cleans up the same way.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(List.of(0), notified);
        assertFalse(TKFrameUtil.IsPlayingVideo());
        assertEquals(0, surfaceViews());
    }

    @Test
    @Config(shadows = ShadowMemoryDebug.class)
    public void updateMemInfoSnapshotsThePssFigures() {
        TKFrameUtil.UpdateMemInfo();
        // GetTotalPssMemory returns the sum taken by UpdateMemInfo, not a fresh reading, so
        // UpdateMemInfo must run first.
        assertEquals(600, TKFrameUtil.GetTotalPssMemory());
        assertEquals(300, TKFrameUtil.GetOtherPssMemory());
        assertEquals(200, TKFrameUtil.GetNativePssMemory());
    }

    @Test
    public void storageSizesAreBlocksTimesBlockSizeBeyondIntRange() {
        String dir = activity.getFilesDir().getPath();
        // The arguments are the total, free and available block counts. Three million blocks of
        // 4096 bytes is 12,288,000,000 bytes, far above Integer.MAX_VALUE, so the multiplication
        // must be done in long.
        ShadowStatFs.registerStats(dir, 3000000, 2500000, 2000000);
        assertEquals(3000000L * ShadowStatFs.BLOCK_SIZE, TKFrameUtil.GetTotalSize(dir));
        // The available size uses the available blocks (2,000,000), not the free ones (2,500,000).
        assertEquals(2000000L * ShadowStatFs.BLOCK_SIZE, TKFrameUtil.GetAvailableSize(dir));
    }

    private void sendBattery(int level, int status) {
        // Sends a sticky-style battery broadcast with only the level and status extras set.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    @Test
    public void batteryLevelAndStateFollowBroadcastsWhileTheReceiverIsRegistered() {
        TKFrameUtil.RegisterBatteryReceiver();
        sendBattery(42, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(42, TKFrameUtil.GetBatteryLevel());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, TKFrameUtil.GetBatteryState());
        TKFrameUtil.UnRegisterBatteryReceiver();
        sendBattery(41, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // After unregistering, the level stays at the last one heard while the receiver was
        // registered: 42, not 41.
        assertEquals(42, TKFrameUtil.GetBatteryLevel());

        // MainAcitvityCallback.onCreate registers a receiver of its own. Its stored values are the
        // ones TKFrameUtil reports, as the 40 read after onDestroy shows.
        MainAcitvityCallback.onCreate(activity);
        sendBattery(40, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(40, BatteryChangedReceiver.ms_level);
        assertEquals(BatteryManager.BATTERY_STATUS_FULL, BatteryChangedReceiver.ms_state);
        MainAcitvityCallback.onDestroy(activity);
        sendBattery(39, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(40, TKFrameUtil.GetBatteryLevel());
    }

    private void sendNetworkState(int type, boolean connected) {
        // The NetworkInfo has no detailed state, only its type and connected flag, which are what
        // the wifi receiver is tested on.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, type, 0, true, connected)));
        idle();
    }

    @Test
    public void wifiApnInfoKeepsTheBssidUntilTheReceiverHearsWifiGo() {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);

        assertEquals("02:00:00:00:00:01", TKFrameUtil.GetApnInfo(0));
        // GetApnInfo(1) returns the SSID as WifiInfo reports it, including the quotes.
        assertEquals("\"home\"", TKFrameUtil.GetApnInfo(1));
        shadowOf(info).setBSSID("02:00:00:00:00:02");
        TKFrameUtil.RegisterWifiReceiver();
        sendNetworkState(ConnectivityManager.TYPE_WIFI, true);
        // A connected-wifi broadcast keeps the cached BSSID, even though the access point now
        // reports 02.
        assertEquals("02:00:00:00:00:01", TKFrameUtil.GetApnInfo(0));
        sendNetworkState(ConnectivityManager.TYPE_WIFI, false);
        // A broadcast saying wifi is not connected lets the next GetApnInfo(0) see the current
        // BSSID.
        assertEquals("02:00:00:00:00:02", TKFrameUtil.GetApnInfo(0));
        sendNetworkState(ConnectivityManager.TYPE_MOBILE, true);
        // A mobile network broadcast leaves the cached BSSID empty.
        assertEquals("", WifiCache.BSSID);
        TKFrameUtil.UnRegisterWifiReceiver();
    }

    @Test
    public void apnInfoOffWifiIsTheActiveNetworksExtraInfoInLowerCase() {
        ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        shadowOf(mobile).setExtraInfo("CMNET");
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // With wifi off, both kinds of APN info return the active network's extra info in lower
        // case.
        assertEquals("cmnet", TKFrameUtil.GetApnInfo(0));
        assertEquals("cmnet", TKFrameUtil.GetApnInfo(1));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the result is the word UNKNOWN, not null.
        assertEquals("UNKNOWN", TKFrameUtil.GetApnInfo(1));
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFiresAndUnscheduleCancelsIt() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The arguments are the id, title, text, a drawable name and a delay in milliseconds. The
        // alarm is set at elapsedRealtime plus that delay.
        TKFrameUtil.ScheduleNotification(7, "title", "text", "app_icon", 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        // Firing the alarm delivers its broadcast. idle() then lets the receiver post notification
        // 7.
        alarms.fireAlarm(alarm);
        idle();
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7);
        assertEquals("title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text", posted.extras.getString(Notification.EXTRA_TEXT));
        // The drawable named app_icon is looked up as a resource id in the app's R class.
        assertEquals(com.jaltalio.mic.R.drawable.app_icon, posted.getSmallIcon().getResId());

        TKFrameUtil.ScheduleNotification(7, "title", "text", "app_icon", 60000);
        TKFrameUtil.ScheduleNotification(8, "other", "text", "app_icon", 1000);
        // Firing the earlier alarm removed it, so these two new alarms are the only ones
        // scheduled.
        assertEquals(2, alarms.getScheduledAlarms().size());
        TKFrameUtil.UnscheduleNotification(7);
        // UnscheduleNotification cancels only the alarm for id 7. The one left is id 8's, due 1000
        // ms from now.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Posted too when the game's activity is gone by the time the alarm fires.
        TKFrameUtil.ScheduleNotification(9, "later", "text", "app_icon", 500);
        // currentActivity is static. Clearing it checks that posting needs no activity.
        UnityPlayer.currentActivity = null;
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals("later", shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    @SuppressWarnings("removal")
    public void restartApplicationStartsRestartServiceWhichRelaunchesThePackage() {
        // RestartApplication ends the process with System.exit(0): stop it there.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the exit into an exception that carries the status, so the test can check
                // that the code was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            TKFrameUtil.RestartApplication();
            fail("RestartApplication ends the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, RestartApplication started RestartService on the application context.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RestartService.class.getName(), start.getComponent().getClassName());

        // Runs the service with the intent it was started with, through onStartCommand with flags
        // 0 and start id 1.
        ServiceController<RestartService> service = Robolectric.buildService(RestartService.class, start).create().startCommand(0, 1);
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.jaltalio.mic.YXSMainActivity", launch.getComponent().getClassName());
        // After launching the main activity, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void permissionsAreCheckedRequestedWithCodeOneAndSentToSettings() {
        // Robolectric grants no runtime permissions by default, so CAMERA starts out denied.
        assertFalse(TKFrameUtil.checkSelfPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(TKFrameUtil.checkSelfPermission(Manifest.permission.CAMERA));

        // The flag is static and requestPermission sets it, as isRequestingPermission shows
        // afterwards. It is cleared here so an earlier test cannot affect this one.
        TKFrameUtil.sRequestingPermission = false;
        TKFrameUtil.requestPermission(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the single permission asked for is requested, under the code
        // MY_PERMISSIONS_REQUEST.
        assertEquals(TKFrameUtil.MY_PERMISSIONS_REQUEST, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertTrue(TKFrameUtil.isRequestingPermission());

        // For a permission it cannot ask for again, the user is sent to the app's details page in
        // settings.
        TKFrameUtil.gotoPermissionSetting(Manifest.permission.RECORD_AUDIO);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.jaltalio.mic", settings.getDataString());
    }
}
