/*
 * Abstract Android service base for screen and audio recording that becomes a foreground service
 * with a notification as soon as it is created. A start command carrying EXTRA_RESULT_CODE hands
 * the whole intent to the subclass's startRecord, and bound clients reach the same instance
 * through RecordBinder. The encoder and muxer listener objects turn recording outcomes into
 * numeric status codes. Each code is broadcast through EventCenter under the source "RecordStatus"
 * and is also reported to the static OnRecordListener when one is set. Recording state such as the
 * listener, muxer and duration is static, so it is shared with subclasses and across instances.
 */
package com.rallaria.pandora.nsr;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.media.record.MediaEncoder;
import com.rallaria.pandora.srp.media.record.MediaMuxerWrapper;
import com.rallaria.pandora.srp.media.record.MediaScreenEncoder;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.util.Timer;

import org.json.JSONObject;

@SuppressLint("NewApi")
abstract public class RecordService extends Service {
    public RecordService() {
    }

    private static final String TAG = "PSR RecordService";

    /**
     * Fallback passed to DefaultSettings when no configured minimum exists; 2 * 1000 gives 2000
     * ms.
     */
    private static final int DEFAULT_MIN_DURATION = 2 * 1000;  //最短录屏时间，单位毫秒

    //带有该参数时启动录屏
    public static final String EXTRA_RESULT_CODE = "com.rallaria.pandora.nsr.RecordService.EXTRA_RESULT_CODE";
    //视频最大比特率
    public static final String EXTRA_VIDEO_BIT_RATE = "com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE";
    //设置启动来源Activity
    public static final String EXTRA_TARGET_ACTIVITY = "com.rallaria.pandora.nsr.RecordService.EXTRA_TARGET_ACTIVITY";
    //视频宽度
    public static final String EXTRA_VIDEO_FORMAT_WIDTH = "com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH";
    //视频高度
    public static final String EXTRA_VIDEO_FORMAT_HEIGHT = "com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT";
    //视频文件存储父路径
    public static final String EXTRA_VIDEO_FILE_PATH = "com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH";
    //外部录屏视频类型
    public static final String EXTRA_VIDEO_TYPE = "com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE";
    //选择录屏音频源
    public static final String EXTRA_AUDIO_SOURCE = "com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE";
    //设置录屏音频引擎类型
    public static final String EXTRA_AUDIO_ENGINE_TYPE = "com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE";

    public static final String EXTRA_RECORD_LISTENER = "com.rallaria.pandora.nsr.RecordService.EXTRA_RECORD_LISTENER";


    /**
     * Static, so one listener serves every instance. Every callback checks it for null first, so a
     * null listener only suppresses the direct reports while the EventCenter broadcasts still go
     * out.
     */
    protected static OnRecordListener mSRListener;
    /**
     * Compared in whole seconds against mDefaultMinDurationMS / 1000 when muxing finishes.
     */
    protected static int mDurationS;//视频时长，单位秒
    protected static MediaMuxerWrapper mMuxer;
    protected MediaEncoder mMediaEncoder;
    protected Timer mTimer = null;
    protected final static Object sSync = new Object();
    protected static boolean mIsMuxerSuccess = false;
    protected int mDefaultMinDurationMS;//短于该时长的视频为无效，单位毫秒
    /**
     * Starts at -1. OnMuxFinished gives special handling only to 2, the audio-only case; every
     * other value keeps the muxer's output path.
     */
    protected int mType = -1;//0所有，1只保留视频，2只保留音频, 3-按主机应用录制

    private RecordBinder mBinder = new RecordBinder();

    /**
     * Each display or surface setup failure below follows the same order: broadcast 1003, call the
     * subclass's stopRecord, then report (1, 1003, ...) to the listener. Broadcast subscribers
     * therefore hear of the failure before teardown begins.
     */
    protected final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onStartSuccess() {
            LogUtil.i(TAG, "StartSuccess");
            broadcastSREvent(1002);
            if (mSRListener != null) {
                long ts = System.currentTimeMillis();
                // Built by string concatenation as a JSON object whose single numeric field rts
                // holds the wall-clock milliseconds at start.
                String result = "{\"rts\":" + ts + "}";
                mSRListener.onRecordResult(1, 1002, result);
            }
        }

        @Override
        public void onAudioRecordFail() {
            LogUtil.i(TAG, "onAudioRecordFail");
            broadcastSREvent(1004);
        }

        @Override
        public void onStopFail(MediaEncoder encoder) {
            //只在停止video录屏的时候broadcast error
            if(encoder instanceof MediaScreenEncoder) {
                broadcastSREvent(1001);
            }
            LogUtil.i(TAG, "onStopFail:encoder=" + encoder);
        }

        @Override
        public void onCreateVirtualDisplayFail() {
            LogUtil.i(TAG, "onCreateVirtualDisplayFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onGetGameEGLSurfaceFail() {
            LogUtil.i(TAG, "onGetGameEGLSurfaceFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onGetDefaultDisplayFail() {
            LogUtil.i(TAG, "onGetDefaultDisplay");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onInitializeDisplayFail() {
            LogUtil.i(TAG, "onInitializeDisplayFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onCreateContextFail() {
            LogUtil.i(TAG, "onCreateContextFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onCreateWindowSurfaceFail() {
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onCreateVulkanDisplayFail() {
            // Unlike the other setup failures, this report passes the text
            // "CreateVulkanDisplayFail" instead of an empty string.
            LogUtil.i(TAG, "RenderTexture not set correct,check setCaptureTexture");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "CreateVulkanDisplayFail");
            }
        }

        @Override
        public void onOffScreenSurfaceFail() {
            //test off screen failed
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }
    };

    /**
     * Decides after muxing whether the finished file counts as a valid recording, based on
     * mDurationS and mDefaultMinDurationMS.
     */
    protected final MediaMuxerWrapper.MediaMuxerListener mMediaMuxerListener = new MediaMuxerWrapper.MediaMuxerListener() {

        @Override
        public void OnMuxFinished(MediaMuxerWrapper muxer) {
            try {
                String filePath = muxer.getOutputPath();
                LogUtil.i(TAG, "duration : " + mDurationS + ", Default duration : " + mDefaultMinDurationMS / 1000);

                // Integer division truncates the minimum. With 2000 ms it becomes 2, so a 2-second
                // recording passes; a configured 2500 ms also becomes 2.
                if (mDurationS >= mDefaultMinDurationMS / 1000) {
                    if (mType == 2) {
                        //only audio only
                        final String destFilePath = filePath.replace("TMP" + File.separator, "");
                        LogUtil.i(TAG, "fromFile:" + filePath + " <<< toFile:" + destFilePath);
                        File oldFile = new File(filePath);
                        File newFile = new File(destFilePath);
                        oldFile.renameTo(newFile);
                        oldFile.delete();

                        //需要删除TMP文件夹么，或者调用方自行处理
                        filePath = destFilePath;
                    }
                    // The final path goes out as the broadcast argument, so subscribers receive
                    // the moved path for audio-only files.
                    broadcastSREvent(1000, filePath);


                    // JSONObject.put can throw JSONException, which the catch below turns into a
                    // -911 report.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", mType);
                    jsonObject.put("dest", filePath);

                    if (mSRListener != null) {
                        mSRListener.onRecordResult(2, 1000, jsonObject.toString());
                    }
                } else {
                    // Too-short recordings are broadcast with 1001 and the path. The listener
                    // receives -18 with the minimum given in milliseconds, for example "duration
                    // less than 2000ms".
                    broadcastSREvent(1001, filePath);
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(2, -18, "duration less than " + mDefaultMinDurationMS + "ms");
                    }
                }
            } catch (Exception e) {
                // Any exception, whether from getOutputPath, the file handling or the JSON
                // building, ends here with an empty path argument.
                broadcastSREvent(1001, "");
                if (mSRListener != null) {
                    mSRListener.onRecordResult(2, -911, "get output path error:" + e.getMessage());
                }
            }
        }
    };

    /**
     * A new EventSource is created for each call. The status is the event code and the varargs are
     * forwarded unchanged, so a call without extra arguments passes an empty array.
     */
    private void broadcastSREvent(int status, Object... arg) {
        //发送状态广播给各个模块
        EventSource eventSource = new EventSource("RecordStatus");
        EventCenter.notify(eventSource, status, Event.EventRank.NORMAL, arg);
    }

    /**
     * Static, so it can be called before the service exists, and the listener stays in place for
     * later instances.
     */
    public static void setRecordListener(OnRecordListener srlistener) {
        LogUtil.d(TAG, "setRecordListener");
        RecordService.mSRListener = srlistener;
    }

    protected void logVideoConfig(int bitRate, int videoWidth, int videoHeight, String videoFilePath) {
        LogUtil.i(TAG, "bitRate:" + bitRate + ",videoWidth:" + videoWidth + ",videoHeight:" + videoHeight + ",videoFilePath : " + videoFilePath);
    }

    /**
     * Reads the same minimum-duration setting as onCreate, so instances built through this
     * constructor also have mDefaultMinDurationMS set.
     */
    public RecordService(Context context) {
        LogUtil.v(TAG, "RecordService start");
        mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(DEFAULT_MIN_DURATION);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.v(TAG, "RecordService start");
        // The setting is read again on each create, so each new instance picks up the current
        // value.
        mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(DEFAULT_MIN_DURATION);

        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the presence of the extra is tested here. The subclass reads its value and the
        // other extras from the intent passed to startRecord.
        if (intent.hasExtra(EXTRA_RESULT_CODE)) {
            startRecord(intent);
        }

        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not recreate the service after it is killed
        // unless start commands are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted by startForeground in
        // createNotificationChannel.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns the outer service instance, so bound clients call startRecord, stopRecord and the
     * other methods directly.
     */
    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    /**
     * Builds the foreground notification, registers its channel on Android 8.0 and later, and
     * calls startForeground. Icons and text are looked up by resource name at runtime.
     * getIdentifier returns 0 when a name is missing, so each piece is added only if the host app
     * defines it.
     */
    private void createNotificationChannel() {
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        Intent openActivityIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        int iconSmallId = getResources().getIdentifier("psr_notification_small_icon", "drawable", getPackageName());
        int iconLargeId = getResources().getIdentifier("psr_notification_large_icon", "drawable", getPackageName());
        int stringId = getResources().getIdentifier("psr_notification_content", "string", getPackageName());

        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // passed there and 0 on earlier versions. Tapping the notification opens the app's launch
        // activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0, openActivityIntent,  android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        notificationBuilder.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis());

        if (iconSmallId > 0) {
            notificationBuilder.setSmallIcon(iconSmallId);
        }
        if (iconLargeId > 0) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), iconLargeId));
        }
        if (stringId > 0) {
            notificationBuilder.setContentText(this.getResources().getString(stringId));
        }

        // The id set here must match the id of the channel created just below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("notification_id");
        }

        // Android 8.0 使用NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("notification_id",
                    "notification_name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // 将Service设置为前台服务

        Notification notification = notificationBuilder.build();
        // Requests the default notification sound when the notification is shown.
        notification.defaults = Notification.DEFAULT_SOUND;
        // Called from onCreate, so the service is already in the foreground before any recording
        // starts. The id 110 identifies this notification to the system.
        startForeground(110, notification);
    }

    /**
     * Receives the start intent from onStartCommand.
     */
    abstract public void startRecord(Intent data);

    /**
     * Also called by the encoder listener after each setup failure, before the listener is
     * notified.
     */
    abstract public void stopRecord();

    abstract public void pauseRecord();

    abstract public void resumeRecord();

    abstract public void onPostRender();

}
