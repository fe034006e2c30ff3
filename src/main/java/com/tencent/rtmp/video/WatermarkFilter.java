/*
 * Draws the incoming frame texture with the given vertices and, when enabled, alpha-blends a
 * bitmap quad over it at a chosen position. setWatermark sizes the quad from a fraction of the
 * output width and the output aspect, while updateWatermark sizes it from the bitmap's pixels
 * relative to the input size and a scale; both rebuild vertexBuffer and textureBuffer and put the
 * bitmap into textureIds[0]. onDraw draws the frame as a four-vertex strip, then the quad as two
 * indexed triangles. Every GLES20 call here, including those in setWatermark and updateWatermark,
 * needs a current GL context on the calling thread.
 */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import a.a.a.a.a.a_2;

public final class WatermarkFilter extends a_2 {
    /**
     * Read in onDraw as four floats per corner with a 16-byte stride.
     */
    private static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f};
    /**
     * Two triangles over the four corners, (1,2,0) and (2,0,3), forming the watermark quad.
     */
    private static final short[] INDICES = {1, 2, 0, 2, 0, 3};
    /**
     * Only its length, 12 floats for four xyz corners, is used, to size each rebuilt vertex array.
     */
    private static final float[] VERTICES = {-1.0f, -1.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f};
    private Bitmap bitmap;
    private FloatBuffer vertexBuffer = null;
    private FloatBuffer textureBuffer = null;
    private int[] textureIds = null;
    /**
     * The watermark is drawn only while this is true and a texture exists; it starts false and
     * destroy resets it.
     */
    private boolean enabled = false;
    private ShortBuffer indexBuffer = null;

    public WatermarkFilter() {
        // Direct, native-order memory so GL can read the indices; filled once and shared by every
        // draw.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(INDICES.length << 1);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = byteBuffer.asShortBuffer();
        this.indexBuffer.put(INDICES);
        ((Buffer) this.indexBuffer).position(0);
        this.mHasFrameBuffer = true;
    }

    @Override
    public final void destroy() {
        super.destroy();
        this.enabled = false;
        this.bitmap = null;
        if (this.textureIds != null) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * x and y are clamped to 0..1 from the top-left, and quadWidth is a fraction of the output width.
     * Height keeps the bitmap aspect in output space: a 100x50 bitmap, quadWidth 0.2 and a 1280x720
     * output give 0.5*0.2*1280/720 ≈ 0.178. A null bitmap removes the watermark and its texture.
     */
    public final void setWatermark(Bitmap watermark, float x, float y, float quadWidth) {
        float clampedX;
        float clampedY;
        if (watermark == null) {
            if (this.textureIds != null) {
                GLES20.glDeleteTextures(1, this.textureIds, 0);
            }
            this.textureIds = null;
            this.bitmap = null;
            return;
        }
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(VERTICES.length << 2);
        vertexBytes.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vertexBytes.asFloatBuffer();
        float[] vertices = new float[VERTICES.length];
        int width = watermark.getWidth();
        float height = (((((float) watermark.getHeight()) /((float) width)) * quadWidth) * ((float) this.mOutputWidth)) / ((float) this.mOutputHeight);
        if (x < 0.0f) {
            clampedX = 0.0f;
        } else {
            clampedX = x > 1.0f ? 1.0f : x;
        }
        if (y < 0.0f) {
            clampedY = 0.0f;
        } else {
            clampedY = y > 1.0f ? 1.0f : y;
        }
        // Corners in clip space: 0 top-left at x,y, 1 bottom-left, 2 bottom-right, 3 top-right;
        // clip y grows upward, hence 1 - 2y. E.g. x 0.9, y 0.05 puts corner 0 at (0.8, 0.9).
        vertices[0] = (2.0f * clampedX) - 1.0f;
        vertices[1] = 1.0f - (2.0f * clampedY);
        vertices[2] = 0.0f;
        vertices[3] = vertices[0];
        // Sizes double because clip space spans 2 units per axis, so quadWidth 0.2 spans 0.4.
        vertices[4] = vertices[1] - (2.0f * height);
        vertices[5] = 0.0f;
        vertices[6] = vertices[0] + (2.0f * quadWidth);
        vertices[7] = vertices[4];
        vertices[8] = 0.0f;
        vertices[9] = vertices[6];
        vertices[10] = vertices[1];
        vertices[11] = 0.0f;
        this.vertexBuffer.put(vertices);
        ((Buffer) this.vertexBuffer).position(0);
        ByteBuffer textureBytes = ByteBuffer.allocateDirect(TEXTURE_COORDS.length << 2);
        textureBytes.order(ByteOrder.nativeOrder());
        this.textureBuffer = textureBytes.asFloatBuffer();
        this.textureBuffer.put(TEXTURE_COORDS);
        ((Buffer) this.textureBuffer).position(0);
        // The texture object is made once and reused across calls until a null bitmap deletes it.
        if (this.textureIds == null) {
            this.textureIds = new int[1];
            GLES20.glGenTextures(1, this.textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Pixels are uploaded again only for a bitmap not equal to the stored one, so repeating
        // the same bitmap only rebuilds the geometry.
        if (this.bitmap == null || !this.bitmap.equals(watermark)) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, watermark, 0);
        }
        this.bitmap = watermark;
    }

    public final void updateWatermark(Bitmap watermark, float x, float y, float scale) {
        float clampedX;
        float clampedY;
        // bitmap is replaced even when the check below fails, in which case the old geometry and
        // texture stay.
        this.bitmap = watermark;
        // Only bitmaps strictly smaller than the input in both dimensions are applied; a null one
        // changes nothing else.
        if (this.bitmap != null && this.bitmap.getWidth() < this.mIntputWidth && this.bitmap.getHeight() < this.mIntputHeight) {
            ByteBuffer vertexBytes = ByteBuffer.allocateDirect(VERTICES.length << 2);
            vertexBytes.order(ByteOrder.nativeOrder());
            this.vertexBuffer = vertexBytes.asFloatBuffer();
            float[] vertices = new float[VERTICES.length];
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            // Size as a fraction of the input times scale: a 200x100 bitmap on a 1280x720 input at
            // scale 1 spans 0.15625 by about 0.139.
            float quadWidth = (((float) width) / ((float) this.mIntputWidth)) * scale;
            float quadHeight = (((float) height) / ((float) this.mIntputHeight)) * scale;
            if (x < 0.0f) {
                clampedX = 0.0f;
            } else {
                clampedX = x > 1.0f ? 1.0f : x;
            }
            if (y < 0.0f) {
                clampedY = 0.0f;
            } else {
                clampedY = y > 1.0f ? 1.0f : y;
            }
            // Same corner layout as setWatermark, from the clamped top-left.
            vertices[0] = (2.0f * clampedX) - 1.0f;
            vertices[1] = 1.0f - (2.0f * clampedY);
            vertices[2] = 0.0f;
            vertices[3] = vertices[0];
            vertices[4] = vertices[1] - (2.0f * quadHeight);
            vertices[5] = 0.0f;
            vertices[6] = vertices[0] + (2.0f * quadWidth);
            vertices[7] = vertices[4];
            vertices[8] = 0.0f;
            vertices[9] = vertices[6];
            vertices[10] = vertices[1];
            vertices[11] = 0.0f;
            this.vertexBuffer.put(vertices);
            ((Buffer) this.vertexBuffer).position(0);
            ByteBuffer textureBytes = ByteBuffer.allocateDirect(TEXTURE_COORDS.length << 2);
            textureBytes.order(ByteOrder.nativeOrder());
            this.textureBuffer = textureBytes.asFloatBuffer();
            this.textureBuffer.put(TEXTURE_COORDS);
            ((Buffer) this.textureBuffer).position(0);
            // Each qualifying call creates a new texture in place of the previous one.
            if (this.textureIds != null) {
                GLES20.glDeleteTextures(1, this.textureIds, 0);
            }
            this.textureIds = new int[1];
            GLES20.glGenTextures(1, this.textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
        }
    }

    /**
     * The frame pass uses 2-component positions and is skipped when textureId is -1; the watermark
     * pass below runs either way.
     */
    @Override
    public final void onDraw(int textureId, FloatBuffer frameVertices, FloatBuffer frameCoords) {
        GLES20.glUseProgram(this.mGLProgId);
        runPendingOnDrawTasks();
        ((Buffer) frameVertices).position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, frameVertices);
        GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
        ((Buffer) frameCoords).position(0);
        GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, frameCoords);
        GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(this.mGLUniformTexture, 0);
            onDrawArraysPre();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        // The frame's attribute arrays are disabled before the watermark pass points them at its
        // own buffers.
        GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
        if (this.enabled && this.textureIds != null) {
            // Source-over alpha blending lays the bitmap over the frame; blending is switched off
            // again so later draws are unaffected.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            GLES20.glUniform1i(this.mGLUniformTexture, 0);
            // Positions here are 3-component xyz with a 12-byte stride, matching the 12-float
            // vertex array.
            GLES20.glVertexAttribPointer(this.mGLAttribPosition, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);
            GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 4, GLES20.GL_FLOAT, false, 16, this.textureBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);
            // Six indices draw the quad as two triangles from indexBuffer.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
        }
        // Leaves no texture bound for whatever draws next.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
