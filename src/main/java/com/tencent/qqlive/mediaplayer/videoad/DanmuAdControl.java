package com.tencent.qqlive.mediaplayer.videoad;

/**
 * The bullet-comment (danmu) ad over the video.
 */
public interface DanmuAdControl {
}
