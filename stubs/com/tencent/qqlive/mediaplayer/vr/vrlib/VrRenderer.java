package com.tencent.qqlive.mediaplayer.vr.vrlib;

/**
 * TODO
 */
public class VrRenderer {
}
