/*
 * Stores a new frame width, height and rotation in the open camera view's config. Without
 * encoding, the preview renderer is resized in place. When a hardware encoder exists, it is
 * released and, if encoding is on, created again so it takes the new size; a failure there
 * releases the view's resources.
 */
package com.tencent.rtmp.video;

final class SetFrameParamsTask
        implements Runnable
{
    final BeautyCameraView cameraView;
    final int width;
    final int height;
    final int rotation;

    SetFrameParamsTask(BeautyCameraView cameraView, int width, int height, int rotation)
    {
        this.cameraView = cameraView;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public final void run()
    {
        if (this.cameraView.cameraOpened)
        {
            this.cameraView.config.width = this.width;
            this.cameraView.config.height = this.height;
            this.cameraView.config.rotation = this.rotation;
            if ((!this.cameraView.config.encodeEnabled) && (this.cameraView.previewRenderer != null)) {
                this.cameraView.previewRenderer.setSize(this.width, this.height);
            }
            // When hwEncoder is null nothing is rebuilt, and the new size only sits in config
            // until the encoder is next created.
            if (this.cameraView.hwEncoder != null)
            {
                BeautyCameraView.releaseEncoder(this.cameraView);
                try
                {
                    if (this.cameraView.config.encodeEnabled) {
                        this.cameraView.initEncoder();
                    }
                }
                catch (Exception e)
                {
                    this.cameraView.releaseResources();
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
