/*
 * Static entry points called by the activity. onActivityResult turns the screen-capture result
 * into an Intent for ScreenRecordService and binds to that service once, keeping its RecordService
 * in sService. onRecorderTrigger pauses or resumes through that reference, and
 * onRequestPermissionsResult stores the audio answer in UserSettings. sService stays null until
 * the binding connects, so focus changes before then are ignored.
 */
package com.rallaria.pandora.srp;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.record.ScreenRecordService;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;

/**
 * Joins the recorder to the game's activity, which forwards its results and focus here.
 */
public class ScreenRecordAssistant {
    private static final String TAG = "PSR ScreenRecordAssistant";

    //游戏以此请求码发起录屏授权(MediaProjectionManager.createScreenCaptureIntent)
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 10086;

    /**
     * Set and cleared only by sConnection's callbacks, and read without a lock by
     * onRecorderTrigger.
     */
    private static RecordService sService;
    /**
     * Made on the first capture result only, so the service is bound once for the process.
     */
    private static ServiceConnection sConnection;

    /**
     * The screen-capture result starts ScreenRecordService with it, at the screen's size, into
     * the app's "ScreenRecord" folder; while a recording runs, it stops it instead. A refused
     * capture reaches the service too, which tells the listener 1003.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) {
            return;
        }
        Context context = SRCommon.getContext();
        if (context == null) {
            LogUtil.e(TAG, "onActivityResult: no game activity");
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The & ~1 clears the lowest bit, which rounds each side down to an even number; for
        // example 1081 becomes 1080.
        int width = dm.widthPixels & ~1;
        int height = dm.heightPixels & ~1;
        File dir = context.getExternalFilesDir(null);
        Intent intent = new Intent(context, ScreenRecordService.class);
        if (data != null) {
            // The extras of data are copied into the service Intent. A null data still starts the
            // service with only the result code, which is how a refused capture reaches it.
            intent.putExtras(data);
        }
        intent.putExtra(RecordService.EXTRA_RESULT_CODE, resultCode);
        // Falls back to internal storage when getExternalFilesDir returns null.
        intent.putExtra(RecordService.EXTRA_VIDEO_FILE_PATH, new File(dir != null ? dir : context.getFilesDir(), "ScreenRecord").getPath());
        // These sizes also set the bit rate two lines below; for example 1080×2340 gives
        // 0.25×30×1080×2340 = 18,954,000 bits per second.
        intent.putExtra(RecordService.EXTRA_VIDEO_FORMAT_WIDTH, width);
        intent.putExtra(RecordService.EXTRA_VIDEO_FORMAT_HEIGHT, height);
        // 0.25 bits per pixel at 30 frames per second
        intent.putExtra(RecordService.EXTRA_VIDEO_BIT_RATE, (int) (0.25f * 30 * width * height));
        intent.putExtra(RecordService.EXTRA_VIDEO_TYPE, 0);
        context.startService(intent);

        if (sConnection == null) {
            sConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    sService = ((RecordService.RecordBinder) binder).getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    sService = null;
                }
            };
            // The bind uses a plain Intent with no extras, so the recording settings reach the
            // service only through startService above. Binding on the application context keeps
            // the connection apart from the activity's lifetime.
            context.getApplicationContext().bindService(new Intent(context, ScreenRecordService.class), sConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The game losing focus pauses a recording under way; regaining it resumes it.
     */
    public static void onRecorderTrigger(boolean focus) {
        RecordService service = sService;
        if (service == null) {
            return;
        }
        if (focus) {
            service.resumeRecord();
        } else {
            service.pauseRecord();
        }
    }

    /**
     * The answer for RECORD_AUDIO becomes the record-audio setting (100027): a refused
     * permission records without sound.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Walks both arrays together and stops at the shorter one; only the RECORD_AUDIO entry
        // changes a setting.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                UserSettings.putBoolean(100027, grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }
}
