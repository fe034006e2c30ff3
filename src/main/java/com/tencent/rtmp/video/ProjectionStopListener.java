/*
 * Reacts to the system ending a MediaProjection by checking whether the ScreenCaptureManager is
 * still capturing. If it is, the listener notifies the manager, marks video capture as stopped in
 * TXRtmpApi and raises a push event that carries a description bundle.
 */
package com.tencent.rtmp.video;

import android.media.projection.MediaProjection;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

/**
 * Callback from MediaProjection when the projection is done.
 */
final class ProjectionStopListener extends MediaProjection.Callback {

    final ScreenCaptureManager host;


    ProjectionStopListener(ScreenCaptureManager host) {
        this.host = host;
    }


    @Override
    public final void onStop() {
        // When the host is not capturing, the callback does nothing, so no state change or event
        // is reported.
        if (this.host.capturing) {
            ScreenCaptureManager.onProjectionStop(this.host);
            TXLog.e(ScreenCaptureManager.TAG, "MediaProjection.Callback - onStop");
            TXRtmpApi.setVideoCaptureState(false);
            Bundle event = new Bundle();
            event.putString("EVT_DESCRIPTION", "录屏停止，可能被其他应用抢断了。");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA",
                    true,
                    -1310,
                    event
            );
        }
    }


}
