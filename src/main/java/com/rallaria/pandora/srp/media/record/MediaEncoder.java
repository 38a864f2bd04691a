/*
 * The base of each track encoder. prepare makes the codec, start runs the drain thread, and
 * startRecording, pauseRecording, resumeRecording and stopRecording steer it. The drain thread
 * sleeps on mSync until frameAvailableSoon counts a request or a stop is asked. On stop it drains,
 * queues the end of stream, drains again, and releases the codec and its share of the muxer. The
 * volatile flags and mRequestDrain are shared with callers and capture threads, and mSync guards
 * their changes.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec whose output its own thread drains into the muxer on
 * each frameAvailableSoon, until stopRecording ends the stream and releases the codec.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class MediaEncoder implements Runnable {
	private static final String TAG = "PSR MediaEncoder";
	protected static final int TIMEOUT_USEC = 10000;
	/**
	 * Empty polls allowed after end of stream before the codec is given up on.
	 */
	private static final int MAX_EOS_POLLS = 30;

	public interface MediaEncoderListener {
		void onStartSuccess();

		void onAudioRecordFail();

		void onStopFail(MediaEncoder encoder);

		void onCreateVirtualDisplayFail();

		void onGetGameEGLSurfaceFail();

		void onGetDefaultDisplayFail();

		void onInitializeDisplayFail();

		void onCreateContextFail();

		void onCreateWindowSurfaceFail();

		void onCreateVulkanDisplayFail();

		void onOffScreenSurfaceFail();
	}

	protected final Object mSync = new Object();
	protected volatile boolean mIsCapturing;
	protected volatile boolean mRequestStop;
	protected volatile boolean mRequestPause;
	protected volatile boolean mIsEOS;
	/**
	 * True once this encoder's track is added to the muxer.
	 */
	protected boolean mMuxerStarted;
	protected int mTrackIndex = -1;
	protected MediaCodec mMediaCodec;
	protected final MediaMuxerWrapper mMuxer;
	protected final MediaEncoderListener mListener;
	/**
	 * Counts drain requests since the thread last woke; run resets it to 0, so many requests
	 * collapse into one drain.
	 */
	private int mRequestDrain;
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	/**
	 * mPauseStartUs marks the current pause. mPausedUs sums every pause and is subtracted from
	 * timestamps. mLastPtsUs keeps written timestamps from going backwards.
	 */
	private long mPauseStartUs;
	private long mPausedUs;
	private long mLastPtsUs;

	public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
		mMuxer = muxer;
		mListener = listener;
		muxer.addEncoder(this);
	}

	/**
	 * Starts the thread that drains the codec; the codec itself is made in prepare.
	 */
	public void start(String threadName) {
		new Thread(this, threadName).start();
	}

	abstract void prepare() throws IOException;

	protected abstract void signalEndOfInputStream();

	/**
	 * Called for each encoded sample written to the muxer.
	 */
	protected void OnFrameGenerated(boolean keyFrame) {
	}

	/**
	 * Frames are blitted here by encoders that take them from the game's render thread.
	 */
	public void onPostRender() {
	}

	void startRecording() {
		synchronized (mSync) {
			mIsCapturing = true;
			mRequestStop = false;
			mSync.notifyAll();
		}
	}

	void stopRecording() {
		synchronized (mSync) {
			mRequestStop = true;
			mSync.notifyAll();
		}
	}

	public void pauseRecording() {
		synchronized (mSync) {
			if (mRequestPause || mRequestStop) {
				return;
			}
			mRequestPause = true;
			mPauseStartUs = System.nanoTime() / 1000;
			mSync.notifyAll();
		}
	}

	public void resumeRecording() {
		synchronized (mSync) {
			if (!mRequestPause) {
				return;
			}
			mRequestPause = false;
			// For example, pausing at 5,000,000 µs and resuming at 7,000,000 µs adds 2,000,000 to
			// mPausedUs.
			mPausedUs += System.nanoTime() / 1000 - mPauseStartUs;
			mSync.notifyAll();
		}
	}

	/**
	 * Asks the drain thread for the codec's output.
	 */
	public boolean frameAvailableSoon() {
		synchronized (mSync) {
			if (!mIsCapturing) {
				return false;
			}
			mRequestDrain++;
			mSync.notifyAll();
		}
		return true;
	}

	@Override
	public void run() {
		while (true) {
			final boolean requestStop;
			synchronized (mSync) {
				while (!mRequestStop && mRequestDrain == 0) {
					try {
						mSync.wait();
					} catch (final InterruptedException e) {
						// An interrupt is treated as a stop request, so the thread still ends the
						// stream and releases.
						mRequestStop = true;
					}
				}
				requestStop = mRequestStop;
				mRequestDrain = 0;
			}
			if (requestStop) {
				break;
			}
			drain();
		}
		// After a stop, output still in the codec is written first; then the end of stream is
		// queued and drained so the track is complete before release.
		drain();
		if (mMediaCodec != null) {
			signalEndOfInputStream();
			drain();
		}
		release();
	}

	/**
	 * Writes the codec's pending output to the muxer. Samples made while paused are dropped, and
	 * the time spent paused is taken out of the timestamps.
	 */
	protected void drain() {
		if (mMediaCodec == null) {
			return;
		}
		int emptyPolls = 0;
		while (true) {
			final int index;
			try {
				index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
			} catch (final IllegalStateException e) {
				LogUtil.e(TAG, "drain:", e);
				return;
			}
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// Before the end of stream, an empty poll ends this drain. After it, up to
				// MAX_EOS_POLLS empty polls of 10 ms each, about 300 ms, are spent waiting for the
				// final buffer.
				if (!mIsEOS || ++emptyPolls > MAX_EOS_POLLS) {
					return;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				if (!mMuxerStarted) {
					mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
					mMuxerStarted = true;
				}
			} else if (index >= 0) {
				final ByteBuffer data = mMediaCodec.getOutputBuffer(index);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0
						&& mMuxerStarted && !mRequestPause) {
					// Shifts the time back by the total pause but never below the last written
					// sample; for example, 9,000,000 µs with 2,000,000 paused is written as
					// 7,000,000.
					mBufferInfo.presentationTimeUs = Math.max(mBufferInfo.presentationTimeUs - mPausedUs, mLastPtsUs);
					mLastPtsUs = mBufferInfo.presentationTimeUs;
					if (mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo)) {
						OnFrameGenerated((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
					}
				}
				// Every output buffer goes back to the codec whether it was written or not.
				mMediaCodec.releaseOutputBuffer(index, false);
				if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			}
		}
	}

	protected void release() {
		mIsCapturing = false;
		if (mMediaCodec != null) {
			try {
				mMediaCodec.stop();
				mMediaCodec.release();
			} catch (final Exception e) {
				LogUtil.e(TAG, "failed releasing MediaCodec", e);
				// A failure is reported but release goes on, so mMediaCodec is still cleared and
				// the muxer still counts this stop.
				mListener.onStopFail(this);
			}
			mMediaCodec = null;
		}
		try {
			mMuxer.stop();
		} catch (final Exception e) {
			LogUtil.e(TAG, "failed stopping muxer", e);
			mListener.onStopFail(this);
		}
	}
}
