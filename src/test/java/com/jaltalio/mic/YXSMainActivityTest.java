/*
 * Drives YXSMainActivity, the game's host activity, and checks the calls and messages it exchanges
 * with Unity and its helpers. These cover battery and wifi tracking, screenshot detection through
 * the media store, permissions, rewarded ads, encrypted login data, the push start parameter,
 * foldable screen sizes, toasts and process kill. setUp posts a sticky battery broadcast and
 * launches the activity with a view intent carrying XG_DATA before each test. Most assertions read
 * UnityPlayer.sentMessages, the static log of {object, method, message} triples, through
 * lastMessage or codes.
 */
package com.jaltalio.mic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.ScreenRecordAssistant;
import com.tencent.tkframe.device.WifiReceiver;
import com.tencent.tkframe.utils.TKFrameUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YXSMainActivityTest {
    /**
     * Launch data for the activity; getXGStartParam must hand it back exactly once.
     */
    private static final String XG_DATA = "xgscheme://com.jaltalio.mic/notify?id=7";
    private ActivityController<YXSMainActivity> controller;
    private YXSMainActivity activity;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        // Being sticky, the broadcast is already there when the activity registers for battery
        // changes during setup, so level 71 is seen without another broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(71, BatteryManager.BATTERY_STATUS_DISCHARGING));
        controller = Robolectric.buildActivity(YXSMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(XG_DATA))).setup();
        activity = controller.get();
    }

    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Idling the main looper delivers the broadcast before the caller checks TKFrameUtil.
     */
    private static void broadcastBattery(int level, int status) {
        RuntimeEnvironment.getApplication().sendBroadcast(battery(level, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastMessage(String method) {
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        // Besides returning the message body, this fails the test if the newest message went to
        // another method.
        assertEquals(method, last[1]);
        return last[2];
    }

    private static List<String> codes(String method) {
        // Keeps the text before the first "|" of each message to that method, e.g. "2|…" gives
        // "2"; a message with no "|" would throw here.
        return UnityPlayer.sentMessages.stream().filter(m -> m[1].equals(method))
                .map(m -> m[2].substring(0, m[2].indexOf('|'))).collect(Collectors.toList());
    }

    private boolean wifiReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof WifiReceiver);
    }

    /** The media store: its newest image is the one row of {@link #newest}. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The row is the image's path followed by its added time in seconds, so it matches only a
         * two-column projection in that order; MatrixCursor rejects a row of the wrong length.
         */
        static Object[] newest;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query returns this single row, whatever the selection or order, so the
            // activity always sees it as the newest image.
            cursor.addRow(newest);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void newImage(String path, long addedSeconds) {
        MediaProvider.newest = new Object[]{path, addedSeconds};
        // Notifying the images Uri sets off the activity's content observer, and idling lets it
        // query and decide before the test goes on.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenLifecycle() {
        List<String> recorder = new ArrayList<>();
        // A fake recorder replaces ScreenRecordAssistant's static service so that pause and resume
        // calls from the activity's lifecycle can be counted.
        ReflectionHelpers.setStaticField(ScreenRecordAssistant.class, "sService", new RecordService() {
            @Override public void startRecord(Intent data) {}
            @Override public void stopRecord() {}
            @Override public void pauseRecord() { recorder.add("pause"); }
            @Override public void resumeRecord() { recorder.add("resume"); }
            @Override public void onPostRender() {}
        });
        // Registered under the media store's authority, the fake provider answers the activity's
        // queries for the newest image.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        long now = System.currentTimeMillis() / 1000;
        assertTrue(wifiReceiverRegistered());
        // These values come from the sticky broadcast posted in setUp, before any broadcast in
        // this test.
        assertEquals(71, TKFrameUtil.GetBatteryLevel());
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, TKFrameUtil.GetBatteryState());
        broadcastBattery(20, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(20, TKFrameUtil.GetBatteryLevel());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, TKFrameUtil.GetBatteryState());
        newImage("/sdcard/Pictures/Screenshots/Screenshot_1.png", now);
        controller.pause();
        // This screenshot arrives while the activity is paused and must not be forwarded: only the
        // first one reaches Unity.
        newImage("/sdcard/Pictures/Screenshots/Screenshot_2.png", now);
        controller.resume().windowFocusChanged(false);
        // The static fake is cleared at once so no other test sees it.
        ReflectionHelpers.setStaticField(ScreenRecordAssistant.class, "sService", null);
        // Across pause, resume and loss of window focus, exactly two recorder calls are expected,
        // in the order resume then pause.
        assertEquals(Arrays.asList("resume", "pause"), recorder);
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", lastMessage("HandleScreenShotNotify"));
        controller.pause().stop().destroy();
        assertFalse(wifiReceiverRegistered());
        // After destroy the battery receiver is gone, so this broadcast leaves the level at 20.
        broadcastBattery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(20, TKFrameUtil.GetBatteryLevel());
        // The callback log has to show each lifecycle step in order, including the second resume
        // and pause.
        assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onResume", "onPause", "onDestroy"),
                ShadowLog.getLogsForTag("MainAcitvityCallback").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void onlyNewScreenshotsReachTheGame() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        long now = System.currentTimeMillis() / 1000;
        // Not under a Screenshots folder, so it is ignored.
        newImage("/sdcard/DCIM/Camera/IMG_1.jpg", now);
        // Added 60 seconds ago, so it counts as old and is ignored.
        newImage("/sdcard/Pictures/Screenshots/Screenshot_0.png", now - 60);
        newImage("/sdcard/Pictures/Screenshots/Screenshot_1.png", now);
        // The same path again counts as a repeat and is not sent twice, which leaves one message
        // in all.
        newImage("/sdcard/Pictures/Screenshots/Screenshot_1.png", now);
        assertEquals(1, UnityPlayer.sentMessages.size());
    }

    @Test
    public void permissionsBridge() {
        String audio = Manifest.permission.RECORD_AUDIO;
        // Request code 3 stands for RECORD_AUDIO; CheckPermission returns 0 while the permission
        // is missing but may still be asked for.
        assertEquals(0, activity.CheckPermission(3));
        activity.RequestPermission(3);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[]{audio}, request.requestedPermissions);
        activity.onRequestPermissionsResult(3, new String[]{audio}, new int[]{-1});
        // The result goes to Unity as "code;permission;result", with -1 for the denial.
        assertEquals("3;android.permission.RECORD_AUDIO;-1", lastMessage("onRequestPermissionsResult"));
        // Asked once and denied, with no rationale to show: don't ask again.
        assertEquals(2, activity.CheckPermission(3));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(audio, true);
        // Once the system would show a rationale, the state goes back to 0, asking allowed.
        assertEquals(0, activity.CheckPermission(3));
        shadowOf(activity).grantPermissions(audio);
        // Granted gives 1.
        assertEquals(1, activity.CheckPermission(3));

        // RequestPermission(1) shares request code 1 with TKFrameUtil: the game hears it unless
        // TKFrameUtil asked.
        TKFrameUtil.sRequestingPermission = false;
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals("1;android.permission.READ_PHONE_STATE;0", lastMessage("onRequestPermissionsResult"));
        // With the flag set, the result belongs to TKFrameUtil: it clears the flag and nothing
        // goes to Unity, so the count stays at 2.
        TKFrameUtil.sRequestingPermission = true;
        activity.onRequestPermissionsResult(1, new String[]{audio}, new int[]{0});
        assertFalse(TKFrameUtil.sRequestingPermission);
        assertEquals(2, UnityPlayer.sentMessages.size());

        activity.OpenAppPermissionUI();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own package.
        assertEquals(Uri.parse("package:com.jaltalio.mic"), settings.getData());
        assertEquals(Build.VERSION.SDK_INT, activity.GetSDKVersion());
    }

    @Test
    public void rewardedAds() {
        // The calls run in this order: a show before init, the init, then two shows of another
        // position. Both lists pin down every code in order, so any change in how many
        // notifications a call sends breaks them.
        activity.showAdByPosId(1, "openid");
        activity.initAdvertisement(1, "openid");
        activity.showAdByPosId(2, "openid");
        activity.showAdByPosId(2, "openid");
        assertEquals(Arrays.asList("2", "1"), codes("HandlePreloadAdNotify"));
        assertEquals(Arrays.asList("-1", "0", "2", "1", "4", "-1"), codes("HandleShowAdNotify"));
    }

    @Test
    public void advertiseEncryptInfo() throws Exception {
        activity.getAdvertiseEncryptInfo("openid", "12345678", "abcdefgh");
        // The message is Base64 without line wraps; its first byte, 1, comes ahead of the
        // ciphertext.
        byte[] sent = Base64.decode(lastMessage("HandleLoginStatusEncrypt"), Base64.NO_WRAP);
        assertEquals(1, sent[0]);
        // The rest is DES in CBC mode with PKCS5 padding, keyed with the second argument and using
        // the third as IV.
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("12345678".getBytes())),
                new IvParameterSpec("abcdefgh".getBytes()));
        assertEquals("openid", new String(des.doFinal(sent, 1, sent.length - 1)));

        activity.getAdvertiseEncryptInfo("openid", "", "abcdefgh");
        // With an empty key, Unity receives a null message instead of ciphertext.
        assertNull(lastMessage("HandleLoginStatusEncrypt"));
    }

    @Test
    public void pushStartParamOnceAndToken() {
        assertEquals(XG_DATA, activity.getXGStartParam());
        // The start parameter is consumed by the first read; later reads give an empty string.
        assertEquals("", activity.getXGStartParam());
        String token = XGPushUtil.GetAndroidToken();
        // The token is 32 characters long and stays the same across calls.
        assertEquals(32, token.length());
        assertEquals(token, XGPushUtil.GetAndroidToken());
    }

    @Test
    public void foldableScreenSizeOnlyOnHonorFoldable() {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.screenWidthDp = 600;
        config.screenHeightDp = 800;
        activity.onConfigurationChanged(config);
        // On this device no message is sent, even though the size changed.
        assertEquals(0, UnityPlayer.sentMessages.size());

        // Both the HONOR manufacturer and the hihonor posture feature are needed before sizes are
        // reported.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HONOR");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.hihonor.hardware.sensor.posture", true);
        activity.onConfigurationChanged(config);
        float density = activity.getResources().getDisplayMetrics().density;
        // The dp sizes go out in pixels, each rounded on its own: at density 2 this would be
        // "1200x1600".
        assertEquals(Math.round(600 * density) + "x" + Math.round(800 * density), lastMessage("CheckScreenDpChanged"));
    }

    @Test
    public void toastMessageAndProcessKill() {
        activity.toastShowTest("hello", 2);
        // The toast shows the text, then "平台：", then the platform number.
        assertEquals("hello平台：2", ShadowToast.getTextOfLatestToast());
        activity.sendMessageToUnity("param");
        assertEquals("param", lastMessage("HandleAdvTestNotify"));
        YXSMainActivity.ProcessKill();
        // ProcessKill kills the app's own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
