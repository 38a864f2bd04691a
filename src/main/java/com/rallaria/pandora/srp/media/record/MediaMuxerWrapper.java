/*
 * Shares one MediaMuxer among encoders. Each MediaEncoder adds itself on construction. addTrack
 * starts the muxer when the track count reaches the encoder count, and writeSampleData passes
 * samples only while the muxer is started. stop finishes and releases the muxer on the last
 * encoder's call, then tells the listener. The methods that encoder threads call are synchronized,
 * since each encoder calls them from its own drain thread.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Muxes the tracks of the encoders made on it into one MP4 file in the given folder. The file is
 * started once every encoder has added its track, and finished when the last one stops.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaMuxerWrapper {
	private static final String TAG = "PSR MediaMuxerWrapper";

	public interface MediaMuxerListener {
		void OnMuxFinished(MediaMuxerWrapper muxer);
	}

	private final String mOutputPath;
	private final MediaMuxer mMediaMuxer;
	private final MediaMuxerListener mListener;
	private final List<MediaEncoder> mEncoders = new ArrayList<MediaEncoder>();
	private int mTrackCount;
	private int mStoppedCount;
	private boolean mIsStarted;

	public MediaMuxerWrapper(String path, MediaMuxerListener listener) throws IOException {
		File dir = new File(path);
		// An existing folder is used as it is; otherwise mkdirs must succeed, or construction
		// fails before any file is made.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can't make folder " + path);
		}
		// The MediaMuxer below creates this file at once, which is why stop deletes it when the
		// muxer never started.
		mOutputPath = new File(dir, "SR_" + System.currentTimeMillis() + ".mp4").getPath();
		mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		mListener = listener;
	}

	public String getOutputPath() {
		return mOutputPath;
	}

	void addEncoder(MediaEncoder encoder) {
		mEncoders.add(encoder);
	}

	public void prepare() throws IOException {
		for (MediaEncoder encoder : mEncoders) {
			encoder.prepare();
		}
	}

	/**
	 * Starts every encoder and tells the first one's listener once that recording has started.
	 */
	public void startRecording() {
		for (MediaEncoder encoder : mEncoders) {
			encoder.startRecording();
		}
		if (!mEncoders.isEmpty()) {
			// Only encoder 0's listener is told, once per call.
			mEncoders.get(0).mListener.onStartSuccess();
		}
	}

	public void stopRecording() {
		for (MediaEncoder encoder : mEncoders) {
			encoder.stopRecording();
		}
	}

	public void pauseRecording() {
		for (MediaEncoder encoder : mEncoders) {
			encoder.pauseRecording();
		}
	}

	public void resumeRecording() {
		for (MediaEncoder encoder : mEncoders) {
			encoder.resumeRecording();
		}
	}

	synchronized int addTrack(MediaFormat format) {
		int track = mMediaMuxer.addTrack(format);
		LogUtil.i(TAG, "addTrack:track=" + track + ",format=" + format);
		// With an audio and a video encoder, the first addTrack returns its index without starting
		// the muxer; the second brings the count to 2 and starts it.
		if (++mTrackCount == mEncoders.size()) {
			mMediaMuxer.start();
			mIsStarted = true;
		}
		return track;
	}

	/**
	 * Samples that come before every track is added are dropped.
	 */
	synchronized boolean writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
		if (!mIsStarted) {
			return false;
		}
		mMediaMuxer.writeSampleData(trackIndex, data, info);
		return true;
	}

	/**
	 * Each encoder calls this once as it releases. With the last one the file is finished; a
	 * muxer that never started throws here, its empty file is deleted and nothing is finished.
	 */
	synchronized void stop() {
		// mStoppedCount counts encoders that have released; only the call that reaches the encoder
		// count stops the muxer.
		if (++mStoppedCount < mEncoders.size()) {
			return;
		}
		try {
			mMediaMuxer.stop();
		} catch (IllegalStateException e) {
			new File(mOutputPath).delete();
			throw e;
		} finally {
			// The muxer is marked not started and released whether stop succeeded or threw, so
			// later writes are refused.
			mIsStarted = false;
			mMediaMuxer.release();
		}
		LogUtil.i(TAG, "muxer finished: " + mOutputPath);
		if (mListener != null) {
			mListener.OnMuxFinished(this);
		}
	}
}
