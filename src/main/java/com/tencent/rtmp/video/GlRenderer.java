package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * Draws hardware-decoded frames: the decoder writes into a SurfaceTexture on this renderer's
 * external texture, and each draw copies the newest frame to the current surface.
 */
public class GlRenderer {
    private CameraFilter filter;
    private int texture = -1;
    private final float[] transform = new float[16];
    private int width;
    private int height;

    public void init() {
        texture = video.render.gles.filter.base.GlTextureUtils.createOesTexture();
        filter = new CameraFilter();
        filter.init();
    }

    public int textureId() {
        return texture;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (filter != null) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    public void draw(SurfaceTexture surfaceTexture) {
        if (filter == null || surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);
        filter.setTransformMatrix(transform);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDrawFrame(texture);
    }

    public void reset() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
            texture = -1;
        }
    }
}
