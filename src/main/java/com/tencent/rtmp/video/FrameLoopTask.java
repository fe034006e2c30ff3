/*
 * Starts the render loop on the renderer's handler thread by scheduling a self-reposting
 * RepeatFrameTask 1 ms later, then making one paced pass itself. A pass draws only once the
 * configured frame rate allows the next frame. It then runs the render callback, or clears to
 * black, draws the filter chain and swaps the window surface.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

final class FrameLoopTask implements Runnable {
    final GLRenderer renderer;

    FrameLoopTask(GLRenderer renderer) {
        this.renderer = renderer;
    }

    public final void run() {
        // Once released is set, nothing more is reposted, which ends the loop.
        if (!renderer.released) {
            if (renderer.handler != null) {
                renderer.handler.postDelayed(new RepeatFrameTask(renderer), 1);
            }
            synchronized (renderer) {
                // While rendering is disabled, the pacing base moves to now, so frames resume from
                // zero instead of catching up.
                if (!renderer.renderingEnabled) {
                    renderer.frameCount = 0;
                    renderer.lastFrameNanos = System.nanoTime();
                    return;
                }
            }

            long nanoTime = System.nanoTime();
            long elapsed = nanoTime - renderer.lastFrameNanos;
            // Frame n is due n/frameRate seconds after the base; for example, frameCount 3 at 25
            // fps gives 120,000,000 ns.
            long due = renderer.frameCount * 1000L * 1000L * 1000L / (long) renderer.frameRate;
            if (elapsed >= due) {
                if (renderer.lastFrameNanos == 0) {
                    renderer.lastFrameNanos = elapsed;
                } else if (elapsed > 1000000000L) {
                    renderer.frameCount = 0;
                    renderer.lastFrameNanos = System.nanoTime();
                }
                renderer.frameCount += 1;
                if (renderer.renderCallback != null) {
                    renderer.renderCallback.run();
                } else {
                    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    int textureId = renderer.textureId;
                    if (renderer.drawer != null) {
                        renderer.drawer.drawChain(textureId);
                    }
                    if (renderer.windowSurface != null) {
                        nanoTime = System.nanoTime();
                        if (renderer.frameListener != null) {
                            renderer.frameListener.onFrameAvailable(nanoTime);
                        }

                        renderer.windowSurface.setPresentationTime(nanoTime);
                        renderer.windowSurface.swapBuffers();
                    }
                }
            }
        }
    }
}
