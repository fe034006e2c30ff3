/*
 * Abstract playback backend that VideoController drives: lifecycle commands from createView
 * through release, quality switching, seeking and size and position queries. Implementations
 * notify the two protected listeners and report their last command as a MediaState.
 */
package com.tencent.gamehelper.video.vicontroller;

import android.view.View;

import com.tencent.gamehelper.video.ConfigVideo;

import java.util.List;

public abstract class VideoManager {

    /**
     * Both listeners start as EMPTY, so subclasses may call them before any setter runs.
     */
    protected NoticeListener statusListener = NoticeListener.EMPTY;
    protected PlayerListener playerCallback = PlayerListener.EMPTY;

    public abstract void setStatusListener(NoticeListener statusListener);

    public abstract View createView();

    public abstract void prepare();

    public abstract void start();

    public abstract void open(long msec);

    public abstract void pause();

    public abstract void resume();

    public abstract void updateConfig(ConfigVideo config);

    public abstract void stop();

    public abstract void release();

    public abstract List<Object> getQualityLabel(String quality);

    public abstract void switchQuality(String quality);

    public abstract void switchQualityByUrl(String url);

    public abstract void seekTo(long msec);

    public abstract void setMuted(boolean muted);

    public abstract void setLoopback(boolean loopback);

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract MediaState getState();

    public abstract void setPlayerCallback(PlayerListener callback);

    /**
     * TvkVideoManager sets the state as each command is issued. VideoController.isPrepared treats
     * NONE, STOP and RELEASE as not prepared.
     */
    public enum MediaState {
        NONE,
        START,
        PAUSE,
        RESUME,
        RESTART,
        STOP,
        RELEASE
    }
}
