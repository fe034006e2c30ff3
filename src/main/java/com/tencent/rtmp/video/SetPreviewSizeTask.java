package com.tencent.rtmp.video;

final class SetPreviewSizeTask
        implements Runnable
{
    final BeautyCameraView cameraView;
    final int previewWidth;
    final int previewHeight;

    SetPreviewSizeTask(BeautyCameraView cameraView, int previewWidth, int previewHeight)
    {
        this.cameraView = cameraView;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    /**
     * Needs both a started view and a video source. The preview size is written to config, and
     * then the config's bitrate range is handed to the encoder again.
     */
    public final void run()
    {
        if ((this.cameraView.cameraOpened) && (this.cameraView.hwEncoder != null))
        {
            this.cameraView.config.previewWidth = this.previewWidth;
            this.cameraView.config.previewHeight = this.previewHeight;
            this.cameraView.hwEncoder.setBitrateRange(this.cameraView.config);
        }
    }
}
