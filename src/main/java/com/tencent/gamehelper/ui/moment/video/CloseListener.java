package com.tencent.gamehelper.ui.moment.video;

/**
 * The recorder's close button was tapped.
 */
public interface CloseListener
{
    void onClose();
}
