/*
 * Turns the beauty filter's USM on or off with the given flag, and does nothing while the view has
 * no beauty filter.
 */
package com.tencent.rtmp.video;

final class SetAutoAdjustTask
        implements Runnable
{
    final BeautyCameraView cameraView;
    final boolean enable;

    SetAutoAdjustTask(BeautyCameraView cameraView, boolean enable) {
        this.cameraView = cameraView;
        this.enable = enable;
    }

    public final void run()
    {
        if (this.cameraView.beautyFilter != null) {
            this.cameraView.beautyFilter.enableUSM(this.enable);
        }
    }
}
