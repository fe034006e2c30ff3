/*
 * Applies a new video configuration to a running BeautyCameraView. When the camera is open it
 * releases the current encoder and copies the aspect, beauty and watermark settings into the
 * view's config. Only if the encode flag changed does it replace the preview renderer with a fresh
 * one set up from that config. It then starts the encoder again when encoding is on. A failed
 * renderer setup or a failed encoder start releases the view's resources.
 */
package com.tencent.rtmp.video;

final class ApplyConfigTask
        implements Runnable
{
    final BeautyCameraView cameraView;
    final CameraManager.VideoConfig newConfig;

    ApplyConfigTask(BeautyCameraView cameraView, CameraManager.VideoConfig newConfig)
    {
        this.cameraView = cameraView;
        this.newConfig = newConfig;
    }

    public final void run()
    {
        if (this.cameraView.cameraOpened)
        {
            BeautyCameraView.releaseEncoder(this.cameraView);
            this.cameraView.config.aspectMode = this.newConfig.aspectMode;
            this.cameraView.config.beautyEnabled = this.newConfig.beautyEnabled;
            this.cameraView.config.watermarkEnabled = this.newConfig.watermarkEnabled;
            // The renderer is rebuilt only when the encode flag changes; any other change keeps
            // the current renderer.
            if (this.cameraView.config.encodeEnabled != this.newConfig.encodeEnabled)
            {
                this.cameraView.config.encodeEnabled = this.newConfig.encodeEnabled;
                if (this.cameraView.previewRenderer != null)
                {
                    this.cameraView.previewRenderer.release();
                    this.cameraView.previewRenderer = null;
                }
                this.cameraView.previewRenderer = new PreviewRenderer();
                PreviewRenderer.RenderParams renderParams = new PreviewRenderer.RenderParams();
                renderParams.params = this.cameraView.config;
                if (!this.cameraView.previewRenderer.setup(renderParams)) {
                    this.cameraView.releaseResources();
                }
            }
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
            }
        }
    }
}
