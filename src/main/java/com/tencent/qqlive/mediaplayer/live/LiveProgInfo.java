package com.tencent.qqlive.mediaplayer.live;

/**
 * TODO
 */
public class LiveProgInfo {
}
