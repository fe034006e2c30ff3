package com.tencent.gamehelper.ui.moment.video;

/**
 * Events of the capture button: recording starts after a long press, ends on release or at the
 * maximum duration (times in milliseconds), is dropped when released before the minimum, and a
 * vertical drag while recording asks for zoom.
 */
public interface CaptureCallback
{
    void onStart(int width, int height);

    void onTooShort(long recordTime);

    void onEnd(long recordTime);

    void onZoom(float zoom);
}
