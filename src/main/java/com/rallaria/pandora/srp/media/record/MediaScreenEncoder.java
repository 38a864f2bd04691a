/*
 * Records a video track from a MediaProjection. prepare gets the encoder's input surface from
 * MediaVideoEncoderBase, starts the codec, and starts a capture thread. That thread mirrors the
 * screen onto the surface through a virtual display. Every 1000 / frame rate ms it calls
 * frameAvailableSoon so the drain thread writes the encoded output. The frame rate is user setting
 * 100025, with a default of 30.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

/**
 * Records the screen: the projection mirrors it onto a virtual display whose surface is the
 * encoder's input surface.
 */
@SuppressLint("NewApi")
public class MediaScreenEncoder extends MediaVideoEncoderBase {
	private static final String TAG = "PSR MediaScreenEncoder";
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video

	private final MediaProjection mProjection;
	private final int mDensity;
	private final int mFrameRate;
	private Surface mSurface;

	public MediaScreenEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener, final MediaProjection projection, final int width, final int height, final int density, final int bitRate) {
		super(muxer, listener, width, height, bitRate);
		mProjection = projection;
		mDensity = density;
		mFrameRate = UserSettings.getInt(100025, 30);
	}

	@Override
	void prepare() throws IOException {
		mSurface = prepareSurfaceEncoder(MIME_TYPE, 30);
		mMediaCodec.start();

		// Set here, before the capture thread starts, because its loop below ends at once while
		// mIsCapturing is false.
		mIsCapturing = true;
		// The virtual display is made on the capture thread, so a failure is told after the start.
		new Thread(mScreenCaptureTask, "GR-ScreenCaptureThread").start();
	}

	private final Runnable mScreenCaptureTask = new Runnable() {
		@Override
		public void run() {
			VirtualDisplay display = null;
			try {
				display = mProjection.createVirtualDisplay("GR-ScreenRecord", mWidth, mHeight, mDensity,
						DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
			} catch (final Exception e) {
				LogUtil.e(TAG, "createVirtualDisplay:", e);
			}
			if (display == null) {
				// A recording stopped before its display was made has nothing left to fail.
				if (!mRequestStop) {
					mListener.onCreateVirtualDisplayFail();
				}
				return;
			}
			// At the default of 30, integer division gives 33 ms.
			final int waitTime = 1000 / mFrameRate;
			while (mIsCapturing && !mRequestStop) {
				synchronized (mSync) {
					try {
						// A paused thread waits with no timeout until resumeRecording or
						// stopRecording notifies mSync.
						mSync.wait(mRequestPause ? 0 : waitTime);
					} catch (final InterruptedException e) {
						break;
					}
				}
				if (!mRequestPause) {
					frameAvailableSoon();
				}
			}
			// Released once the loop ends, whether by a stop, by release clearing mIsCapturing, or
			// by an interrupt.
			display.release();
		}
	};
}
