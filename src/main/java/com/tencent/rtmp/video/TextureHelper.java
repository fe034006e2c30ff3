package com.tencent.rtmp.video;

import android.opengl.GLES20;

/**
 * Draws software-decoded frames of one stream (by its render key) on the render thread. The
 * streaming core here hands over no decoded pictures, so a draw clears the picture to black at the
 * video's size.
 */
public class TextureHelper {
    private static int sharedUsers;
    private String renderKey = "";
    private int width;
    private int height;
    private boolean ready;

    public void init() {
        synchronized (TextureHelper.class) {
            sharedUsers++;
        }
        ready = true;
    }

    public void setRenderParam(String key) {
        renderKey = key != null ? key : "";
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void drawFrame() {
        if (!ready) {
            return;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void reset() {
        ready = false;
    }

    /** Frees what all helpers share once the last one is gone. */
    public static void releaseShared() {
        synchronized (TextureHelper.class) {
            if (sharedUsers > 0) {
                sharedUsers--;
            }
        }
    }
}
