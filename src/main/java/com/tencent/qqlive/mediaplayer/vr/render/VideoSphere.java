/*
 * Draws planar YUV 4:2:0 frames, passed as three separate byte planes, onto a sphere mesh and
 * converts them to RGB in a fragment shader. The constructor builds the triangle list and texture
 * coordinates and compiles the program, so it needs a current GL context. drawFrame checks its
 * inputs and the view size, makes the program current, and calls drawPlanes once for a full view
 * or once per half in side-by-side mode. When needUpdate is true, drawPlanes uploads each plane
 * into its own luminance texture; otherwise it keeps the previous textures. It then draws the mesh
 * without indices.
 */
package com.tencent.qqlive.mediaplayer.vr.render;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.vr.tools.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoSphere {
    /**
     * Number of vertices in the non-indexed triangle list; 10800 after buildSphere.
     */
    int vertexCount;
    private com.tencent.qqlive.mediaplayer.vr.state.RenderConfig viewStateProvider;
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;
    private int programId;
    private int positionAttrib;
    private int texCoordAttrib;
    private int samplerYUniform;
    private int samplerUUniform;
    private int samplerVUniform;
    private int transformUniform;
    private int viewWidth;
    private int viewHeight;
    private int halfViewWidth;
    private final float pi;
    private int frameWidth;
    private int frameHeight;
    /**
     * GL names of the Y, U and V textures; -1 means none exists yet, so drawPlanes has nothing to
     * delete.
     */
    private int textureY;
    private int textureU;
    private int textureV;
    /**
     * One single-int buffer per plane for glGenTextures, created on the first upload.
     */
    private IntBuffer[] textureIds;
    /**
     * Direct staging buffers per plane, reused across frames while the plane length stays the
     * same; pixelBufferSizes records the length each was last filled with.
     */
    private ByteBuffer[] pixelBuffers;
    private int[] pixelBufferSizes;

    /**
     * viewStateProvider is assigned only after the mesh and program are built; neither step reads
     * it.
     */
    public VideoSphere(float radius, com.tencent.qqlive.mediaplayer.vr.state.RenderConfig viewStateProvider) {
        this.pi = 3.1415927F;
        this.viewStateProvider = null;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.textureY = -1;
        this.textureU = -1;
        this.textureV = -1;
        this.textureIds = new IntBuffer[3];
        this.pixelBuffers = new ByteBuffer[3];
        this.pixelBufferSizes = new int[3];
        this.vertexCount = 0;
        this.buildSphere(radius);
        this.buildProgram();
        this.viewStateProvider = viewStateProvider;
    }

    /**
     * drawFrame draws nothing until positive sizes arrive here; halfViewWidth is the width of each
     * eye in side-by-side mode.
     */
    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.halfViewWidth = this.viewWidth / 2;
    }

    /**
     * Draws the mesh once into the current viewport with the program that drawFrame made current.
     * The frame size is stored first because uploadPlane takes its dimensions from these fields.
     * When needUpdate is false, the textures from the last upload are reused and the byte arrays
     * passed in are ignored.
     */
    public void drawPlanes(byte[] y, byte[] u, byte[] v, int frameWidth, int frameHeight, boolean needUpdate) {
        Logger.log("VRSphere420P.java", 0, 40, "MediaPlayerMgr", "drawSelf, " + frameWidth + "x" + frameHeight + ", need update: " + needUpdate);
        long start = System.currentTimeMillis();
        GLES20.glClear('\u4100');
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        float[] mapmatrix = com.tencent.qqlive.mediaplayer.vr.tools.MatrixHelper.computeMvp();
        GLES20.glUniformMatrix4fv(this.transformUniform, 1, false, mapmatrix, 0);
        // Old textures are deleted before new ones are generated, so each update replaces the
        // three textures instead of adding to them. In side-by-side mode this runs once per half,
        // so the frame is uploaded twice.
        if (needUpdate) {
            if (this.textureY != -1) {
                GLES20.glDeleteTextures(1, new int[]{this.textureY}, 0);
            }

            if (this.textureU != -1) {
                GLES20.glDeleteTextures(1, new int[]{this.textureU}, 0);
            }

            if (this.textureV != -1) {
                GLES20.glDeleteTextures(1, new int[]{this.textureV}, 0);
            }

            try {
                this.textureY = this.uploadPlane(1, y, this.frameWidth, this.frameHeight);
                // Chroma planes are half size, with width rounded down and height rounded up: a
                // 1920x1081 frame gives 960x541 U and V textures.
                this.textureU = this.uploadPlane(2, u, this.frameWidth / 2, (this.frameHeight + 1) / 2);
                this.textureV = this.uploadPlane(3, v, this.frameWidth / 2, (this.frameHeight + 1) / 2);
            } catch (Exception e) {
                Logger.log("VRSphere420P.java", 0, 10, "MediaPlayerMgr", "drawViewport textureYUV failed: " + e.toString());
                return;
            }
        }

        GLES20.glVertexAttribPointer(this.positionAttrib, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);
        // Y, U and V are bound to units 0, 1 and 2, and each sampler uniform is pointed at its
        // matching unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureY);
        GLES20.glUniform1i(this.samplerYUniform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureU);
        GLES20.glUniform1i(this.samplerUUniform, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureV);
        GLES20.glUniform1i(this.samplerVUniform, 2);
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        // Non-indexed draw: every three consecutive vertices form a triangle, matching the
        // six-vertex-per-cell layout from buildSphere.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);
        long end = System.currentTimeMillis();
        long duration = end - start;
    }

    /**
     * Skips the frame unless all three planes are present, the frame size is non-zero and
     * setViewSize has supplied a positive view size.
     */
    public void drawFrame(byte[] y, byte[] u, byte[] v, int frameWidth, int frameHeight, boolean needUpdate) {
        Logger.log("VRSphere420P.java", 0, 40, "MediaPlayerMgr", "drawSelf, " + frameWidth + "x" + frameHeight + ", need update: " + needUpdate);
        if (y != null && u != null && v != null && frameWidth != 0 && frameHeight != 0 && this.viewWidth > 0 && this.viewHeight > 0) {
            GLES20.glUseProgram(this.programId);
            // Mode 2 draws the same frame into the left and right halves; mode 1 and any other
            // value draw once over the whole view.
            switch (this.viewStateProvider.getViewState().getMode()) {
                case 1:
                    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                    this.drawPlanes(y, u, v, frameWidth, frameHeight, needUpdate);
                    break;
                case 2:
                    GLES20.glViewport(0, 0, this.halfViewWidth, this.viewHeight);
                    // Scissoring confines both the clear and the draw inside drawPlanes to the
                    // current half, so drawing the right eye does not erase the left.
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(0, 0, this.halfViewWidth, this.viewHeight);
                    this.drawPlanes(y, u, v, frameWidth, frameHeight, needUpdate);
                    GLES20.glViewport(this.halfViewWidth, 0, this.halfViewWidth, this.viewHeight);
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    GLES20.glScissor(this.halfViewWidth, 0, this.halfViewWidth, this.viewHeight);
                    this.drawPlanes(y, u, v, frameWidth, frameHeight, needUpdate);
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                    break;
                default:
                    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
                    this.drawPlanes(y, u, v, frameWidth, frameHeight, needUpdate);
            }

        }
    }

    /**
     * Creates a new GL_TEXTURE_2D for one plane (1 = Y, 2 = U, 3 = V, stored at index plane - 1).
     * It copies src into a direct staging buffer and uploads it as one-byte luminance texels of
     * width x height, so src must hold at least width * height bytes. Returns the new texture
     * name; an allocation failure is logged and rethrown to drawPlanes.
     */
    private int uploadPlane(int plane, byte[] src, int width, int height) throws Exception {
        long before = System.currentTimeMillis();
        if (this.textureIds[0] == null) {
            this.textureIds[0] = IntBuffer.allocate(1);
            this.textureIds[1] = IntBuffer.allocate(1);
            this.textureIds[2] = IntBuffer.allocate(1);
        }

        // clear() rewinds the buffer, so glGenTextures fills slot 0 and get() reads the new name
        // back from there.
        this.textureIds[plane - 1].clear();
        GLES20.glGenTextures(1, this.textureIds[plane - 1]);
        int texture = this.textureIds[plane - 1].get();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A new staging buffer is allocated only on the first upload of this plane or when its
        // byte length changes; otherwise the old one is overwritten in place.
        if (this.pixelBuffers[plane - 1] == null || this.pixelBufferSizes[plane - 1] != src.length) {
            try {
                this.pixelBuffers[plane - 1] = ByteBuffer.allocateDirect(src.length);
                this.pixelBuffers[plane - 1].order(ByteOrder.nativeOrder());
            } catch (Exception e) {
                Logger.logTagged("VRSphere420P.java", 0, 50, "MediaPlayerMgr", "TCGLDisplayV2", "allocate error: " + e.toString());
                throw e;
            }
        }

        this.pixelBufferSizes[plane - 1] = src.length;
        this.pixelBuffers[plane - 1].put(src);
        // Rewinding lets glTexImage2D read from the first byte and leaves the buffer ready for the
        // next frame's put to start at zero.
        this.pixelBuffers[plane - 1].position(0);
        long textureBefore = System.currentTimeMillis();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffers[plane - 1]);
        long after = System.currentTimeMillis();
        // textureDuration spans the whole upload, including texture creation and allocation, while
        // textureDelta covers glTexImage2D alone.
        long textureDuration = after - before;
        long textureDelta = after - textureBefore;
        Logger.log("VRSphere420P.java", 0, 50, "MediaPlayerMgr", String.format("%d x %d, textureYUV takes %d ms, glTexImage2D takes %d ms", new Object[]{Integer.valueOf(width), Integer.valueOf(height), Long.valueOf(textureDuration), Long.valueOf(textureDelta)}));
        return texture;
    }

    /**
     * Builds a triangle list in 6-degree steps: latitude 90 down to -84 gives 30 bands, and
     * longitude 360 down to 6 gives 60 segments. For each cell, p1 = (lat, lon), p2 = (lat-6,
     * lon), p3 = (lat-6, lon-6) and p4 = (lat, lon-6) form triangles p1-p4-p2 and p2-p4-p3. That
     * gives 30 x 60 x 6 = 10800 vertices, with y = r sin(latitude). At latitude 90 the ring radius
     * is zero, so p1 and p4 coincide and that triangle collapses to a line.
     */
    public void buildSphere(float r) {
        List iVertices = new ArrayList();

        for (float latitude = 90.0F; latitude > -90.0F; latitude -= 6.0F) {
            for (float longitude = 360.0F; longitude > 0.0F; longitude -= 6.0F) {
                // Each point lies on a horizontal ring of radius r cos(latitude); x and z place it
                // on that ring by longitude.
                double ringRadius = 1.0F * (double) r * Math.cos(Math.toRadians((double) latitude));
                float x1 = (float) (ringRadius * Math.cos(Math.toRadians((double) longitude)));
                float z1 = (float) (ringRadius * Math.sin(Math.toRadians((double) longitude)));
                float y1 = (float) (1.0F * (double) r * Math.sin(Math.toRadians((double) latitude)));
                ringRadius = 1.0F * (double) r * Math.cos(Math.toRadians((double) (latitude - 6.0F)));
                float x2 = (float) (ringRadius * Math.cos(Math.toRadians((double) longitude)));
                float z2 = (float) (ringRadius * Math.sin(Math.toRadians((double) longitude)));
                float y2 = (float) (1.0F * (double) r * Math.sin(Math.toRadians((double) (latitude - 6.0F))));
                ringRadius = 1.0F * (double) r * Math.cos(Math.toRadians((double) (latitude - 6.0F)));
                float x3 = (float) (ringRadius * Math.cos(Math.toRadians((double) (longitude - 6.0F))));
                float z3 = (float) (ringRadius * Math.sin(Math.toRadians((double) (longitude - 6.0F))));
                float y3 = (float) (1.0F * (double) r * Math.sin(Math.toRadians((double) (latitude - 6.0F))));
                ringRadius = 1.0F * (double) r * Math.cos(Math.toRadians((double) latitude));
                float x4 = (float) (ringRadius * Math.cos(Math.toRadians((double) (longitude - 6.0F))));
                float z4 = (float) (ringRadius * Math.sin(Math.toRadians((double) (longitude - 6.0F))));
                float y4 = (float) (1.0F * (double) r * Math.sin(Math.toRadians((double) latitude)));
                iVertices.add(Float.valueOf(x1));
                iVertices.add(Float.valueOf(y1));
                iVertices.add(Float.valueOf(z1));
                iVertices.add(Float.valueOf(x4));
                iVertices.add(Float.valueOf(y4));
                iVertices.add(Float.valueOf(z4));
                iVertices.add(Float.valueOf(x2));
                iVertices.add(Float.valueOf(y2));
                iVertices.add(Float.valueOf(z2));
                iVertices.add(Float.valueOf(x2));
                iVertices.add(Float.valueOf(y2));
                iVertices.add(Float.valueOf(z2));
                iVertices.add(Float.valueOf(x4));
                iVertices.add(Float.valueOf(y4));
                iVertices.add(Float.valueOf(z4));
                iVertices.add(Float.valueOf(x3));
                iVertices.add(Float.valueOf(y3));
                iVertices.add(Float.valueOf(z3));
            }
        }

        // Three floats per vertex, so 32400 list entries give 10800 vertices.
        this.vertexCount = iVertices.size() / 3;
        float[] verticesArray = new float[this.vertexCount * 3];

        for (int i = 0; i < iVertices.size(); ++i) {
            verticesArray[i] = ((Float) iVertices.get(i)).floatValue();
        }

        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(verticesArray.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vertexByteBuffer.asFloatBuffer();
        this.vertexBuffer.put(verticesArray);
        this.vertexBuffer.position(0);
        // 60 by 30 matches the 360/6 longitude and 180/6 latitude steps above; changing the step
        // size means changing these counts too, or the texture coordinates fall out of step with
        // the vertices.
        float[] uvs = this.buildUvCoords(60, 30);
        ByteBuffer uvByteBuffer = ByteBuffer.allocateDirect(uvs.length * 4);
        uvByteBuffer.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = uvByteBuffer.asFloatBuffer();
        this.texCoordBuffer.put(uvs);
        this.texCoordBuffer.position(0);
    }

    /**
     * Compiles both shaders, links them and looks up the attribute and uniform locations. A failed
     * compile or link leaves programId at 0, and the locations are still queried. The closing
     * glGetError check logs one pending error under the name initShader.
     */
    public void buildProgram() {
        int vertexShader = 0;
        int fragmentShader = 0;
        int program = 0;
        String vs = "attribute vec3 position;\nattribute mediump vec2 textureCoordinate;\nvarying mediump vec2 coordinate;\nuniform mat4 transformMatrix;\nvoid main()\n{\n   gl_Position = transformMatrix * vec4(position, 1); \n   coordinate = textureCoordinate; \n}\n";
        // A GLSL mat3 is filled column by column, so this gives R = Y + 1.402 V, G = Y - 0.34414 U
        // - 0.71414 V and B = Y + 1.772 U. U and V are first shifted by -0.5, so a chroma byte of
        // 128 maps to roughly zero.
        String fs = "precision highp float;\nuniform sampler2D SamplerY;\nuniform sampler2D SamplerU;\nuniform sampler2D SamplerV;\nvarying highp vec2 coordinate;\nvoid main()\n{\n    highp vec3 yuv;\n    highp vec3 rgb;\n    yuv.x = texture2D(SamplerY, coordinate).r;    \n    yuv.y = texture2D(SamplerU, coordinate).r-0.5;    \n    yuv.z = texture2D(SamplerV, coordinate).r-0.5 ;    \n    rgb = mat3(      1,       1,      1,\n               \t\t0, \t\t-.34414, 1.772,\n               \t\t1.402, \t-.71414, 0) * yuv;    \n    gl_FragColor = vec4(rgb, 1);\n}\n";
        vertexShader = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vs);
        if (vertexShader == 0) {
            program = 0;
        } else {
            fragmentShader = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fs);
            if (fragmentShader == 0) {
                program = 0;
            } else {
                program = GLES20.glCreateProgram();
                if (program != 0) {
                    GLES20.glAttachShader(program, vertexShader);
                    GlUtil.checkGlError("glAttachShader");
                    GLES20.glAttachShader(program, fragmentShader);
                    GlUtil.checkGlError("glAttachShader");
                    GLES20.glLinkProgram(program);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // On link failure the info log is written and the program deleted, so
                    // programId becomes 0.
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Logger.log("VRShareUtil.java", 0, 10, "MediaPlayerMgr", "Could not link program: ");
                        Logger.log("VRShareUtil.java", 0, 10, "MediaPlayerMgr", GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }
                }
            }
        }

        this.programId = program;
        this.positionAttrib = GLES20.glGetAttribLocation(this.programId, "position");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.programId, "textureCoordinate");
        this.samplerYUniform = GLES20.glGetUniformLocation(this.programId, "SamplerY");
        this.samplerUUniform = GLES20.glGetUniformLocation(this.programId, "SamplerU");
        this.samplerVUniform = GLES20.glGetUniformLocation(this.programId, "SamplerV");
        this.transformUniform = GLES20.glGetUniformLocation(this.programId, "transformMatrix");
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        String ss = "Unknown ERROR";
        int error = GLES20.glGetError();
        if (error == GLES20.GL_NO_ERROR) {
            ss = "Render No ERROR";
        } else if (error == GLES20.GL_INVALID_ENUM) {
            ss = "Render ERROR INVALID_ENUM";
        } else if (error == GLES20.GL_INVALID_VALUE) {
            ss = "Render ERROR INVALID_VALUE";
        } else if (error == GLES20.GL_INVALID_OPERATION) {
            ss = "Render ERROR INVALID_OPERATION";
        } else if (error == GLES20.GL_OUT_OF_MEMORY) {
            ss = "Render ERROR OUT_OF_MEMORY";
        }

        Logger.log("VRSphere420P.java", 0, 50, "MediaPlayerMgr", ss + " in " + "initShader");
    }

    /**
     * Produces texture coordinates in the same cell and vertex order as buildSphere: t rises from
     * 0 as j moves to lower latitude bands, and s falls from 1 as i moves to lower longitudes. Per
     * cell, the six pairs (s,t), (s-ds,t), (s,t+dt), (s,t+dt), (s-ds,t), (s-ds,t+dt) match p1, p4,
     * p2, p2, p4, p3. For 60 x 30 the array holds 21600 floats, one pair per vertex.
     */
    public float[] buildUvCoords(int dx, int dy) {
        float[] uvs = new float[dx * dy * 2 * 3 * 2];
        float datumS = 1.0F / (float) dx;
        float datumT = 1.0F / (float) dy;
        int index = 0;

        for (int j = 0; j < dy; ++j) {
            for (int i = 0; i < dx; ++i) {
                float s = 1.0F - (float) i * datumS;
                float t = (float) j * datumT;
                uvs[index++] = s;
                uvs[index++] = t;
                uvs[index++] = s - datumS;
                uvs[index++] = t;
                uvs[index++] = s;
                uvs[index++] = t + datumT;
                uvs[index++] = s;
                uvs[index++] = t + datumT;
                uvs[index++] = s - datumS;
                uvs[index++] = t;
                uvs[index++] = s - datumS;
                uvs[index++] = t + datumT;
            }
        }

        return uvs;
    }
}
