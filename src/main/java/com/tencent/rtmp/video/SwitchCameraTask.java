package com.tencent.rtmp.video;

import com.tencent.rtmp.TXRtmpApi;

final class SwitchCameraTask
        implements Runnable
{
    final BeautyCameraView cameraView;

    SwitchCameraTask(BeautyCameraView cameraView)
    {
        this.cameraView = cameraView;
    }

    /**
     * Switches between the front and back camera. It flips the camera flag and the mirror flag,
     * then restarts the preview and the camera with the other camera asked for.
     */
    public final void run()
    {
        if (this.cameraView.cameraOpened) {
            try
            {
                this.cameraView.config.cameraInfo.frontCamera = (!this.cameraView.config.cameraInfo.frontCamera);
                this.cameraView.config.videoEncoderXMirror = !this.cameraView.config.videoEncoderXMirror;
                TXRtmpApi.switchCamera(this.cameraView.config.cameraInfo.frontCamera);
                BeautyCameraView.closeCamera(this.cameraView);
                this.cameraView.releaseResources();
                this.cameraView.config.cameraOptions.frontCamera = this.cameraView.config.cameraInfo.frontCamera;
                BeautyCameraView.openCamera(this.cameraView);
                return;
            }
            catch (Exception e)
            {
                // On failure the flags stay flipped, while the preview is stopped and resources
                // are released.
                e.printStackTrace();
                this.cameraView.releaseResources();
                BeautyCameraView.closeCamera(this.cameraView);
            }
        }
    }
}
