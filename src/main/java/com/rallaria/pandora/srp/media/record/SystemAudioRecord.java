/*
 * Captures microphone audio as mono 16-bit PCM at the AudioRecorder SAMPLE_RATE. init checks
 * RECORD_AUDIO for the context from SRCommon and builds the AudioRecord, and start and read assume
 * it succeeded. Callers then pull bytes with read, call stop, and finish with release, which also
 * clears mAudioRecord, so later stop and release calls do nothing.
 */
package com.rallaria.pandora.srp.media.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Records the microphone through AudioRecord; needs the RECORD_AUDIO permission.
 */
public class SystemAudioRecord implements AudioRecorder {
	private static final String TAG = "PSR SystemAudioRecord";

	private AudioRecord mAudioRecord;

	@Override
	public boolean init() {
		Context context = SRCommon.getContext();
		if (context == null || context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
			LogUtil.e(TAG, "no RECORD_AUDIO permission");
			return false;
		}
		// getMinBufferSize returns a negative code for unsupported settings, and max with 4096
		// keeps the size positive: a minimum of 3840 gives 4096 * 4 = 16384 bytes.
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		try {
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 4096) * 4);
		} catch (Exception e) {
			LogUtil.e(TAG, "AudioRecord:", e);
			return false;
		}
		// Construction can return without throwing yet leave the recorder uninitialized; init then
		// reports false.
		return mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	@Override
	public void start() {
		mAudioRecord.startRecording();
	}

	@Override
	public int read(byte[] buffer, int size) {
		return mAudioRecord.read(buffer, 0, size);
	}

	@Override
	public void stop() {
		if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			mAudioRecord.stop();
		}
	}

	@Override
	public void release() {
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}
}
