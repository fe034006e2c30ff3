package com.tencent.qqlive.mediaplayer.vr.render;

/**
 * TODO
 */
public class GLRenderer {
}
