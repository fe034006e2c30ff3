package com.tencent.qqlive.mediaplayer.player;

/**
 * TODO
 */
public class DecoderCapability {
}
