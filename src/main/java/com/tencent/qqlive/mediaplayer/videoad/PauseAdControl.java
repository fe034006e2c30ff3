package com.tencent.qqlive.mediaplayer.videoad;

/**
 * The pause ad, shown while the video is paused.
 */
public interface PauseAdControl {
}
