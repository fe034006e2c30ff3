/*
 * Closes the camera, then reopens it only if this request is still the latest one, meaning
 * requestId equals the view's configVersion and cameraState is 0. An older queued request stops
 * after the close and leaves the camera closed.
 */
package com.tencent.rtmp.video;

final class ConfigureSurfaceTask
        implements Runnable
{
    final BeautyCameraView cameraView;
    final int requestId;

    ConfigureSurfaceTask(BeautyCameraView cameraView, int requestId)
    {
        this.cameraView = cameraView;
        this.requestId = requestId;
    }

    public final void run()
    {
        BeautyCameraView.closeCamera(this.cameraView);
        synchronized (this)
        {
            if (this.requestId != this.cameraView.configVersion) {
                return;
            }
        }
        if (this.cameraView.cameraState == 0) {
            BeautyCameraView.openCamera(this.cameraView);
        }
    }
}
