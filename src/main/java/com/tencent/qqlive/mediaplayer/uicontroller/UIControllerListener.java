package com.tencent.qqlive.mediaplayer.uicontroller;

/**
 * TODO
 */
public class UIControllerListener {
}
