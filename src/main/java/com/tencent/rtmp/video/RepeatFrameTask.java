/*
 * One pass of the frame loop, which first schedules its successor 1 ms ahead so passes continue
 * until the renderer is released. A pass waits for the frame rate's next slot, then runs
 * renderCallback if set. Otherwise it clears, draws the filter chain with textureId and presents
 * the window surface.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

final class RepeatFrameTask implements Runnable {
    final GLRenderer renderer;

    RepeatFrameTask(GLRenderer renderer) {
        this.renderer = renderer;
    }

    public final void run() {
        if (!renderer.released) {
            if (renderer.handler != null) {
                renderer.handler.postDelayed(new RepeatFrameTask(renderer), 1);
            }

            // Locks the renderer, the same monitor setRenderingEnabled uses, to read the flag.
            synchronized (renderer) {
                if (!renderer.renderingEnabled) {
                    renderer.frameCount = 0;
                    renderer.lastFrameNanos = System.nanoTime();
                    return;
                }
            }

            long nanoTime = System.nanoTime();
            long elapsed = nanoTime - renderer.lastFrameNanos;
            long due = renderer.frameCount * 1000L * 1000L * 1000L / (long) renderer.frameRate;
            if (elapsed >= due) {
                // A zero base comes from FrameRateTask; elapsed then equals the current nanoTime,
                // which becomes the new base.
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
                        // The same timestamp goes to the listener and to the presentation time, so
                        // the two agree.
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
