/*
 * Draws a video frame held in an external OES texture onto a latitude-longitude sphere mesh that
 * is built once in the constructor. The constructor builds the vertex, texture-coordinate and
 * index buffers, creates the texture and hands its id to the prepared listener, so it must run on
 * a thread with a current GL context. drawFrame draws only after setViewSize has supplied a
 * positive size. It then calls draw once for a full view, or twice for side-by-side halves. render
 * is a second entry point that draws the same mesh through an OesTextureHelper shader and a
 * VrRenderer.
 */
package com.tencent.qqlive.mediaplayer.vr.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.vr.vrlib.OesTextureHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SphereTextureRenderer {
    /**
     * Sphere positions, three native-order floats per vertex, read by both draw paths.
     */
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    ShortBuffer indexBuffer;
    /**
     * Number of indices passed to glDrawElements; buildSphere sets it to the full length of the
     * index array.
     */
    int indexCount;
    private int programId;
    private int positionAttrib;
    private int texCoordAttrib;
    private int transformUniform;
    private int stMatrixUniform;
    private int textureId;
    private PlayerEvents.OnPreparedListener listener;
    /**
     * Lets initTexture create and announce the texture only once; drawFrame draws nothing while it
     * is false.
     */
    private boolean initialized = false;
    private com.tencent.qqlive.mediaplayer.vr.state.RenderConfig viewStateProvider;
    private int viewWidth;
    private int viewHeight;
    /**
     * Cached viewWidth / 2 for side-by-side mode; integer division drops an odd column, so a
     * 1081-pixel-wide view gives two 540-pixel halves.
     */
    private int halfViewWidth;
    /**
     * Initialised with the application context in initTexture; only render uses its program and
     * attribute handles.
     */
    private OesTextureHelper textureHelper;

    /**
     * Builds a mesh of 75 slices and 150 stacks, then resets initialized before initTexture, so
     * the texture is created here and the listener receives its id during construction.
     */
    public SphereTextureRenderer(float radius, PlayerEvents.OnPreparedListener listener, com.tencent.qqlive.mediaplayer.vr.state.RenderConfig viewStateProvider) {
        Logger.log("VRTextureSphereFAST.java", 0, 50, "MediaPlayerMgr", "VRTextureSphere Construct, " + listener + "View type:" + viewStateProvider);
        this.listener = listener;
        this.buildSphere(18.0F, 75, 150);
        this.initialized = false;
        this.viewStateProvider = viewStateProvider;
        this.textureHelper = new OesTextureHelper(0);
        this.initTexture();
    }

    /**
     * drawFrame draws nothing until this has been called with positive sizes; the half width is
     * recomputed here, so side-by-side mode follows resizes.
     */
    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.halfViewWidth = this.viewWidth / 2;
    }

    /**
     * Issues one draw of the whole mesh into the current viewport, using whatever program is
     * current; drawFrame calls it once per eye after glUseProgram. Each call fetches fresh
     * matrices from MatrixHelper.
     */
    public void draw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        this.checkGlError("glBindTexture  OES");
        float[] mapmatrix = com.tencent.qqlive.mediaplayer.vr.tools.MatrixHelper.computeMvp();
        GLES20.glUniformMatrix4fv(this.transformUniform, 1, false, mapmatrix, 0);
        this.checkGlError("glUniformMatrix, transformMatrix");
        float[] stMatrix = com.tencent.qqlive.mediaplayer.vr.tools.MatrixHelper.getModelMatrix();
        GLES20.glUniformMatrix4fv(this.stMatrixUniform, 1, false, stMatrix, 0);
        this.checkGlError("glUniformMatrix, stMatrix");
        // Stride 12 is three 4-byte floats, and the 8 below is two, i.e. tightly packed data
        // matching the layout from buildSphere.
        GLES20.glVertexAttribPointer(this.positionAttrib, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
        this.checkGlError("glVertexAttribPointer, _position");
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
        this.checkGlError("glVertexAttribPointer, _textureCoordinate");
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        // Indices are unsigned shorts, so the mesh must stay below 65536 vertices; here it has 76
        // x 151 = 11476.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
    }

    public void drawFrame() {
        // If any condition fails, the frame is skipped silently; before setViewSize runs, both
        // sizes are zero and nothing is drawn.
        if (this.initialized && this.viewWidth > 0 && this.viewHeight > 0 && this.viewStateProvider != null) {
            GLES20.glUseProgram(this.programId);
            this.checkGlError("glUseProgram");
            Logger.log("VRTextureSphereFAST.java", 0, 40, "MediaPlayerMgr", "TAKE over!! " + this.viewWidth + "x" + this.viewHeight);
            // currentThreadTimeMillis counts this thread's CPU time, not wall time, so the logged
            // duration leaves out time spent blocked.
            long bef = SystemClock.currentThreadTimeMillis();
            // Mode 2 draws the mesh into left and right halves; mode 1 and any other value draw
            // once over the full view.
            switch (this.viewStateProvider.getViewState().getMode()) {
                case 1:
                    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                    this.draw();
                    break;
                case 2:
                    GLES20.glViewport(0, 0, this.halfViewWidth, this.viewHeight);
                    // The scissor box keeps each eye's pass inside its own half; it is turned off
                    // after the right half so later drawing is not clipped.
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(0, 0, this.halfViewWidth, this.viewHeight);
                    this.draw();
                    GLES20.glViewport(this.halfViewWidth, 0, this.halfViewWidth, this.viewHeight);
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(this.halfViewWidth, 0, this.halfViewWidth, this.viewHeight);
                    this.draw();
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                    break;
                default:
                    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                    this.draw();
            }

            long eft = SystemClock.currentThreadTimeMillis();
            Logger.log("VRTextureSphereFAST.java", 0, 40, "VRFASTTEST", "It takes " + (eft - bef) + "ms");
        }
    }

    /**
     * Runs once: it creates an external OES texture on unit 0, sets its filters and passes the id
     * to the listener. It needs a current GL context because the constructor reaches it.
     */
    public void initTexture() {
        if (!this.initialized) {
            // Set before the GL work, so a second call returns at once even if this one logs GL
            // errors.
            this.initialized = true;
            this.textureHelper.init(TencentVideo.getApplicationContext());
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
            this.checkGlError("glBindTexture");
            // External OES textures have no mipmaps, so minification uses plain NEAREST and
            // magnification uses LINEAR.
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            this.checkGlError("glTexParameterf");
            // With a null listener, notification is skipped, but the texture is still created.
            if (this.listener != null) {
                this.listener.onPrepared(this.textureId);
            }

        }
    }

    /**
     * Reads one flag from glGetError and maps the four common codes to text, anything else to
     * Unknown ERROR. It logs the result and returns it; callers here ignore the return. Reading
     * clears that flag, so an error raised by an unchecked call shows up under the next op name
     * checked.
     */
    private String checkGlError(String op) {
        String errorStr = "Unknown ERROR";
        int error = GLES20.glGetError();
        if (error == GLES20.GL_NO_ERROR) {
            errorStr = "Render No ERROR";
        } else if (error == GLES20.GL_INVALID_ENUM) {
            errorStr = "Render ERROR INVALID_ENUM";
        } else if (error == GLES20.GL_INVALID_VALUE) {
            errorStr = "Render ERROR INVALID_VALUE";
        } else if (error == GLES20.GL_INVALID_OPERATION) {
            errorStr = "Render ERROR INVALID_OPERATION";
        } else if (error == GLES20.GL_OUT_OF_MEMORY) {
            errorStr = "Render ERROR OUT_OF_MEMORY";
        }

        Logger.log("VRTextureSphereFAST.java", 0, 50, "MediaPlayerMgr", errorStr + " in " + op);
        return errorStr + " in " + op;
    }

    /**
     * Alternative draw path: renderer.prepare gets the target and texture arguments, the helper's
     * program is made current, and the mesh is bound to the helper's attribute handles (stride 0
     * means tightly packed). renderer.applyMatrices receives the helper, then this renderer's OES
     * texture is bound on unit 0 and drawn with the shared index buffer.
     */
    public void render(com.tencent.qqlive.mediaplayer.vr.vrlib.VrRenderer renderer, int texarget, int texture, int permTexture) {
        renderer.prepare(texarget, texture);
        this.textureHelper.use();
        int aPosition = this.textureHelper.getPositionHandle();
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPosition);
        int aTextureCoord = this.textureHelper.getTextureCoordinateHandle();
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        renderer.applyMatrices(this.textureHelper);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        this.checkGlError("glBindTexture  OES");
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexCount, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
    }

    /**
     * Builds a grid of (numSlices+1) x (numStacks+1) vertices: i walks the polar angle from top to
     * bottom and j a full circle of azimuth, with texture coordinates (j/numStacks, i/numSlices).
     * With 75 and 150, that is 11476 vertices, 34428 position floats and 22952 texture floats.
     */
    private void buildSphere(float radius, int numSlices, int numStacks) {
        float vertexScaleX = 1.0F / (float) numSlices;
        float vertexScaleY = 1.0F / (float) numStacks;
        int numTexCoords = 2 * (numSlices + 1) * (numStacks + 1);
        int numVertices = 3 * (numSlices + 1) * (numStacks + 1);
        float[] vertexBufferData = new float[numVertices];
        float[] texCoordBufferData = new float[numTexCoords];
        // Sized per vertex, so the tail past the last quad stays zero and is drawn as degenerate triangles
        short[] indices = new short[(numSlices + 1) * (numStacks + 1) * 6];
        int thetaend = numSlices + 1;
        int phiend = numStacks + 1;
        int texCoordIndex = 0;
        int vertexIndex = 0;

        for (short i = 0; i < thetaend; ++i) {
            for (short j = 0; j < phiend; ++j) {
                float x = (float) (Math.cos(6.2831855F * (float) j * vertexScaleY) * Math.sin(3.1415927F * (float) i * vertexScaleX));
                // y equals cos of the polar angle: i = 0 gives y = 1 and i = numSlices gives y =
                // -1, so grid row 0 is the top pole.
                float y = -(float) Math.sin(-1.5707964F + 3.1415927F * (float) i * vertexScaleX);
                float z = (float) (Math.sin(6.2831855F * (float) j * vertexScaleY) * Math.sin(3.1415927F * (float) i * vertexScaleX));
                texCoordBufferData[texCoordIndex++] = (float) j * vertexScaleY;
                texCoordBufferData[texCoordIndex++] = (float) i * vertexScaleX;
                vertexBufferData[vertexIndex++] = x * radius;
                vertexBufferData[vertexIndex++] = y * radius;
                vertexBufferData[vertexIndex++] = z * radius;
            }
        }

        int offset = 0;
        // Vertices were written with i as the outer loop, so vertex (i, j) sits at i * rowLength +
        // j.
        int rowLength = numStacks + 1;

        // Each grid cell becomes two triangles, (r,c)-(r+1,c)-(r,c+1) and
        // (r,c+1)-(r+1,c)-(r+1,c+1), filling 75 x 150 x 6 = 67500 of the 68856 index slots.
        for (short row = 0; row < numSlices; ++row) {
            for (short col = 0; col < numStacks; ++col) {
                indices[offset++] = (short) (row * rowLength + col);
                indices[offset++] = (short) ((row + 1) * rowLength + col);
                indices[offset++] = (short) (row * rowLength + (col + 1));
                indices[offset++] = (short) (row * rowLength + (col + 1));
                indices[offset++] = (short) ((row + 1) * rowLength + col);
                indices[offset++] = (short) ((row + 1) * rowLength + (col + 1));
            }
        }

        // GLES20 client-side pointers need direct, native-order buffers; position(0) after put
        // makes GL read from the first element.
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertexBufferData.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vertexByteBuffer.asFloatBuffer();
        this.vertexBuffer.put(vertexBufferData);
        this.vertexBuffer.position(0);
        ByteBuffer texCoordByteBuffer = ByteBuffer.allocateDirect(texCoordBufferData.length * 4);
        texCoordByteBuffer.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
        this.texCoordBuffer.put(texCoordBufferData);
        this.texCoordBuffer.position(0);
        ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        indexByteBuffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = indexByteBuffer.asShortBuffer();
        this.indexBuffer.put(indices);
        this.indexBuffer.position(0);
        // Counts the whole array, including the zero tail noted at the index allocation.
        this.indexCount = indices.length;
    }
}
