package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A full-frame picture laid over the video and mixed in by an intensity of 0 to 1 (a style
 * filter, or a still overlay when editing).
 */
public class ExtraFilter extends a.a.a.a.a.a_2 {
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D overlayTexture;\n"
            + "uniform float intensity;\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec4 o = texture2D(overlayTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(mix(c.rgb, o.rgb, o.a * intensity), c.a);\n"
            + "}";

    private final Bitmap overlay;
    private int overlayLocation;
    private int intensityLocation;
    private int[] overlayTexture;
    private float intensity = 1.0f;

    public ExtraFilter(Bitmap overlay, Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
        this.overlay = overlay;
    }

    @Override
    public boolean onInit() {
        boolean ok = super.onInit();
        overlayLocation = GLES20.glGetUniformLocation(mGLProgId, "overlayTexture");
        intensityLocation = GLES20.glGetUniformLocation(mGLProgId, "intensity");
        if (ok && overlay != null) {
            overlayTexture = new int[1];
            GLES20.glGenTextures(1, overlayTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        setIntensity(intensity);
        return ok;
    }

    public void setIntensity(float value) {
        intensity = Math.max(0f, Math.min(1f, value));
        setFloat(intensityLocation, intensity);
    }

    @Override
    protected void onDrawArraysPre() {
        if (overlayTexture != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture[0]);
            GLES20.glUniform1i(overlayLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void onDestroy() {
        if (overlayTexture != null) {
            GLES20.glDeleteTextures(1, overlayTexture, 0);
            overlayTexture = null;
        }
    }
}
