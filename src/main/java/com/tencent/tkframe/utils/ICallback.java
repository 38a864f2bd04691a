/*
 * One-method callback that carries an integer result back to whoever registered it.
 */
package com.tencent.tkframe.utils;

/**
 * Callback handed in by the game's scripts; ZGameMediaPlayer calls OnNotify(0) when a video ends
 * or fails.
 */
public interface ICallback
{
	void OnNotify(int result);
}
