package com.tencent.qqlive.mediaplayer.playernative;

/**
 * Events of the native player core, delivered to the self-developed player.
 */
public interface IPlayerNativeCallBack {
}
