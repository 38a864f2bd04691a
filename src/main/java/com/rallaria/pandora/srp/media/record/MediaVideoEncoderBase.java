/*
 * Base for video encoders whose input arrives through a MediaCodec input Surface.
 * prepareSurfaceEncoder() first checks that some encoder supports the MIME type with a surface
 * color format. It then builds the MediaFormat from the size, bit rate and settings, configures
 * the codec and returns its input surface; the subclass starts the codec afterwards. During
 * encoding, OnFrameGenerated() counts frames since the last key frame and asks for a sync frame
 * when the gap grows too long. signalEndOfInputStream() ends input.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class MediaVideoEncoderBase extends MediaEncoder {
	private static final boolean DEBUG = false;
	private static final String TAG = "PSR MediaVideoEncoderBase";

	/**
	 * Bits per pixel per frame, used only by calcBitRate.
	 */
	private static final float BPP = 0.25f;
	private static final String KEY_MAX_BIT_RATE = "max-bitrate";

	protected final int mBitRate;
	/**
	 * mReqIFrameElapse is the number of non-key frames allowed before a sync frame is requested.
	 * mReqIFrameCount is the running count.
	 */
	protected int mReqIFrameElapse;
	protected int mReqIFrameCount;

	protected final int mWidth;
	protected final int mHeight;

	public MediaVideoEncoderBase(final MediaMuxerWrapper muxer, final MediaEncoderListener listener, final int width, final int height, final int bitRate) {
		super(muxer, listener);
		mWidth = width;
		mHeight = height;
		mBitRate = bitRate;
		mReqIFrameElapse = 45;
		mReqIFrameCount = 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected Surface prepareSurfaceEncoder(final String mime_type, int defaultFrameRate) throws IOException, IllegalArgumentException {
		// Resets per-session state so the muxer receives a fresh track.
		mTrackIndex = -1;
		mIsEOS = false;
		mMuxerStarted = false;

		// Serves only as a check. The codec itself is created by type below, which lets the
		// platform pick any encoder for that MIME type.
		final MediaCodecInfo videoCodecInfo = selectVideoCodec(mime_type);
		if (videoCodecInfo == null) {
			throw new IllegalArgumentException("Unable to find an appropriate codec for " + mime_type);
		}
		int frameRate = UserSettings.getInt(100025, defaultFrameRate);
		// For example, 30 fps gives 45 frames, and 60 fps gives 90.
		mReqIFrameElapse = (int) (frameRate * 1.5f);

		final MediaFormat format = MediaFormat.createVideoFormat(mime_type, mWidth, mHeight);

		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
		// The maximum is set to the same value as the target bit rate.
		format.setInteger(KEY_MAX_BIT_RATE, mBitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, frameRate);
		}
		// Requests a key frame every 1 second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
		mMediaCodec = MediaCodec.createEncoderByType(mime_type);

		// Applies only on API 28+ and while settings key 100024 is true, its default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && UserSettings.getBoolean(100024, true)) {
			MediaCodecInfo.CodecCapabilities codecCapabilities = mMediaCodec.getCodecInfo().getCapabilitiesForType(mime_type);
			MediaCodecInfo.EncoderCapabilities encoderCapabilities = codecCapabilities.getEncoderCapabilities();
			if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
				// Replaces VBR with constant quality at the encoder's highest quality value, when
				// supported.
				format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
				format.setInteger(MediaFormat.KEY_QUALITY, encoderCapabilities.getQualityRange().getUpper());
			}
			boolean clampLevel = UserSettings.getBoolean(100028, true);
			// Only the first High profile entry is used, because of the break.
			for (MediaCodecInfo.CodecProfileLevel profileLevel : codecCapabilities.profileLevels) {
				if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
					if (clampLevel) {
						int level = profileLevel.level;
						// Levels above 4.2 are capped to it when clamping is on.
						if (level > MediaCodecInfo.CodecProfileLevel.AVCLevel42) {
							level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
						}
						format.setInteger(MediaFormat.KEY_LEVEL, level);
					} else {
						format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
					}
					// The profile is set only when key 100029 is true; its default comes from
					// DefaultSettings.
					if (UserSettings.getBoolean(100029, DefaultSettings.getInstance().getSupportMediaKeyProfile())) {
						format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
					}
					break;
				}
			}
		}
		LogUtil.i(TAG, "format: " + format);
		// configure must precede createInputSurface. The returned surface feeds the codec once
		// start() is called.
		mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		return mMediaCodec.createInputSurface();
	}

	protected int calcBitRate(int frameRate) {
		// For example, 0.25 × 30 × 1280 × 720 = 6,912,000 bit/s, which is logged as 6.59 Mbps.
		final int bitrate = (int) (BPP * frameRate * mWidth * mHeight);
		LogUtil.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
		return bitrate;
	}

	/**
	 * select the first codec that match a specific MIME type
	 * 
	 * @param mime_type
	 * @return null if no codec matched
	 */
	protected static final MediaCodecInfo selectVideoCodec(final String mime_type) {
		// get the list of available codecs
		final int numCodecs = MediaCodecList.getCodecCount();
		// Walks every codec and returns the first encoder listing the MIME type (case-insensitive)
		// that also offers a recognized color format.
		for (int i = 0; i < numCodecs; i++) {
			final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecInfo.isEncoder()) {
				continue;
			}

			// select first codec that match a specific MIME type and color format
			final String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mime_type)) {
					final int format = selectColorFormat(codecInfo, mime_type);
					if (format > 0) {
						return codecInfo;
					}
				}
			}
		}
		return null;
	}

	/**
	 * select color format available on specific codec and we can use.
	 * 
	 * @return 0 if no colorFormat is matched
	 */
	protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mime_type) {
		int result = 0;
		final MediaCodecInfo.CodecCapabilities caps;
		try {
			// Priority is raised only around the capability query. finally always sets it to
			// NORM_PRIORITY, whatever it was before.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			caps = codecInfo.getCapabilitiesForType(mime_type);
		} finally {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		}
		// Takes the first color format of the codec that is in recognizedFormats, so codec order
		// decides the result.
		for (int i = 0; i < caps.colorFormats.length; i++) {
			if (isRecognizedVideoFormat(caps.colorFormats[i])) {
				result = caps.colorFormats[i];
				break;
			}
		}
		if (result == 0) {
			LogUtil.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mime_type);
		}
		return result;
	}

	/**
	 * Holds only the surface color format, so only encoders that accept Surface input qualify.
	 */
	protected static int[] recognizedFormats = new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface };

	protected static final boolean isRecognizedVideoFormat(final int colorFormat) {
		// A null array counts as empty, so every format is rejected.
		final int n = recognizedFormats != null ? recognizedFormats.length : 0;
		for (int i = 0; i < n; i++) {
			if (recognizedFormats[i] == colorFormat) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void signalEndOfInputStream() {
		// signalEndOfInputStream is only avairable for video encoding with surface
		// and equivalent sending a empty buffer with BUFFER_FLAG_END_OF_STREAM flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mMediaCodec.signalEndOfInputStream(); // API >= 18
		}
		// Set even below API 18, which also stops MediaSurfaceEncoder's capture loop.
		mIsEOS = true;
	}

	@Override
	protected void OnFrameGenerated(boolean keyFrame) {
		super.OnFrameGenerated(keyFrame);
		// A key frame resets the count. Otherwise the post-increment compares the old count: with
		// 45, the 46th non-key frame in a row triggers a sync-frame request and resets the count
		// to 0.
		if (keyFrame) {
			mReqIFrameCount = 0;
		} else if (mReqIFrameCount++ >= mReqIFrameElapse) {
			mReqIFrameCount = 0;
			Bundle bundle = new Bundle();
			bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
			mMediaCodec.setParameters(bundle);
		}
	}

}
