/*
 * Turns raw frame bytes from the CPU into an RGBA image on the GPU. uploadRgba and uploadYuv write
 * the bytes into four textures this filter owns, bound to units 3 to 6, and record whether the
 * last frame was YUV and which layout it used. onDraw binds all four textures, passes those flags
 * and the chroma-plane size as uniforms, and draws a full quad. The fragment shader either samples
 * the RGBA texture unchanged or rebuilds YUV per pixel and converts it to RGB. onInit must have
 * succeeded first, and uploads and draws must run on the thread that owns the GL context.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import gl.gpu.image.filter.core.Rotation;
import gl.gpu.image.filter.core.TextureCopyFilter;
import gl.gpu.image.filter.core.util.TextureCoords;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class RawBuffFilter extends TextureCopyFilter
{

    /**
     * textureIds[0] to [2] hold the Y plane, the U or interleaved UV plane, and the V plane;
     * textureIds[3] holds RGBA. Both the uploads and onDraw tie these indices to units 3, 4, 5 and
     * 6 in that order.
     */
    private int textureIds[];
    private int isYuvLocation;
    private int yuvTypeLocation;
    private int textureLocation;
    private int yTextureLocation;
    private int uTextureLocation;
    private int vTextureLocation;
    private int textureSizeLocation;
    /**
     * State left by the last upload and read by onDraw: isYuv picks the shader branch and yuvType
     * picks the layout.
     */
    private boolean isYuv;
    private int yuvType;
    /**
     * Chroma-plane size in texels, sent to the shader as texture_size. Only NV12 and NV21 uploads
     * update it, and the shader reads it only for those two types.
     */
    private int width;
    private int height;
    /**
     * Scratch buffer for chroma bytes, kept between frames and reallocated only when the needed
     * size changes.
     */
    private byte uvBytes[];

    public RawBuffFilter()
    {
        // For I420 the fragment shader samples U and V at the pixel's own coordinate. For NV12 and
        // NV21 it finds the pixel's column in the interleaved plane, rounds down to the even byte
        // for U, takes the next odd byte for V, and shifts both 0.2 texel right so nearest
        // sampling lands inside the intended texel. Example: width 640 and x coordinate 0.5 give
        // column 320, so U is read at 320.2/640 and V at 321.2/640. Type 3 keeps that order and
        // type 2 swaps it.
        super("attribute vec4 position;\nattribute highp vec4 inputTextureCoordinate;\nuniform highp mat4 u_st_matrix;\nvarying highp vec2 v_texCoord;\nvoid main() {\n  gl_Position = position;\n  v_texCoord = inputTextureCoordinate.xy;\n}\n", "\nprecision mediump float;\nvarying highp vec2 v_texCoord;\nuniform mediump vec2 texture_size;\nuniform sampler2D s_texture_2D;\nuniform sampler2D s_texture_2D_Y;\nuniform sampler2D s_texture_2D_U;\nuniform sampler2D s_texture_2D_V;\nuniform bool isYUV;\nuniform int yuvType;\nmediump vec3 yuv2rgb(in mediump vec3 yuv)\n{\n  // YUV offset\n  const mediump vec3 offset = vec3(-0.0625, -0.5, -0.5);\n  // RGB coefficients\n  const mediump vec3 Rcoeff = vec3( 1.164, 0.000,  1.596);\n  const mediump vec3 Gcoeff = vec3( 1.164, -0.391, -0.813);\n  const mediump vec3 Bcoeff = vec3( 1.164, 2.018,  0.000);\n\n  mediump vec3 rgb;\n\n\n  yuv += offset;\n\n  rgb.r = dot(yuv, Rcoeff);\n  rgb.g = dot(yuv, Gcoeff);\n  rgb.b = dot(yuv, Bcoeff);\n  return rgb;\n}\n\nmediump vec3 get_nv12_21_yuv()\n{\n    mediump vec3 yuv;\n\n    yuv.x = texture2D(s_texture_2D_Y, v_texCoord).x;\n\n    if(yuvType == 1)\n    {\n        yuv.y  = texture2D(s_texture_2D_U, v_texCoord).x;\n        yuv.z  = texture2D(s_texture_2D_V, v_texCoord).x;\n\n        return yuv;\n    }\n\n    // nv21 ro nv12\n\n    mediump vec2 tex_cord_U, tex_cord_V;\n\n    tex_cord_U.y = tex_cord_V.y = v_texCoord.y;\n\n    mediump vec2 XY_even_odd = v_texCoord * texture_size;\n\n    int XY_even_odd_x_rounded = int(XY_even_odd.x+0.5);\n\n\n    // Get the U and V values\n    int real_U_x = (int(XY_even_odd_x_rounded / 2)) * 2;\n    int real_V_x = real_U_x + 1;\n\n    tex_cord_U.x = float(real_U_x) / texture_size.x;\n    tex_cord_V.x = float(real_V_x) / texture_size.x;\n\n    tex_cord_U.x += 0.2 / texture_size.x;\n    tex_cord_V.x += 0.2 / texture_size.x;\n\n    highp float U = texture2D(s_texture_2D_U, tex_cord_U).x;\n    highp float V = texture2D(s_texture_2D_U, tex_cord_V).x;\n\n    if(yuvType == 3)\n    {\n        yuv.y = U;\n        yuv.z = V;\n    }else if(yuvType == 2)\n    {\n        yuv.y = V;\n        yuv.z = U;\n    }\n\n    return yuv;\n}\n\nvoid main() {\n    if(isYUV) {\n      mediump vec3 yuv;\n      if((yuvType == 1) || (yuvType == 2) || (yuvType == 3))\n      {\n        yuv = get_nv12_21_yuv();\n      }\n      gl_FragColor =  vec4(yuv2rgb(yuv), 1.0);\n    }\n    else {\n      gl_FragColor = texture2D(s_texture_2D, v_texCoord);\n    }\n}\n");
        textureIds = null;
        isYuvLocation = 0;
        yuvTypeLocation = 0;
        textureLocation = 0;
        yTextureLocation = 0;
        uTextureLocation = 0;
        vTextureLocation = 0;
        textureSizeLocation = 0;
        isYuv = false;
        yuvType = 0;
        width = 0;
        height = 0;
        uvBytes = null;
        mHasFrameBuffer = true;
    }

    /**
     * type is the layout: 1 is I420, 2 is NV21, 3 is NV12, as mapped by HWEncoderRawBuffInput.
     * Any other type uploads nothing but is still stored as yuvType.
     */
    public final void uploadYuv(byte data[], int width, int height, int type)
    {
        // Does nothing before onInit succeeds or when data is null. data must hold at least
        // width*height*3/2 bytes; a shorter array makes a buffer limit exceed the array's
        // capacity, and the upload throws.
        if(mIsInitialized && data != null)
        {
            if(type == 1)
            {
                isYuv = true;
                // Luma is the first width*height bytes, one luminance byte per texel. For example, 640x480
                // gives 307200 bytes.
                java.nio.ByteBuffer yBuffer = ByteBuffer.wrap(data, 0, width * height);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuffer);
                // For I420, U is the quarter-size plane at [width*height, width*height*5/4), uploaded as an
                // (width/2)x(height/2) texture. For 640x480 that is bytes 307200 to 384000.
                if(uvBytes == null || uvBytes.length != (width * height) / 4)
                    uvBytes = new byte[(width * height) / 4];
                ((Buffer)yBuffer).position(width * height);
                ((Buffer)yBuffer).limit((width * height * 5) / 4);
                yBuffer.get(uvBytes);
                java.nio.ByteBuffer uBuffer = ByteBuffer.wrap(uvBytes);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uBuffer);
                // Linear filtering is acceptable here because each I420 chroma texel holds a
                // single component.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                ((Buffer)yBuffer).position((width * height * 5) / 4);
                ((Buffer)yBuffer).limit((width * height * 3) / 2);
                // V follows at [width*height*5/4, width*height*3/2). Reusing uvBytes works because glTexImage2D has
                // copied the U data by the time it returns.
                yBuffer.get(uvBytes);
                java.nio.ByteBuffer vBuffer = ByteBuffer.wrap(uvBytes);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[2]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, vBuffer);
            } else
            if(type == 2 || type == 3)
            {
                isYuv = true;
                java.nio.ByteBuffer yBuffer = ByteBuffer.wrap(data, 0, width * height);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuffer);
                // For NV12/NV21, the chroma is one interleaved plane of width*height/2 bytes. It is
                // uploaded as a width x (height/2) luminance texture so each byte stays its own texel, for
                // example 640x240 for a 640x480 frame.
                if(uvBytes == null || uvBytes.length != (width * height) / 2)
                    uvBytes = new byte[(width * height) / 2];
                ((Buffer)yBuffer).position(width * height);
                ((Buffer)yBuffer).limit((width * height * 3) / 2);
                yBuffer.get(uvBytes);
                java.nio.ByteBuffer uvBuffer = ByteBuffer.wrap(uvBytes);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uvBuffer);
                // Nearest filtering on the interleaved plane keeps each U byte from blending with
                // its neighbouring V byte. textureIds[1] is shared with I420, so the next I420
                // upload switches this texture back to linear.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                // The shader multiplies texture coordinates by this size to find byte columns, so
                // it has to match the texture just uploaded.
                this.width = width;
                this.height = height / 2;
            }
            // Every type is stored, including one that uploaded nothing; in that case isYuv keeps
            // its previous value.
            yuvType = type;
        }
    }

    public final void uploadRgba(byte data[], int width, int height)
    {
        if(mIsInitialized && data != null)
        {
            // Only isYuv changes, so the next draw samples textureIds[3], while the YUV textures
            // keep their old contents.
            isYuv = false;
            // Expects width*height*4 bytes. The data goes to unit 6, the one onDraw assigns to
            // s_texture_2D.
            java.nio.ByteBuffer rgbaBuffer = ByteBuffer.wrap(data);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[3]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaBuffer);
        }
    }

    @Override
    public final boolean onInit()
    {
        // The extra textures and uniforms are set up only when the base initialisation succeeds.
        boolean initialized = super.onInit();
        if(initialized)
        {
            textureIds = new int[4];
            GLES20.glGenTextures(4, textureIds, 0);
            checkGlError("Init textures for RawBuffFilter glGenTextures");
            int i = 0;
            // texture parameters are only set when all four textures were generated
            while(i < 4 && textureIds[i] != 0)
                i++;
            if(i >= 4)
            {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[2]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[3]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("Init textures for RawBuffFilter glBindTexture");
            }
            // Replaces the base texture-coordinate buffer with unrotated, unflipped coordinates.
            // The buffer holds the coordinate count times 4 bytes per float, in native byte order.
            mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_COORDS.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer)mGLTextureBuffer.put(TextureCoords.getRotation(Rotation.NORMAL, false, false))).position(0);
            isYuvLocation = GLES20.glGetUniformLocation(mGLProgId, "isYUV");
            yuvTypeLocation = GLES20.glGetUniformLocation(mGLProgId, "yuvType");
            textureLocation = GLES20.glGetUniformLocation(mGLProgId, "s_texture_2D");
            yTextureLocation = GLES20.glGetUniformLocation(mGLProgId, "s_texture_2D_Y");
            uTextureLocation = GLES20.glGetUniformLocation(mGLProgId, "s_texture_2D_U");
            vTextureLocation = GLES20.glGetUniformLocation(mGLProgId, "s_texture_2D_V");
            textureSizeLocation = GLES20.glGetUniformLocation(mGLProgId, "texture_size");
            // The program has to be current for glUniform1i to apply. The defaults are the RGBA
            // branch and yuvType 1.
            GLES20.glUseProgram(mGLProgId);
            GLES20.glUniform1i(isYuvLocation, 0);
            GLES20.glUniform1i(yuvTypeLocation, 1);
        }
        // A GL error left pending by any step above turns the result into false.
        return initialized && GLES20.glGetError() == GLES20.GL_NO_ERROR;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if(textureIds != null)
        {
            // All four textures are deleted together, and clearing the array makes a second
            // destroy do nothing.
            GLES20.glDeleteTextures(4, textureIds, 0);
            textureIds = null;
        }
    }

    @Override
    public final void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer)
    {
        // The program is made current even when the filter is not initialised, but nothing is
        // drawn in that case.
        GLES20.glUseProgram(mGLProgId);
        if(mIsInitialized)
        {
            ((Buffer)vertexBuffer).position(0);
            // Two floats per vertex; the four vertices, drawn as a triangle strip, cover the full
            // quad.
            GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribPosition);
            ((Buffer)textureBuffer).position(0);
            GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
            // In the YUV branch the shader adds its offsets and applies fixed coefficients. For
            // instance, Y at 16/255 with U and V at 0.5 comes out black, and Y at 235/255 with the
            // same chroma comes out almost exactly white at 1.0.
            GLES20.glUniform1i(isYuvLocation, isYuv ? 1 : 0);
            GLES20.glUniform1i(yuvTypeLocation, yuvType);
            float textureSize[] = {
                width, height
            };
            GLES20.glUniform2fv(textureSizeLocation, 1, textureSize, 0);
            // All four textures are bound on every draw whichever branch runs, and each sampler
            // uniform points at the unit its upload used.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            GLES20.glUniform1i(yTextureLocation, 3);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
            GLES20.glUniform1i(uTextureLocation, 4);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[2]);
            GLES20.glUniform1i(vTextureLocation, 5);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[3]);
            GLES20.glUniform1i(textureLocation, 6);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // A listener that is a FrameListener receives the texture id passed into this draw,
            // not this pass's output.
            if(mListener instanceof FrameListener)
                mListener.pushFrame(textureId);
        }
    }
}
