package com.tencent.qqlive.mediaplayer.videoad;

/**
 * The looping ad shown over a live stream.
 */
public interface LoopAdControl {
}
