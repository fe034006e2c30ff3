/*
 * Declares the contract each player back end implements. It covers data source and display setup,
 * lifecycle transitions, seeking, looping and speed, audio controls, and queries for position,
 * buffering, bitrate and network details. PlayerState lists the lifecycle states. DataCallback
 * lets a back end fetch media bytes through the caller's open, read and getLength methods and hand
 * data back through onData.
 */
package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Map;

/**
 * Common contract for player back ends. Lifecycle calls such as start, pause, stopSync, stop and
 * seekToNextClip may throw, so callers must handle failure on each transition.
 */
public interface IPlayerBase {
    /**
     * Nine states; the two seeking states are distinct from PAUSED and STARTED.
     */
    enum PlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        PAUSED_SEEKING,
        STARTED_SEEKING,
        STOPPED};
    /**
     * Implemented by the caller and installed with setDataCallback.
     */
    interface DataCallback{
        public long open(String path);
        /**
         * Reads up to bufferSize bytes of path starting at offset into buffer; the result is
         * returned as a long.
         */
        public long read(String path, byte[] buffer, int bufferSize, long offset);
        public long getLength(String path);
        public void onData(byte[] buffer, int bufferSize, int dataType, int qualityType);
    }
    public void start() throws Exception;
    public void setCgiDuration(long duration);
    public void setDataCallback(DataCallback dataCallback);
    public void setDisplay(final IVideoViewBase videoViewBase);
    public void setSurface(final Object surface);
    public void setDataSource(final String path, final String[] backupUrls);
    /**
     * Opens the player on path, restricted to the range from start to end.
     */
    public void openByUrl(final String path, final String[] backupUrls, long start, long end) throws Exception;
    public void setOptions(Map<String, String> options);
    public void setMute(boolean muted);
    public void setOption(int key, String value);
    public void setAudioGain(float gain);
    /**
     * Declared to throw, so callers must handle a failed seek.
     */
    public void seek(int value, int mode) throws Exception;
    public void setLoopRange(boolean loop, long start, long end);
    /**
     * Unlike the other setters, this returns an int result code.
     */
    public int setPlaySpeed(float speed);
    public void pause() throws Exception;
    /**
     * Returns a boolean, unlike setMute, which returns nothing.
     */
    public boolean setOutputMute(boolean mute);
    public void stopSync() throws Exception;
    public void setForceSoftwareDecode(boolean force);
    public void stop() throws Exception;
    public boolean isMuted();
    public long getDuration();
    public long getCurrentPosition();
    public String getCurrentUrl();
    public long getBufferedPosition();
    public int getVideoWidth2();
    public int getBufferProgress();
    public int getBitrate();
    public int getBufferPercent();
    public int getPlayerType();
    public int getCurrentDecoderType();
    public int getStrategyCode();
    public int getNetworkType();
    public long getDownloadSpeed();
    public void reportEvent(int type, String key, String value1, String value2);
    public String getProperty(String key);
    public void seekToNextClip() throws Exception;
    public boolean isLooping();
    public boolean isPrepared();
    public int getDefaultDecoderType();
}
