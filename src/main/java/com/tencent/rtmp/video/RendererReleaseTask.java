/*
 * Tears down the renderer's GL resources on its render thread: callback, filter chain, window
 * surface, then the EGL core last, since the surface is destroyed through it. Nulling each field
 * makes a repeat run harmless.
 */
package com.tencent.rtmp.video;

final class RendererReleaseTask implements Runnable {
    final GLRenderer renderer;

    RendererReleaseTask(GLRenderer renderer) {
        this.renderer = renderer;
    }

    public final void run() {
        renderer.renderCallback = null;
        if (renderer.drawer != null) {
            renderer.drawer.destroy();
            renderer.drawer = null;
        }

        if (renderer.windowSurface != null) {
            renderer.windowSurface.release();
            renderer.windowSurface = null;
        }

        if (renderer.eglCore != null) {
            renderer.eglCore.release();
            renderer.eglCore = null;
        }

    }
}
