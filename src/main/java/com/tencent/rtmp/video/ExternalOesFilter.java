/*
 * Draws a texture filled by a SurfaceTexture as a full-screen quad into whatever target is bound,
 * using the samplerExternalOES sampler that such textures need. The constructor prepares a
 * texture-coordinate buffer. onInit also fails when a GL error is pending. onDraw binds the
 * attributes and the texture, draws, and then unbinds them again.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ExternalOesFilter extends a.a.a.a.a.a_2 {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute highp vec4 inputTextureCoordinate;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position =  position;\n" +
            "  textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    public ExternalOesFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // This is a direct buffer in native byte order, as GL attribute pointers need. The shift
        // by 2 gives four bytes per float, e.g. a table of 8 floats takes 32 bytes.
        mGLTextureBuffer = ByteBuffer.allocateDirect(a.a.a.a.a.a.a_2.a_5.length << 2).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(a.a.a.a.a.a.a_2.a(a.a.a.a.a.n.c, true, true)).position(0);
        mHasFrameBuffer = true;
    }

    @Override
    public final boolean onInit() {
        // Fails both when super.onInit fails and when glGetError reports an error afterwards,
        // which lets ScreenRecordFilter abandon its setup.
        return super.onInit() && GLES20.glGetError() == GLES20.GL_NO_ERROR;
    }

    @Override
    public final void onDraw(int texture, FloatBuffer vertex, FloatBuffer texBuffer) {
        GLES20.glUseProgram(mGLProgId);
        // Queued tasks run after glUseProgram, so any uniforms they set apply to this program.
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        vertex.position(0);
        // Each vertex has two floats; the four vertices drawn as a triangle strip below form one
        // quad.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);

        texBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // A texture of -1 skips both binding a texture and setting the sampler uniform.
        if (texture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Leaves the external texture target unbound for whatever pass draws next.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
