package com.tencent.qqlive.mediaplayer.render;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The device's EGL (libEGL) is not on the JVM, and the player's GL view asks it for a config and
 * starts its GL thread when made: here it stays a plain GLSurfaceView that draws nothing (set in
 * robolectric.properties for every test and the start).
 */
@Implements(RenderSurfaceView.class)
public class ShadowRenderSurfaceView extends ShadowGLSurfaceView {

    @Implementation
    protected void __constructor__(Context context, boolean zOrderOnTop, boolean zOrderMediaOverlay) {
    }
}
