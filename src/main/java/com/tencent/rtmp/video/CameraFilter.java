package com.tencent.rtmp.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * First pass over a camera frame: samples the external (OES) camera texture with the
 * SurfaceTexture's transform, crops it to the output's shape, turns it by the sensor rotation and
 * mirrors it as asked, into a plain 2D texture for the later passes.
 */
public class CameraFilter extends a.a.a.a.a.a_2 {
    private static final String VERTEX = "uniform mat4 textureTransform;\n"
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private int transformLocation;
    private float[] transform = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public CameraFilter() {
        super(VERTEX, FRAGMENT);
        mHasFrameBuffer = true;
    }

    @Override
    public boolean onInit() {
        boolean ok = super.onInit();
        transformLocation = GLES20.glGetUniformLocation(mGLProgId, "textureTransform");
        return ok;
    }

    public void setTransformMatrix(float[] matrix) {
        if (matrix != null && matrix.length == 16) {
            transform = matrix.clone();
        }
    }

    /**
     * Fits a cameraWidth x cameraHeight frame, turned by rotation degrees, to an output of the
     * given width/height ratio: the longer side is cropped evenly; flipX mirrors, flipY turns
     * upside down.
     */
    public void scaleClipAndRotate(int cameraWidth, int cameraHeight, int rotation, float[] crop, float outputRatio,
            boolean flipX, boolean flipY) {
        boolean swap = rotation == 90 || rotation == 270;
        float srcRatio = swap ? (float) cameraHeight / cameraWidth : (float) cameraWidth / cameraHeight;
        float cropX = 0;
        float cropY = 0;
        if (cameraWidth > 0 && cameraHeight > 0 && outputRatio > 0) {
            if (srcRatio > outputRatio) {
                cropX = (1 - outputRatio / srcRatio) / 2;
            } else {
                cropY = (1 - srcRatio / outputRatio) / 2;
            }
        }
        float[] coords = a.a.a.a.a.a.a_2.a(a.a.a.a.a.n.values()[(rotation / 90) & 3], flipX, flipY);
        for (int i = 0; i < coords.length; i += 2) {
            float crossX = swap ? cropY : cropX;
            float crossY = swap ? cropX : cropY;
            coords[i] = coords[i] == 0 ? crossX : 1 - crossX;
            coords[i + 1] = coords[i + 1] == 0 ? crossY : 1 - crossY;
        }
        setAttribPointer(a.a.a.a.a.a.a_2.e, coords);
    }

    @Override
    protected int textureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transform, 0);
    }
}
