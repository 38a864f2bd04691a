/*
 * Pulls the game's sound through native methods instead of the microphone. mInitialized holds the
 * result of init and gates every later call, so after a failed init start and stop do nothing and
 * read returns -1; release clears it, so init must run again before reuse.
 */
package com.rallaria.pandora.srp.media.record;

import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Records the game's own sound from its Wwise engine, which hands its output mix to the recorder
 * through its native library. Without that library init fails.
 */
public class WwiseAudioRecorder implements AudioRecorder {
	private static final String TAG = "PSR WwiseAudioRecorder";

	private boolean mInitialized = false;

	@Override
	public boolean init() {
		try {
			System.loadLibrary("AkSoundEngine");
			mInitialized = nativeInit(SAMPLE_RATE, CHANNEL_COUNT);
		} catch (Throwable e) {
			LogUtil.e(TAG, "Wwise capture unavailable: " + e);
			mInitialized = false;
		}
		return mInitialized;
	}

	@Override
	public void start() {
		if (mInitialized) {
			nativeStart();
		}
	}

	@Override
	public int read(byte[] buffer, int size) {
		return mInitialized ? nativeRead(buffer, size) : -1;
	}

	@Override
	public void stop() {
		if (mInitialized) {
			nativeStop();
		}
	}

	@Override
	public void release() {
		if (mInitialized) {
			nativeRelease();
			mInitialized = false;
		}
	}

	private static native boolean nativeInit(int sampleRate, int channelCount);

	private static native void nativeStart();

	private static native int nativeRead(byte[] buffer, int size);

	private static native void nativeStop();

	private static native void nativeRelease();
}
