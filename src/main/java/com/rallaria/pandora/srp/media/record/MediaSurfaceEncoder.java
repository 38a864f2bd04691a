/*
 * Records a game's OpenGL ES output into an H.264 encoder by copying each rendered frame through a
 * second EGL context. prepare() configures the codec with an input surface and starts a capture
 * thread. While recording is active, that thread creates a GetSurfaceData around the surface and
 * calls frameAvailableSoon() at the configured frame interval. Separately, onPostRender() runs on
 * the thread where the game's context is current. It lazily builds a blit context shared with that
 * context, blits the game's draw surface into GetSurfaceData's surface, and then restores the
 * game's EGL state. The pause and stop flags gate both paths, and destroyGLESBlitEnv() clears the
 * blit state so it is rebuilt.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.SuppressLint;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.view.Surface;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;

@SuppressLint("NewApi")
public class MediaSurfaceEncoder extends MediaVideoEncoderBase {
	private static final String TAG = "PSR MediaSurfaceEncoder";
	private static final String MIME_TYPE = "video/avc"; // H.264
															// Advanced
															// Video
	private final int mFrameRate;

	private GetSurfaceData mGetSurfaceData;
	/**
	 * Game-side EGL handles snapshotted by PrepareBlitEnv and made current again after every blit;
	 * the capture thread resets them to the EGL "no" values when it ends.
	 */
	private EGLContext mGameContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mGameDrawSurface = EGL14.EGL_NO_SURFACE;
	private EGLSurface mGameReadSurface = EGL14.EGL_NO_SURFACE;
	private EGLDisplay mGameDisplay = EGL14.EGL_NO_DISPLAY;
	/**
	 * Blit-side EGL objects owned by this class, created in PrepareBlitEnv and released only in
	 * destroyGLESBlitEnv.
	 */
	private EGLDisplay mBlitDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLSurface mBlitSurface = EGL14.EGL_NO_SURFACE;
	private EGLContext mBlitContext = EGL14.EGL_NO_CONTEXT;
	private EGLConfig mBlitConfig = null;
	/**
	 * Size of the game's draw surface, used as the source rectangle of the blit.
	 */
	private int mGameDrawWidth = 0;
	private int mGameDrawHeight = 0;
	private Surface mEncoderSurface = null;
	/**
	 * Set true once PrepareBlitEnv has run, even after a failure, so a failed setup is not retried
	 * every frame; only destroyGLESBlitEnv clears it.
	 */
	boolean isPrepared = false;
	/**
	 * Number of upcoming rendered frames to skip; pauseRecording sets it to 5.
	 */
	int dropFrame = 0;
	/**
	 * Set on resume so the next onPostRender checks whether the game's context or draw surface
	 * changed.
	 */
	boolean needCheckGameEGLEnv = false;

	public MediaSurfaceEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener, final int width, final int height, final int bitRate) {
		super(muxer, listener, width, height, bitRate);
		// Reads settings key 100025, with 30 as the fallback; this value sets the capture loop's
		// wait interval.
		mFrameRate = UserSettings.getInt(100025, 30);
	}

	@Override
	void prepare() throws IOException {
		// The 30 here is only a fallback, because prepareSurfaceEncoder reads key 100025 first.
		// The input surface is created there, before start(), as MediaCodec requires.
		mEncoderSurface = prepareSurfaceEncoder(MIME_TYPE, 30);
		mMediaCodec.start();

		mIsCapturing = true;
		// mIsCapturing must be true before the thread starts, or its loop exits at once.
		new Thread(mSurfaceCaptureTask, "GR-SurfaceCaptureThread").start();
	}

	private final Runnable mSurfaceCaptureTask = new Runnable() {
		@Override
		public void run() {
			while (mIsCapturing) {
				synchronized (mSync) {
					if (mIsCapturing && !mRequestStop && mRequestPause) {
						try {
							mSync.wait();
						} catch (final InterruptedException e) {
							break;
						}
						continue; // wait while paused
					}
				}

				if (mIsCapturing && !mRequestStop && !mRequestPause) {
					// GetSurfaceData is created once and reused after a pause. Only a stop
					// releases it.
					if (mGetSurfaceData == null) {
						mGetSurfaceData = new GetSurfaceData(mWidth, mHeight, mEncoderSurface, mListener);
						mGetSurfaceData.startGetDataThread();
						mGetSurfaceData.createVirtualDisplay();
					}
					// With integer division, 30 fps gives a wait of 33 ms per frame.
					final int waitTime = 1000 / mFrameRate;
					// signalEndOfInputStream sets mIsEOS, which also ends this loop.
					while (mIsCapturing && !mRequestStop && !mRequestPause && !mIsEOS) {
						synchronized (mSync) {
							try {
								mSync.wait(waitTime);
								frameAvailableSoon();
							} catch (final Exception e) {
								break;
							}
						}
					}
					// Runs once more after the loop exits so the codec drains what was last drawn.
					frameAvailableSoon();
					if (mRequestStop) {
						mGetSurfaceData.release();
					}
				}
			}
			// Runs when capturing ends. The game handles are only forgotten, not destroyed,
			// because the game owns them.
			if (mGetSurfaceData != null) {
				mGetSurfaceData.shutdown();
			}
			mGameContext = EGL14.EGL_NO_CONTEXT;
			mGameDrawSurface = EGL14.EGL_NO_SURFACE;
			mGameReadSurface = EGL14.EGL_NO_SURFACE;
			mGameDisplay = EGL14.EGL_NO_DISPLAY;
			destroyGLESBlitEnv();
		}
	};

	/**
	 * Must run where the game's context is current, because it snapshots that context. If
	 * GetSurfaceData or its surface is missing, it returns without setting isPrepared, so later
	 * frames retry.
	 */
	private void PrepareBlitEnv() {
		if (isPrepared) {
			return;
		}
		if (mGetSurfaceData == null || mGetSurfaceData.getSurface() == null) {
			return;
		}
		this.mGameContext = EGL14.eglGetCurrentContext();
		this.mGameDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		this.mGameReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		this.mGameDisplay = EGL14.eglGetCurrentDisplay();
		if (this.mGameContext == null || this.mGameDrawSurface == null || this.mGameReadSurface == null || this.mGameDisplay == null) {
			mListener.onGetGameEGLSurfaceFail();
			isPrepared = true;
			return;
		}
		// params is reused: first it receives the width, then the height.
		int[] params = new int[1];
		EGL14.eglQuerySurface(this.mGameDisplay, this.mGameDrawSurface, EGL14.EGL_WIDTH, params, 0);
		this.mGameDrawWidth = params[0];
		EGL14.eglQuerySurface(this.mGameDisplay, this.mGameDrawSurface, EGL14.EGL_HEIGHT, params, 0);
		this.mGameDrawHeight = params[0];

		mBlitDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		if (mBlitDisplay == EGL14.EGL_NO_DISPLAY) {
			mListener.onGetDefaultDisplayFail();
			isPrepared = true;
			return;
		}
		int eglVersion[] = new int[2];
		// Use display to fetch major/minor
		if (!EGL14.eglInitialize(mBlitDisplay, eglVersion, 0, eglVersion, 1)) {
			mListener.onInitializeDisplayFail();
			isPrepared = true;
			return;
		}
		// Choose a config matching the game surface
		EGLConfig conf3 = getConfig(3);
		if (conf3 != null) {
			// Establish a context with ES3.x GPU
			int eglContextAttributes3[] = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE };
			// The game context is passed as the share context. eglGetError is checked because
			// eglCreateContext only returns EGL_NO_CONTEXT on failure.
			EGLContext context3 = EGL14.eglCreateContext(mBlitDisplay, conf3, mGameContext, eglContextAttributes3, 0);
			if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
				mBlitConfig = conf3;
				mBlitContext = context3;
			}
		}
		// Falls back to ES 2 only when no ES 3 context could be made.
		if (mBlitContext == EGL14.EGL_NO_CONTEXT) {
			EGLConfig conf2 = getConfig(2);
			if (conf2 != null) {
				// Establish a context with ES2.0 GPU
				int eglContextAttributes2[] = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
				EGLContext context2 = EGL14.eglCreateContext(mBlitDisplay, conf2, mGameContext, eglContextAttributes2, 0);
				if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
					mBlitConfig = conf2;
					mBlitContext = context2;
				}
			}
		}
		if (mBlitContext == EGL14.EGL_NO_CONTEXT) {
			mListener.onCreateContextFail();
			isPrepared = true;
			return;
		}
		try {
			int surfaceAttribs[] = { EGL14.EGL_NONE };
			mBlitSurface = EGL14.eglCreateWindowSurface(mBlitDisplay, mBlitConfig, mGetSurfaceData.getSurface(), surfaceAttribs, 0);
			if (mBlitSurface == EGL14.EGL_NO_SURFACE) {
				mListener.onCreateWindowSurfaceFail();
			} else {
				LogUtil.e(TAG, " BlitSurface Create Success ");
			}
		} catch (Exception e) {
			mBlitSurface = EGL14.EGL_NO_SURFACE;
			mListener.onCreateWindowSurfaceFail();
			isPrepared = true;
		}
		// isPrepared is set even when the window surface failed; onPostRender then returns early
		// on EGL_NO_SURFACE.
		isPrepared = true;
	}

	/**
	 * Finds a config on the blit display with the same EGL_CONFIG_ID as the game's draw surface,
	 * so the blit surface matches its pixel format. Returns null when eglChooseConfig fails.
	 */
	private EGLConfig getConfig(int version) {
		int[] configId = new int[1];
		EGL14.eglQuerySurface(mGameDisplay, mGameDrawSurface, EGL14.EGL_CONFIG_ID, configId, 0);
		int[] configAttribs = { EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(mBlitDisplay, configAttribs, 0, configs, 0, configs.length, numConfigs, 0)) {
			return null;
		}
		return configs[0];
	}

	@Override
	public void pauseRecording() {
		super.pauseRecording();
		// After a later resume, the first 5 frames that reach the blit step are skipped.
		this.dropFrame = 5;
	}

	@Override
	public void resumeRecording() {
		super.resumeRecording();
		needCheckGameEGLEnv = true;
		LogUtil.e(TAG, " resumeRecording ");
	}

	@Override
	public void onPostRender() {
		// Returning here also leaves dropFrame unchanged while paused.
		if (this.mRequestPause || this.mRequestStop) {
			return;
		}
		if (this.needCheckGameEGLEnv) {
			this.needCheckGameEGLEnv = false;
			// If the game switched context or draw surface while paused, the blit environment is
			// torn down so PrepareBlitEnv below snapshots the new ones on this same frame.
			if (!this.mGameContext.equals(EGL14.eglGetCurrentContext()) || !this.mGameDrawSurface.equals(EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW))) {
				LogUtil.e(TAG, "check game eglContext");
				destroyGLESBlitEnv();
			}
		}
		PrepareBlitEnv();
		if (this.mBlitSurface == EGL14.EGL_NO_SURFACE) {
			return;
		}
		if (dropFrame > 0) {
			dropFrame--;
			return;
		}
		// The blit surface becomes the draw target and the game's draw surface becomes the read
		// target, so glBlitFramebuffer copies the game's frame.
		if (!EGL14.eglMakeCurrent(this.mBlitDisplay, this.mBlitSurface, this.mGameDrawSurface, this.mBlitContext)) {
			return;
		}
		GLES30.glClearColor(0, 0, 0, 1);
		GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
		// Scales from the game size to the encoder size. For example, a 1920x1080 game frame is
		// shrunk to 1280x720 using nearest sampling.
		GLES30.glBlitFramebuffer(0, 0, this.mGameDrawWidth, this.mGameDrawHeight, 0, 0, this.mWidth, this.mHeight, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
		EGL14.eglSwapBuffers(this.mBlitDisplay, this.mBlitSurface);
		// Gives the game its own draw, read and context back; without this, its next frame would
		// render into the blit surface.
		EGL14.eglMakeCurrent(this.mGameDisplay, this.mGameDrawSurface, this.mGameReadSurface, this.mGameContext);
	}

	/**
	 * Can be called repeatedly. The trailing resets run even when no display existed, and clearing
	 * isPrepared lets PrepareBlitEnv set up again.
	 */
	void destroyGLESBlitEnv() {
		if (this.mBlitDisplay != EGL14.EGL_NO_DISPLAY) {
			if (this.mBlitContext != EGL14.EGL_NO_CONTEXT) {
				EGL14.eglDestroyContext(this.mBlitDisplay, this.mBlitContext);
				this.mBlitContext = EGL14.EGL_NO_CONTEXT;
			}
			if (this.mBlitSurface != EGL14.EGL_NO_SURFACE) {
				EGL14.eglDestroySurface(this.mBlitDisplay, this.mBlitSurface);
				this.mBlitSurface = EGL14.EGL_NO_SURFACE;
			}
			EGL14.eglTerminate(this.mBlitDisplay);
			this.mBlitDisplay = EGL14.EGL_NO_DISPLAY;
		}
		this.mBlitSurface = EGL14.EGL_NO_SURFACE;
		this.mBlitContext = EGL14.EGL_NO_CONTEXT;
		this.mBlitDisplay = EGL14.EGL_NO_DISPLAY;
		this.mBlitConfig = null;
		isPrepared = false;
	}
}
