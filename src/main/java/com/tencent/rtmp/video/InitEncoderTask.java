/*
 * Starts the view's encoder when the camera is open. An exception from initEncoder is printed and
 * otherwise ignored, so resources are not released, unlike in ApplyConfigTask.
 */
package com.tencent.rtmp.video;

final class InitEncoderTask
        implements Runnable
{
    final BeautyCameraView cameraView;

    InitEncoderTask(BeautyCameraView cameraView)
    {
        this.cameraView = cameraView;
    }

    public final void run()
    {
        if (this.cameraView.cameraOpened) {
            try
            {
                this.cameraView.initEncoder();
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
