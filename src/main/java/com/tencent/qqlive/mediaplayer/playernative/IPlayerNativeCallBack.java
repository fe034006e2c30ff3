package com.tencent.qqlive.mediaplayer.playernative;

/**
 * TODO
 */
public class IPlayerNativeCallBack {
}
