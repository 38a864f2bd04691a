/*
 * Plays a video stored in the app's assets full-screen over the Unity activity, using MediaPlayer
 * with a SurfaceView. Play resets earlier state, opens the asset, starts asynchronous preparation
 * and adds the view. Playback begins only after both onPrepared and surfaceCreated have run, in
 * either order: each sets its flag, and whichever runs second calls start. Completion or error
 * tears down the player and view and reports 0 to the callback.
 */
package com.tencent.tkframe.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class ZGameMediaPlayer implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Re-read from UnityPlayer on every Reset, so each play uses the activity current at that
	 * time.
	 */
	private Activity mActivity;
	private String mPath;
	private SurfaceView mSurfaceView = null;
	private MediaPlayer mMediaPlayer = null;
	private boolean mSurfaceValid;
	private boolean mPrepared;
	private ICallback mCallback;

	public boolean IsPlaying()
	{
		// A live MediaPlayer is the only busy marker; a prepared-but-waiting player also counts as
		// playing.
		return mMediaPlayer != null;
	}
	
	/**
	 * Releases the player and removes the view from its parent, clearing both flags so a new play
	 * waits for fresh prepare and surface events.
	 */
	private void Reset()
	{
		mActivity = UnityPlayer.currentActivity;
		mPrepared = false;
		mSurfaceValid = false;
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mSurfaceView != null)
		{
			ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
			parent.removeView(mSurfaceView);
			mSurfaceView.setVisibility(View.GONE);
			mSurfaceView = null;
		}
	}

	@SuppressLint("NewApi")
	private void InitMediaPlayer() throws IOException
	{
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		AssetFileDescriptor fd;
		// Asset paths are relative, so a leading slash is dropped: "/video/intro.mp4" opens
		// "video/intro.mp4". An empty path throws StringIndexOutOfBoundsException here.
		if (mPath.charAt(0) == '/')
		{
			fd = mActivity.getAssets().openFd(mPath.substring(1));
		}
		else
		{
			fd = mActivity.getAssets().openFd(mPath);
		}
		// Offset and length are needed because the asset can sit inside a larger file.
		mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
				fd.getLength());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			mMediaPlayer
					.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		}
		fd.close();
		// Returns at once; onPrepared arrives later and may come before or after surfaceCreated.
		mMediaPlayer.prepareAsync();
	}
	
	private void InitSurface(int widthMode, int heightMode)
	{
		mSurfaceView = new SurfaceView(mActivity);
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceView.setZOrderMediaOverlay(true);
		mSurfaceView.getHolder().addCallback(this);
		// non-negative modes mean full size; negative ones are passed through as layout params
		if (widthMode >= 0) {
			widthMode = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		if (heightMode >= 0) {
			heightMode = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		// With widthMode 0 the width becomes MATCH_PARENT (-1); with widthMode -2 (WRAP_CONTENT)
		// it is kept.
		RelativeLayout.LayoutParams surfaceViewParam = new RelativeLayout.LayoutParams(widthMode, heightMode);
		mActivity.addContentView(mSurfaceView, surfaceViewParam);
	}
	
	public void Play(String path, ICallback callback, int widthMode, int heightMode) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException 
	{
		Log.i("PlayVideo", "Play");
		mCallback = callback;
		mPath = path;
		// Reset runs before the new player is built, so any previous player and view are released
		// first.
		Reset();
		try
		{
			InitMediaPlayer();
		}
		catch (IOException e)
		{
			// A player whose asset failed to open is dropped, so IsPlaying is false again.
			Reset();
			throw e;
		}
		InitSurface(widthMode, heightMode);
	}
	
	/**
	 * Tears down like Reset but keeps the flags; the callback gets 0.
	 */
	public void onCompletion(MediaPlayer player) 
	{
		Log.i("PlayVideo", "OnCompletion");
		mMediaPlayer.release();
		mMediaPlayer = null;
		ViewGroup parent = (ViewGroup) mSurfaceView.getParent();
		parent.removeView(mSurfaceView);
		mSurfaceView.setVisibility(View.GONE);
		mSurfaceView = null;
		if (mCallback != null)
		{
			mCallback.OnNotify(0);
		}
	}

	public void onPrepared(MediaPlayer player) 
	{
		Log.i("PlayVideo", "OnPrepared");
		mPrepared = true;
		if (mSurfaceValid)
		{
			Log.i("PlayVideo", "start");
			mMediaPlayer.start();
		}
	}

	/**
	 * Reports 0, the same code as completion, so the callback cannot tell an error from a normal
	 * end.
	 */
	public boolean onError(MediaPlayer player, int what, int extra) 
	{
		Log.i("PlayVideo", "onError: what = " + what + ", extra = " + extra);
		Reset();
		if (mCallback != null)
		{
			mCallback.OnNotify(0);
		}
		return false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Log.i("PlayVideo", "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.i("PlayVideo", "surfaceCreated");
		Surface surface = holder.getSurface();
		if (surface == null || !surface.isValid())
		{
			Log.e("PlayVideo", "surfaceCreated failed");
			return;
		}
		mSurfaceValid = true;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Fixes the buffer size to the full display pixel size.
		holder.setFixedSize(dm.widthPixels, dm.heightPixels);
		mSurfaceView.setZOrderMediaOverlay(true);
		if (mMediaPlayer != null)
		{
			mMediaPlayer.setDisplay(holder);
			// If the player prepared first, playback starts here. After a destroy and re-create,
			// mPrepared is still true, so playback resumes.
			if (mPrepared)
			{
				Log.i("PlayVideo", "start");
				mMediaPlayer.start();
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("PlayVideo", "surfaceDestroyed");
		// Clearing the flag stops onPrepared from starting playback without a surface.
		mSurfaceValid = false;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
		{
			Log.i("PlayVideo", "pause");
			mMediaPlayer.pause();
		}
	}
}
