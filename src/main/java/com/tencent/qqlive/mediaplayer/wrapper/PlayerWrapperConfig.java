package com.tencent.qqlive.mediaplayer.wrapper;

/**
 * TODO
 */
public class PlayerWrapperConfig {
}
