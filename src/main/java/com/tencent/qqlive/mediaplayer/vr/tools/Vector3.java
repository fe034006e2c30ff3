package com.tencent.qqlive.mediaplayer.vr.tools;

/**
 * TODO
 */
public class Vector3 {
}
