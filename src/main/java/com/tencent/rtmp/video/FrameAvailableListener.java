/*
 * Handles the first frame that arrives on one of ScreenRecordFilter's capture SurfaceTextures. It
 * marks that slot ready so drawChain stops skipping it, turns rendering on in the renderer, and
 * posts push event 1007.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.os.Bundle;

import com.tencent.rtmp.TXRtmpApi;

final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    final ScreenRecordFilter owner;

    FrameAvailableListener(ScreenRecordFilter screenRecordFilter) {
        this.owner = screenRecordFilter;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == this.owner.surfaceTextures[0]) {
            owner.firstTextureReady = true;
        }
        if (surfaceTexture == this.owner.surfaceTextures[1]) {
            owner.secondTextureReady = true;
        }
        if ((owner.params != null) && (owner.params.filterRef != null)) {
            final GLRenderer renderer = owner.params.filterRef.get();
            if (renderer != null) {
                renderer.setRenderingEnabled(true);
            }
        }
        // Unregisters itself, so this runs once per SurfaceTexture. A surface rebuilt after a
        // rotation gets a new listener and fires again.
        surfaceTexture.setOnFrameAvailableListener(null);
        Bundle bundle = new Bundle();
        bundle.putString("EVT_DESCRIPTION", "首帧画面采集完成");
        TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1007, bundle);
    }
}
