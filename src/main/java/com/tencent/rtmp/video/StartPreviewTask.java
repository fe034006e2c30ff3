/*
 * Makes the camera view visible when it is not already, and leaves a VISIBLE view untouched.
 */
package com.tencent.rtmp.video;

import android.view.View;

final class StartPreviewTask
        implements Runnable
{
    final BeautyCameraView cameraView;

    StartPreviewTask(BeautyCameraView cameraView)
    {
        this.cameraView = cameraView;
    }

    public final void run()
    {
        if (this.cameraView.getVisibility() != View.VISIBLE) {
            this.cameraView.setVisibility(View.VISIBLE);
        }
    }
}
