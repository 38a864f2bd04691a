/*
 * Encodes AAC-LC at 44.1 kHz mono and 64 kbit/s. prepare configures and starts the codec.
 * startRecording starts an audio thread that reads 2048-byte frames, queues each with a
 * microsecond timestamp and wakes MediaEncoder's drain thread. The drain thread queues the end of
 * stream through signalEndOfInputStream. mAudioStarted decides whether the audio thread or release
 * frees the recorder.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the PCM of an AudioRecorder to AAC; its thread reads the recorder while recording and
 * stops and releases it at the end.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaAudioEncoder extends MediaEncoder {
	private static final String TAG = "PSR MediaAudioEncoder";
	private static final String MIME_TYPE = "audio/mp4a-latm";
	private static final int BIT_RATE = 64000;
	/**
	 * 1024 × 2 × 1 = 2048 bytes per read, which is also the codec's KEY_MAX_INPUT_SIZE.
	 */
	private static final int FRAME_BYTES = 1024 * 2 * AudioRecorder.CHANNEL_COUNT; // 1024 samples, 16 bit

	private final AudioRecorder mAudioRecorder;
	private boolean mAudioStarted = false;

	public MediaAudioEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener, final AudioRecorder audioRecorder) {
		super(muxer, listener);
		mAudioRecorder = audioRecorder;
	}

	@Override
	void prepare() throws IOException {
		mTrackIndex = -1;
		mIsEOS = false;
		mMuxerStarted = false;
		final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, AudioRecorder.SAMPLE_RATE, AudioRecorder.CHANNEL_COUNT);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAME_BYTES);
		mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mMediaCodec.start();
	}

	@Override
	void startRecording() {
		super.startRecording();
		mAudioStarted = true;
		new Thread(mAudioTask, "GR-AudioThread").start();
	}

	private final Runnable mAudioTask = new Runnable() {
		@Override
		public void run() {
			final byte[] buffer = new byte[FRAME_BYTES];
			try {
				mAudioRecorder.start();
				while (mIsCapturing && !mRequestStop && !mIsEOS) {
					synchronized (mSync) {
						// While paused, the thread waits on mSync until resumeRecording or
						// stopRecording notifies it. continue rechecks the loop condition, so a
						// stop during the pause ends the loop.
						if (mRequestPause && !mRequestStop) {
							mSync.wait();
							continue;
						}
					}
					final int length = mAudioRecorder.read(buffer, FRAME_BYTES);
					// A pause begun during the blocking read drops that frame instead of queueing
					// it.
					if (length > 0 && !mRequestPause) {
						// Timestamps are System.nanoTime in microseconds, and MediaEncoder.drain
						// later takes the paused time out of them.
						encode(buffer, length, System.nanoTime() / 1000);
						frameAvailableSoon();
					}
				}
			} catch (final Exception e) {
				LogUtil.e(TAG, "audio capture:", e);
			} finally {
				mAudioRecorder.stop();
				mAudioRecorder.release();
			}
		}
	};

	/**
	 * Queues PCM to the codec; a length of 0 queues the end of the stream.
	 */
	private void encode(final byte[] buffer, final int length, final long presentationTimeUs) {
		final MediaCodec codec = mMediaCodec;
		if (codec == null) {
			return;
		}
		// Waits up to TIMEOUT_USEC; if no input buffer frees up in that time, this frame is
		// skipped.
		final int index = codec.dequeueInputBuffer(TIMEOUT_USEC);
		if (index < 0) {
			return;
		}
		final ByteBuffer input = codec.getInputBuffer(index);
		input.clear();
		if (length > 0) {
			input.put(buffer, 0, length);
			codec.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
		} else {
			mIsEOS = true;
			codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}
	}

	/**
	 * A recording that failed before it started leaves the recorder to be freed here.
	 */
	@Override
	protected void release() {
		super.release();
		// When startRecording never ran, there is no audio thread whose finally would stop the
		// recorder, so it is freed here.
		if (!mAudioStarted) {
			mAudioRecorder.stop();
			mAudioRecorder.release();
		}
	}

	@Override
	protected void signalEndOfInputStream() {
		encode(null, 0, System.nanoTime() / 1000);
	}
}
