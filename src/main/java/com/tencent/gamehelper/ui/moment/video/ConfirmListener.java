package com.tencent.gamehelper.ui.moment.video;

/**
 * Choice offered once a clip is recorded: record again or keep it.
 */
public interface ConfirmListener
{
    void onRetry();

    void onConfirm();
}
