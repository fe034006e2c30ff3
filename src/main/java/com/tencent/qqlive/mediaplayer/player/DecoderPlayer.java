package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * A decoder back end of the self-developed player (software, MediaCodec...): it decodes what
 * the native core demuxes and draws it on the video view. Its events and decrypted reads go
 * through the DecoderCallback.
 */
public interface DecoderPlayer {

	/** What a decoder needs from and tells the player. */
	interface DecoderCallback {
		void onVideoFrame(byte[] data, int len, int type, int time);

		long decryptIOOpen(String filePath);

		long decryptIORead(String filePath, byte[] data, int len, long offset);

		long decryptIOClose(String filePath);

		void notifyEvent(int id, byte[] data, long param1, long param2);
	}

	/** Sets the decoder up; 0 when it can decode this stream, else an error. */
	int prepare();

	void setDataSource(String path, String[] httpHeaderValue);

	void setVideoView(IVideoViewBase view);

	void start() throws Exception;

	void pause() throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

	void stop() throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

	void seek(int msec, int vidx) throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

	void seekToNextClip() throws IllegalStateException, IllegalArgumentException, IllegalAccessException;

	int setPlaySpeed(float speed);

	void reset();

	long getDuration();

	long getCurrentPosition();

	String getHlsTagInfo(String keys);

	long getBufferLength();

	int getLastErrorNo();

	int getVideoWidth();

	int getVideoHeight();

	boolean isPlaying();

	boolean isPaused();

	/** Whether the loop range last handed on loops. */
	boolean isLooping();

	/** Prepared and not stopped since. */
	boolean isPrepared();

	void setOutputMute(boolean mute);

	void setLoopRange(boolean loop, long start, long end);

	void setAudioGain(float audioGain);
}
