/*
 * Records the screen through a MediaProjection into a file. startRecord reads the capture settings
 * from the intent, obtains a fresh projection, and builds a muxer, a screen video encoder and, if
 * a recorder is available, an audio encoder; it then starts a per-second duration counter. Every
 * entry point locks on the inherited sSync, so start, stop, pause and resume never interleave. A
 * start while a muxer already exists acts as a stop, and a failed start reports an error to the
 * listener and then tears down through stopRecord.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ScreenRecordService extends RecordService {
    public ScreenRecordService() {
        super();
    }

    /**
     * Used when the object is built directly rather than by the system, so the projection manager
     * is looked up from the given context and startRecord has one even without onCreate.
     */
    public ScreenRecordService(Context context)
    {
        super(context);
        LogUtil.v(TAG, "ScreenRecordService start");
        mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // When the system creates the service, the manager comes from the service's own context
        // instead.
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public void startRecord(Intent data) {
        // With no muxer this starts a recording; with one already present the else branch stops
        // it, so a repeated call turns recording off.
        synchronized (sSync) {
            if (mMuxer == null) {
                mIsMuxerSuccess = false;
                // The result code and this same intent are handed to getMediaProjection below, so
                // data must be the result of the screen-capture permission request.
                int resultCode = data.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_RESULT_CODE", 0);
                String path = data.getStringExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FILE_PATH");
                int videoBitRate = data.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_BIT_RATE", 0);
                int formatWidth = data.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
                int formatHeight = data.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
                int audioSource = data.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_SOURCE", 1);
                int audioEngineType = data.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
                mType = data.getIntExtra("com.rallaria.pandora.nsr.RecordService.EXTRA_VIDEO_TYPE", -1);

                logVideoConfig(videoBitRate, formatWidth, formatHeight, path);

                String errorMsg = "";
                try {
                    // A projection left from an earlier start is released first; its callback is
                    // unregistered before stop() so that stopping it cannot reach onStop and
                    // report an interruption.
                    if (mProjection != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if(mMediaProjectionCB != null){
                                mProjection.unregisterCallback((MediaProjection.Callback) mMediaProjectionCB);
                                mMediaProjectionCB = null;
                            }
                        }
                        mProjection.stop();
                        mProjection = null;
                        LogUtil.i(TAG, "mProjection is closed!");
                    }
                    mProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
                    // Taken right after the projection is obtained; onStop compares against it to
                    // tell an immediate stop from a later one.
                    mStartTime = System.currentTimeMillis();
                    // getMediaProjection may return null; then nothing is built, mIsMuxerSuccess
                    // stays false and the finally block reports failure with an empty message.
                    if (mProjection != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if(mMediaProjectionCB == null){
                                mMediaProjectionCB = new MediaProjection.Callback() {
                                    @Override
                                    public void onStop() {
                                        super.onStop();

                                        // ignore stops right after the projection was obtained
                                        long deltaTime = System.currentTimeMillis() - mStartTime;
                                        // An onStop 300 ms after the start is ignored, while one
                                        // at 4000 ms reports code 1006 to the listener.
                                        if(mSRListener != null && deltaTime > 500) {
                                            //todo check whether record is started
                                            mSRListener.onRecordResult(2, 1006, "interrupted by other recorder");
                                        }
                                    }
                                };
                                mProjection.registerCallback((MediaProjection.Callback) mMediaProjectionCB, null);
                            }
                        }

                        // The screen encoder gets the device's dpi along with the requested width,
                        // height and bit rate.
                        DisplayMetrics dm = SRCommon.getContext().getResources().getDisplayMetrics();
                        int density = dm.densityDpi;

                        LogUtil.v(TAG, "startRecording:");
                        mMuxer = new MediaMuxerWrapper(path, mMediaMuxerListener);

                        mMediaEncoder = new MediaScreenEncoder(mMuxer, mMediaEncoderListener, mProjection, formatWidth, formatHeight, density, videoBitRate);
                        mMediaEncoder.start("GR-ScreenEncoder");

                        AudioRecorder audioRecorder = null;
                        // The first recorder needs the default-settings flag plus source 2 and
                        // engine type 2; otherwise the system recorder is used if the user setting
                        // (true by default) allows it, and no audio is recorded if neither case
                        // applies.
                        if (DefaultSettings.getInstance().getSupportMusicInGame() && audioSource == 2 && audioEngineType == 2)
                        {
                            audioRecorder = new WwiseAudioRecorder();
                            LogUtil.i(TAG, "use wwise audio recorder");
                        }
                        if (UserSettings.getBoolean(100027, true))
                        {
                            if(audioRecorder == null)
                                audioRecorder = new SystemAudioRecord();
                        }

                        // A recorder that fails init is stopped and released, and the listener is
                        // told that audio failed, but video recording goes on.
                        if (audioRecorder != null && audioRecorder.init()) {
                            new MediaAudioEncoder(mMuxer, mMediaEncoderListener, audioRecorder).start("GR-AudioEncoder");
                        } else {
                            if (audioRecorder != null)
                            {
                                audioRecorder.stop();
                                audioRecorder.release();
                            }
                            mMediaEncoderListener.onAudioRecordFail();
                        }

                        // Both encoders are attached to mMuxer before prepare() and
                        // startRecording() run.
                        mMuxer.prepare();
                        mMuxer.startRecording();
                        mDurationS = 0;
                        // Ticks first at 1 s and then every second; with mDefaultMinDurationMS of
                        // 3000 the task runs at 1, 2 and 3 s, reaches 3 >= 3 and cancels itself,
                        // while integer division makes 2500 stop it at 2.
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {
                            public void run() {
                                mDurationS++;
                                if (mDurationS >= mDefaultMinDurationMS / 1000) {
                                    // Only this task stops; stopRecord cancels the timer itself.
                                    cancel();
                                }
                            }
                        }, 1000, 1000);

                        // Set last, so a throw at any earlier step leaves it false and triggers
                        // the cleanup in finally.
                        mIsMuxerSuccess = true;
                    }
                } catch (IOException e) {
                    errorMsg = e.getMessage();
                    LogUtil.e(TAG, "startScreenRecord:", e);
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    LogUtil.e(TAG, "mMediaProjection stop fail:" + e.getMessage());
                } catch (Throwable e) {
                    // Throwable also covers Errors; getMessage can be null, and that is passed on
                    // as the error text.
                    errorMsg = e.getMessage();
                } finally {
                    // On failure the listener gets result 1 with code 1003, then stopRecord
                    // releases whatever was built; the nested lock on sSync is reentrant, so this
                    // cannot deadlock.
                    if (!mIsMuxerSuccess) {
                        if (mSRListener != null) {
                            mSRListener.onRecordResult(1, 1003, errorMsg);
                        }

                        stopRecord();
                    }
                }
            } else {
                stopRecord();
            }
        }
    }

    @Override
    public void stopRecord() {
        synchronized (sSync) {
            // Only the callback is detached here; the projection itself stays in mProjection and
            // is stopped by the next startRecord.
            if (mProjection != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if(mMediaProjectionCB != null){
                        mProjection.unregisterCallback((MediaProjection.Callback) mMediaProjectionCB);
                        mMediaProjectionCB = null;
                    }
                }
            }

            if (null != mMuxer) {
                // Nulling mMuxer after stopping lets the next startRecord take its start branch.
                mMuxer.stopRecording();
                mMuxer = null;
            }

            if (null != mMediaEncoder) {
                // The encoder reference is only dropped; the muxer is the one given an explicit
                // stop call.
                mMediaEncoder = null;
            }

            // Cancels the duration counter and its timer.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    @Override
    public void pauseRecord() {
        synchronized (sSync) {
            // Does nothing when no recording is active.
            if(mMuxer != null)
                mMuxer.pauseRecording();
        }
    }

    @Override
    public void resumeRecord() {
        synchronized (sSync) {
            if(mMuxer != null)
                mMuxer.resumeRecording();
        }
    }

    @Override
    public void onPostRender() {
        //do nothing
    }

    private static final String TAG = "PSR ScreenRecordService";
    /**
     * Held as Object and cast at each use, so the field's type does not name the API-21 callback
     * class; it is non-null only while registered on mProjection.
     */
    private Object mMediaProjectionCB;
    private MediaProjection mProjection;
    private MediaProjectionManager mMediaProjectionManager;
    private long mStartTime = 0;
}
