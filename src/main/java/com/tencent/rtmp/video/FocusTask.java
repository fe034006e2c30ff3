/*
 * Starts an autofocus at the centre of the view, for example point (360, 640) for a 720x1280 view,
 * but only when the camera is open and its info reports auto focus.
 */
package com.tencent.rtmp.video;

final class FocusTask
        implements Runnable
{
    final BeautyCameraView cameraView;

    FocusTask(BeautyCameraView cameraView)
    {
        this.cameraView = cameraView;
    }

    public final void run()
    {
        if ((this.cameraView.cameraOpened) && (this.cameraView.config.cameraInfo.autoFocus)) {
            BeautyCameraView.focusAt(this.cameraView, this.cameraView.getWidth() / 2, this.cameraView.getHeight() / 2, this.cameraView, false);
        }
    }
}
