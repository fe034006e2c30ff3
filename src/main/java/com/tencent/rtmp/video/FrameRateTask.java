/*
 * Applies a frame rate on the render thread, clamping it to 1..30 (0 gives 1, 60 gives 30). It
 * resets frameCount and lastFrameNanos so pacing restarts.
 */
package com.tencent.rtmp.video;

final class FrameRateTask implements Runnable {
    final int frameRate;
    final GLRenderer renderer;

    FrameRateTask(GLRenderer renderer, int frameRate) {
        this.renderer = renderer;
        this.frameRate = frameRate;
    }

    public final void run() {
        renderer.frameRate = frameRate;
        if (renderer.frameRate <= 0) {
            renderer.frameRate = 1;
        } else if (renderer.frameRate > 30) {
            renderer.frameRate = 30;
        }

        renderer.lastFrameNanos = 0;
        renderer.frameCount = 0;
    }
}
