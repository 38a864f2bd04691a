/*
 * Moves frames to the encoder in three steps. createVirtualDisplay makes a two-image RGBA
 * ImageReader whose listener runs on the thread from startGetDataThread. copyToEncoder turns the
 * latest image into a Bitmap and draws it scaled onto the encoder surface. release closes the
 * reader on that same thread. startGetDataThread must run first, since both the listener and
 * release use mHandler.
 */
package com.rallaria.pandora.srp.media.record;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

/**
 * The off-screen display that the game's frames are blitted to: an ImageReader whose images its
 * own thread copies onto the encoder's input surface.
 */
@SuppressLint("NewApi")
public class GetSurfaceData {
	private static final String TAG = "PSR GetSurfaceData";

	private final int mWidth;
	private final int mHeight;
	private final Surface mEncoderSurface;
	private final MediaEncoder.MediaEncoderListener mListener;
	private HandlerThread mThread;
	private Handler mHandler;
	private volatile ImageReader mImageReader;
	/**
	 * Reused across frames and remade only when the row width changes; it is touched only on the
	 * handler thread.
	 */
	private Bitmap mBitmap;

	public GetSurfaceData(int width, int height, Surface encoderSurface, MediaEncoder.MediaEncoderListener listener) {
		mWidth = width;
		mHeight = height;
		mEncoderSurface = encoderSurface;
		mListener = listener;
	}

	public void startGetDataThread() {
		mThread = new HandlerThread("GR-GetDataThread");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	public void createVirtualDisplay() {
		try {
			ImageReader reader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
			reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
				@Override
				public void onImageAvailable(ImageReader reader) {
					copyToEncoder(reader);
				}
			}, mHandler);
			mImageReader = reader;
		} catch (Exception e) {
			LogUtil.e(TAG, "createVirtualDisplay:", e);
			mListener.onCreateVirtualDisplayFail();
		}
	}

	/**
	 * @return the surface to blit to, or null before createVirtualDisplay or after release
	 */
	public Surface getSurface() {
		ImageReader reader = mImageReader;
		return reader == null ? null : reader.getSurface();
	}

	private void copyToEncoder(ImageReader reader) {
		// Taking the latest image skips any older one still queued, so a slow copy drops frames
		// instead of falling behind.
		Image image = reader.acquireLatestImage();
		if (image == null) {
			return;
		}
		try {
			Image.Plane plane = image.getPlanes()[0];
			ByteBuffer pixels = plane.getBuffer();
			// Rows may be padded, so the bitmap is as wide as a full row, which keeps rows aligned
			// in the linear copy. For example, a 4352-byte stride with 4-byte pixels gives a
			// 1088-pixel-wide bitmap for a 1080-wide image.
			int rowWidth = plane.getRowStride() / plane.getPixelStride();
			if (mBitmap == null || mBitmap.getWidth() != rowWidth) {
				mBitmap = Bitmap.createBitmap(rowWidth, mHeight, Bitmap.Config.ARGB_8888);
			}
			mBitmap.copyPixelsFromBuffer(pixels);
			if (mEncoderSurface != null && mEncoderSurface.isValid()) {
				Canvas canvas = mEncoderSurface.lockCanvas(null);
				// Only the left mWidth columns are drawn, which leaves out the padding, and they
				// are scaled to fill the whole canvas.
				canvas.drawBitmap(mBitmap, new Rect(0, 0, mWidth, mHeight), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
				mEncoderSurface.unlockCanvasAndPost(canvas);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "copyToEncoder:", e);
		} finally {
			// Closing in finally returns the image to the reader even after a failure; with only
			// two images, one left open would soon leave none to acquire.
			image.close();
		}
	}

	/**
	 * Closes the display; frames blitted after this are lost.
	 */
	public void release() {
		final ImageReader reader = mImageReader;
		mImageReader = null;
		if (reader != null) {
			// Closing is posted to the handler thread so that it runs after any copyToEncoder
			// already queued there.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					reader.close();
				}
			});
		}
	}

	public void shutdown() {
		release();
		if (mThread != null) {
			mThread.quitSafely();
			mThread = null;
		}
	}
}
