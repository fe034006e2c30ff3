package com.tencent.qqlive.mediaplayer.videoad;

/**
 * The mid-roll ad, played at a break inside the video.
 */
public interface MidAdControl {
}
