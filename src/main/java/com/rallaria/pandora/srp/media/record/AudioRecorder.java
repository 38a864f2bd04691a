/*
 * MediaAudioEncoder's audio thread calls start, then read in a loop, then stop and release. At 16
 * bits and one channel, a 1024-sample read is 2048 bytes.
 */
package com.rallaria.pandora.srp.media.record;

/**
 * A source of 16-bit PCM for MediaAudioEncoder, at SAMPLE_RATE with CHANNEL_COUNT channels.
 */
public interface AudioRecorder {
	int SAMPLE_RATE = 44100;
	int CHANNEL_COUNT = 1;

	/**
	 * @return false when the source can't record; the recording then goes on without audio
	 */
	boolean init();

	void start();

	/**
	 * Blocks until PCM is read into the buffer.
	 *
	 * @return the number of bytes read, or a negative error
	 */
	int read(byte[] buffer, int size);

	void stop();

	void release();
}
