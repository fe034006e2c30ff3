/*
 * Sets the view's target frame rate while the camera is open, then pushes it to both the capture
 * side and the encoder.
 */
package com.tencent.rtmp.video;

final class SetFrameRateTask
        implements Runnable
{
    final BeautyCameraView cameraView;
    final int value;

    SetFrameRateTask(BeautyCameraView cameraView, int value)
    {
        this.cameraView = cameraView;
        this.value = value;
    }

    public final void run()
    {
        if (this.cameraView.cameraOpened)
        {
            this.cameraView.targetFps = this.value;
            // Clamp to the range 1..30.
            if (this.cameraView.targetFps <= 0)
            {
                this.cameraView.targetFps = 1;
            }
            else if (this.cameraView.targetFps > 30)
            {
                this.cameraView.targetFps = 30;
            }
            // Both updates read targetFps from the view after clamping. For example, 0 or -5
            // becomes 1, 60 becomes 30, and 24 stays 24.
            BeautyCameraView.updateCaptureFrameRate(this.cameraView);
            BeautyCameraView.updateEncoderFrameRate(this.cameraView);
        }
    }
}
