/*
 * Gives the UI one entry point for video playback. The constructor picks a VideoManager by the
 * config's source, and every playback call is forwarded to it. Around the forwarding, it keeps a
 * one-shot resume position in config.f_seekTo and reports start, pause, resume, stop, release and
 * config changes to a PlayerCallback observer. It also remembers which notice is showing, so
 * continuePlay can force playback past the non-Wi-Fi warning. Listeners given here are handed to
 * the manager too, so SDK events and direct calls reach the same object.
 */
package com.tencent.gamehelper.video.vicontroller;

import android.content.Context;
import android.view.View;

import com.tencent.gamehelper.video.ConfigVideo;

import java.util.List;

public class VideoController {

    private Context context;

    private VideoManager manager;
    private ConfigVideo config;
    private NoticeListener statusListener = NoticeListener.EMPTY;
    private PlayerCallback playbackObserver = PlayerCallback.EMPTY;
    private PlayerListener playerCallback = PlayerListener.EMPTY;
    private int noticeState;

    public VideoController(Context context, ConfigVideo config) {
        this.context = context;
        this.config = config;
        this.createManager(config.f_source);
    }

    public void setStatusListener(NoticeListener statusListener) {
        this.statusListener = statusListener;
        this.manager.setStatusListener(statusListener);
    }

    /**
     * Only the TVK and URL sources create a manager, both a TvkVideoManager. Any other value
     * leaves manager null.
     */
    private void createManager(int type) {
        switch (type) {
            case ConfigVideo.VC_VIDEO_SOURCE_TVK:
            case ConfigVideo.VC_VIDEO_SOURCE_URL:
                manager = new TvkVideoManager(context, config);
                break;
        }
    }

    public View createView() {
        return manager.createView();
    }

    public void prepare() {
        manager.prepare();
    }

    public void start() {
        // A saved position is used once. Example: f_seekTo 30000 goes through open to
        // manager.open(30000), which reports onStart itself. The value is then cleared, so the
        // next start plays from 0.
        if (config.f_seekTo > 0) {
            open(config.f_seekTo);
        } else {
            manager.start();
            playbackObserver.onStart();
        }
        config.f_seekTo = 0;
    }

    public void open(long msec) {
        // A nonzero msec wins. msec 0 falls back to a pending f_seekTo and consumes it.
        if (config.f_seekTo > 0 && msec == 0) {
            manager.open(config.f_seekTo);
            config.f_seekTo = 0;
        } else {
            manager.open(msec);
        }
        playbackObserver.onStart();
    }

    public void updateConfig(ConfigVideo config) {
        this.config = config;
        manager.updateConfig(config);
        playbackObserver.onConfigChanged();
    }

    public void stop() {
        manager.stop();
        playbackObserver.onStop();
    }

    public void release() {
        manager.release();
        playbackObserver.onRelease();
    }

    public void pause() {
        manager.pause();
        playbackObserver.onPause();
    }

    public void resume() {
        manager.resume();
        playbackObserver.onResume();
    }

    public List<Object> getQualityLabel(String quality) {
        return manager.getQualityLabel(quality);
    }

    public void switchQuality(String quality) {
        manager.switchQuality(quality);
    }

    public void switchQualityByUrl(String url) {
        manager.switchQualityByUrl(url);
    }

    /** The notice the view shows now (1 is the non-Wi-Fi warning), read by continuePlay. */
    public void setNoticeState(int state) {
        noticeState = state;
    }

    /** The user chose to go on after a notice: past the non-Wi-Fi warning this plays anyway. */
    public void continuePlay() {
        // Example: after setNoticeState(1), forcePlay is set before start. The notice state resets
        // to 0 either way.
        if (noticeState == ConfigVideo.VC_NOTICE_NONWIFI) {
            config.forcePlay = true;
        }
        noticeState = 0;
        start();
    }

    /** True once playback was started and not stopped or released. */
    public boolean isPrepared() {
        VideoManager.MediaState state = manager.getState();
        return state != null && state != VideoManager.MediaState.NONE && state != VideoManager.MediaState.STOP
                && state != VideoManager.MediaState.RELEASE;
    }

    /** Chat typed in the player goes to the view's action listener. */
    public void sendChat(String text) {
        statusListener.onAction(text);
    }

    public void showNotice(String msg) {
        statusListener.onNotice(msg);
    }

    public void seekTo(long msec) {
        manager.seekTo(msec);
    }

    public void setMuted(boolean muted) {
        manager.setMuted(muted);
    }

    public void setLoopback(boolean loopback) {
        manager.setLoopback(loopback);
    }

    public void setPlaybackObserver(PlayerCallback observer) {
        this.playbackObserver = observer;
    }

    public boolean isPlaying() {
        return manager.isPlaying();
    }

    public long getCurrentPosition() {
        return manager.getCurrentPosition();
    }

    public long getDuration() {
        return manager.getDuration();
    }

    public void setPlayerCallback(PlayerListener callback) {
        this.playerCallback = callback;
        manager.setPlayerCallback(playerCallback);
    }

    /**
     * Goes straight to the player listener without involving the manager.
     */
    public void notifyError(int type) {
        playerCallback.onError(type);
    }

    public boolean isPaused() {
        return manager.isPaused();
    }

    public int getVideoWidth() {
        return manager.getVideoWidth();
    }

    public int getVideoHeight() {
        return manager.getVideoHeight();
    }

    public boolean isPortraitVideo() {
        int width = getVideoWidth();
        int height = getVideoHeight();
        // A missing size (either side 0) is not portrait, and a square counts as portrait. For
        // example, 720 by 1280 and 720 by 720 both give true.
        return (width != 0 && height != 0 && width <= height);
    }

    public VideoManager.MediaState getState() {
        return manager.getState();
    }
}
