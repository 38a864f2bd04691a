/*
 * Records video from an encoder surface into a file without a MediaProjection. startRecord reads
 * size, bit rate, path and audio options from the intent, builds a muxer with a surface video
 * encoder and, if a recorder is available, an audio encoder, and then starts a per-second duration
 * counter. Calls lock on the inherited sSync; a start while a muxer exists stops instead, and a
 * failed start reports to the listener and then cleans up through stopRecord. onPostRender passes
 * the render notification on to the current encoder.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.rallaria.pandora.nsr.RecordService;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class SurfaceRecordService extends RecordService {
    public SurfaceRecordService() {
        super();
        LogUtil.v(TAG, "SurfaceRecordService start");
    }

    @Override
    public void startRecord(Intent data) {
        synchronized (sSync) {
            // No muxer means start; an existing one means this call stops recording.
            if (mMuxer == null) {
                mIsMuxerSuccess = false;
                // No projection result code is read; the video encoder gets only size and bit
                // rate.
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
                    LogUtil.v(TAG, "startRecording");

                    mMuxer = new MediaMuxerWrapper(path, mMediaMuxerListener);
                    // A width or height missing from the intent arrives as 0 and is passed to the
                    // encoder unchanged.
                    mMediaEncoder = new MediaSurfaceEncoder(mMuxer, mMediaEncoderListener, formatWidth, formatHeight, videoBitRate);
                    mMediaEncoder.start("GR-SurfaceEncoder");

                    AudioRecorder audioRecorder = null;
                    // The first recorder needs the settings flag plus source 2 and engine type 2;
                    // otherwise the system recorder is used if the user setting (true by default)
                    // allows it.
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

                    // If no recorder was chosen or init fails, the listener is told that audio
                    // failed and video recording continues alone.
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
                    mMuxer.prepare();
                    mMuxer.startRecording();
                    mDurationS = 0;
                    mTimer = new Timer();
                    // Ticks first at 1 s, then every second, until mDurationS reaches
                    // mDefaultMinDurationMS / 1000 (5 for 5000); the task then cancels itself, and
                    // the Timer stays until stopRecord.
                    mTimer.schedule(new TimerTask() {
                        public void run() {
                            mDurationS++;
                            if (mDurationS >= mDefaultMinDurationMS / 1000) {
                                // Only this task stops; stopRecord cancels the timer itself.
                                cancel();
                            }
                        }
                    }, 1000, 1000);
                    // Reached only after every step above succeeded; otherwise finally reports
                    // code 1003 and calls stopRecord.
                    mIsMuxerSuccess = true;
                } catch (IOException e) {
                    errorMsg = e.getMessage();
                    LogUtil.e(TAG, "startSurfaceRecord:", e);
                } catch (Exception e) {
                    errorMsg = e.getMessage();
                    LogUtil.e(TAG, "startSurfaceRecord stop fail:" + e.getMessage());
                } catch (Throwable e) {
                    errorMsg = e.getMessage();
                } finally {
                    if (!mIsMuxerSuccess) {
                        if(mSRListener != null)
                            mSRListener.onRecordResult(1, 1003, errorMsg);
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
            if (null != mMuxer) {
                mMuxer.stopRecording();
                mMuxer = null;
            }

            if (null != mMediaEncoder) {
                // The encoder reference is only dropped; stopRecording on the muxer is the one
                // explicit stop.
                mMediaEncoder = null;
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    @Override
    public void pauseRecord() {
        synchronized (sSync) {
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
        // Read once into a local, because this runs without sSync and stopRecord may null the
        // field between the check and the call.
        MediaEncoder encoder = mMediaEncoder;
        if(encoder != null)
            encoder.onPostRender();
    }

    private static final String TAG = "PSR SurfaceRecordService";
}
