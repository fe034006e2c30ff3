/*
 * Records the new surface size on the view even while the camera is closed, so later code can read
 * it. When the camera is open, it also gives the output filter the new size and recomputes its
 * aspect fit and mirroring for the current rotation.
 */
package com.tencent.rtmp.video;

final class SetSizeTask
        implements Runnable
{
    final BeautyCameraView cameraView;
    final int height;
    final int width;

    /**
     * The arguments come height first, then width, so callers must pass them in that order.
     */
    SetSizeTask(BeautyCameraView cameraView, int height, int width)
    {
        this.cameraView = cameraView;
        this.height = height;
        this.width = width;
    }

    public final void run()
    {
        this.cameraView.surfaceHeight = this.height;
        this.cameraView.surfaceWidth = this.width;
        if (this.cameraView.cameraOpened)
        {
            this.cameraView.outputFilter.onOutputSizeChanged(this.width, this.height);
            // Mirror flag: the front camera mirrors unless config.videoEncoderXMirror is set, and the back
            // camera mirrors only when it is set.
            boolean mirror;
            if (this.cameraView.config.cameraInfo.frontCamera) {
                if (!this.cameraView.config.videoEncoderXMirror) {
                    mirror = true;
                } else {
                    mirror = false;
                }
            }
            else {
                mirror = this.cameraView.config.videoEncoderXMirror;
            }

            // At rotation 0 or 180 the preview width and height are passed as they are. For any
            // other rotation they are swapped and the flag after textureBuffer is true. For
            // example, a 1280x720 preview is fitted as 720x1280.
            if ((this.cameraView.rotation == 0) || (this.cameraView.rotation == 180)) {
                this.cameraView.outputFilter.adjustOutputWHRatio(this.cameraView.previewWidth, this.cameraView.previewHeight, this.cameraView.surfaceWidth, this.cameraView.surfaceHeight, this.cameraView.textureBuffer, false, mirror, false);
            } else {
                this.cameraView.outputFilter.adjustOutputWHRatio(this.cameraView.previewHeight, this.cameraView.previewWidth, this.cameraView.surfaceWidth, this.cameraView.surfaceHeight, this.cameraView.textureBuffer, true, mirror, false);
            }
        }
    }
}
