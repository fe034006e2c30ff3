package com.tencent.qqlive.mediaplayer.uicontroller.support;

/**
 * TODO
 */
public class CdnTimerTask {
}
