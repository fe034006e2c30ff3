package com.tencent.qqlive.mediaplayer.uicontroller;

/**
 * Told by the SDK's control views (player, DLNA, limited play) what the user did.
 */
public interface UIControllerListener {
}
