/*
 * Runs each preview frame through a watermark pass and, outside direct-render mode, copies the
 * result into a framebuffer this class allocates and hands that copy to a PublishFilter. The
 * filters, the framebuffer ids and publishFilter are shared state between setup, drawChain,
 * setSize and release. setup must succeed before drawChain or setStatusCallback is used, because
 * both read what it stores. colorFilter being null or not is what separates the direct path from
 * the copy-and-publish path in every later call. pushFrame, the FrameListener callback, feeds
 * publishFilter only while publishing is active.
 */
package com.tencent.rtmp.video;

import android.opengl.GLES20;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import gl.gpu.image.filter.core.Rotation;
import gl.gpu.image.filter.core.TextureCopyFilter;
import gl.gpu.image.filter.core.util.TextureCoords;

import java.nio.ByteBuffer;

/**
 * Preview chain: a watermark pass, then, unless directRender is set, a copy into an owned RGBA
 * framebuffer that feeds PublishFilter. It is built by setup when given a RenderParams, and
 * release frees its GL objects.
 */
public final class PreviewRenderer extends FilterChain
    implements TextureCopyFilter.FrameListener
{
    /**
     * Carries configuration through setup and is never drawn itself.
     */
    public static final class RenderParams extends Filter
    {

        public CameraManager.VideoConfig params;
        public TextureCopyFilter.FrameListener listener;
        public ByteBuffer buffer;

        public RenderParams()
        {
            params = null;
            listener = null;
            buffer = null;
        }
    }


    public String TAG;
    private RenderParams config;
    /**
     * Created on the first non-direct setup and kept by later setups until release destroys it.
     * drawChain and setSize assume it is non-null whenever colorFilter is.
     */
    PublishFilter publishFilter;
    /**
     * Non-null only after a non-direct setup. drawChain and setSize use it to tell the two modes
     * apart.
     */
    TextureCopyFilter colorFilter;
    private WatermarkFilter watermarkFilter;
    /**
     * Single-element arrays holding the owned framebuffer and its colour texture. They are null
     * until createFrameBuffer runs and again after release.
     */
    protected int textureIds[];
    protected int framebufferIds[];

    public PreviewRenderer()
    {
        TAG = "HWEncoderCameraInput";
        config = null;
        textureIds = null;
        framebufferIds = null;
    }

    @Override
    public final boolean setup(Filter filter)
    {
        boolean success = false;
        if(filter instanceof RenderParams)
        {
            // A second RenderParams first frees the filters and framebuffer the first one built.
            destroy();
            colorFilter = null;
            if(framebufferIds != null)
            {
                GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
                GLES20.glDeleteTextures(1, textureIds, 0);
                framebufferIds = null;
                textureIds = null;
            }
            config = (RenderParams)filter;
            watermarkFilter = new WatermarkFilter();
            // If the watermark filter fails to initialise, the chain is released and setup returns
            // false.
            if(watermarkFilter.init())
            {
                watermarkFilter.onInputSizeChanged(config.params.width, config.params.height);
                watermarkFilter.onOutputSizeChanged(config.params.width, config.params.height);
                if(config.params.watermark != null)
                {
                    float scale = CameraManager.computeScale(config.params.configResolution, config.params.videoResolution);
                    // Offsets are fractions of the frame size multiplied by the scale from
                    // computeScale. For example, watermarkY 48 with height 480 and scale 2.0 gives
                    // an offset of 0.2.
                    float xOffset = (float)config.params.watermarkX / config.params.width * scale;
                    float yOffset = (float)config.params.watermarkY / config.params.height * scale;
                    TXLog.i(TAG, "scale=" + scale + ",xOff=" + xOffset + ",yOff=" + yOffset);
                    watermarkFilter.updateWatermark(config.params.watermark, xOffset, yOffset, scale);
                    watermarkFilter.setEnabled(true);
                } else
                {
                    watermarkFilter.setEnabled(false);
                }
                watermarkFilter.onOutputSizeChanged(config.params.width, config.params.height);
                addFilter(watermarkFilter);
                boolean ok;
                if(!config.params.directRender)
                {
                    colorFilter = new TextureCopyFilter();
                    ok = colorFilter.init();
                    colorFilter.setHasFrameBuffer(true);
                    colorFilter.onOutputSizeChanged(config.params.width, config.params.height);
                    // The copy uses untransformed texture coordinates, so the framebuffer holds
                    // the watermarked frame with no rotation or flip.
                    colorFilter.setAttribPointer(TextureCoords.VERTEX_COORDS, TextureCoords.getRotation(Rotation.NORMAL, false, false));
                    addFilter(colorFilter);
                    // A publishFilter left from an earlier setup is kept; a new one is created and
                    // initialised only when the field is null. Its init is skipped entirely if the
                    // copy filter's init already failed.
                    if(publishFilter == null)
                    {
                        publishFilter = new PublishFilter();
                        if(ok && publishFilter.init())
                            publishFilter.onOutputSizeChanged(config.params.width, config.params.height);
                        else
                            ok = false;
                    }
                } else
                {
                    ok = true;
                }
                // The framebuffer is allocated in both modes, at the configured size, and any GL
                // error from that allocation fails setup.
                if(ok)
                {
                    createFrameBuffer(config.params.width, config.params.height);
                    ok = GLES20.glGetError() == GLES20.GL_NO_ERROR;
                }
                if(ok && GLES20.glGetError() == GLES20.GL_NO_ERROR)
                {
                    success = true;
                } else
                {
                    // Failure releases everything built so far, including publishFilter and any
                    // framebuffer.
                    release();
                }
            } else
            {
                release();
            }
        }
        return success;
    }

    private void createFrameBuffer(int frameBufferWidth, int frameBufferHeight)
    {
        // Creates one RGBA texture at the given size, with nearest filtering and edge
        // clamping, attached as the colour target. Both bindings are reset to 0 so later draws are
        // not redirected.
        framebufferIds = new int[1];
        textureIds = new int[1];
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frameBufferWidth, frameBufferHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public final int drawChain(int textureId)
    {
        // With no filters in the chain, the input texture id is returned unchanged.
        if(!filters.isEmpty()) 
        {
            // Non-direct mode draws the watermark into its own output, copies that into the owned
            // framebuffer, gives the copy to publishFilter and returns the copy's texture id.
            // Direct mode draws the watermark pass with onDrawFrame and returns the input id.
            if(colorFilter != null)
            {
                textureId = watermarkFilter.onDrawToTexture(textureId);
                textureId = colorFilter.onDrawToTexture(textureId, framebufferIds[0], textureIds[0]);
                publishFilter.onDrawToTexture(textureId);
            } else
            {
                watermarkFilter.onDrawFrame(textureId);
            }
        }
        return textureId;
    }

    @Override
    public final void pushFrame(int textureId)
    {
        // Publishing state is checked on every frame, so frames that arrive while not publishing
        // stop here. publishFilter must exist, which holds only after a non-direct setup.
        if(TXRtmpApi.isPublishing())
            publishFilter.onDrawToTexture(textureId);
    }

    @Override
    public final void release()
    {
        super.release();
        if(publishFilter != null)
        {
            publishFilter.destroy();
            publishFilter = null;
        }
        if(framebufferIds != null)
        {
            GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
            framebufferIds = null;
        }
        if(textureIds != null)
        {
            GLES20.glDeleteTextures(1, textureIds, 0);
            textureIds = null;
        }
    }

    @Override
    public final void setSize(int newWidth, int newHeight)
    {
        // Calling with the same size does nothing. In direct mode only the stored width and height
        // change, because there is no copy pass to resize.
        if(width != newWidth || height != newHeight)
        {
            width = newWidth;
            height = newHeight;
            if(colorFilter != null)
            {
                // The old framebuffer and texture are deleted before createFrameBuffer replaces
                // both id arrays with a pair at the new size. If no framebuffer exists yet, none
                // is created here.
                if(framebufferIds != null)
                {
                    GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
                    GLES20.glDeleteTextures(1, textureIds, 0);
                    framebufferIds = null;
                    createFrameBuffer(width, height);
                }
                colorFilter.onOutputSizeChanged(width, height);
                watermarkFilter.onOutputSizeChanged(width, height);
                publishFilter.onOutputSizeChanged(width, height);
            }
        }
    }

    final void setStatusCallback(TXRtmpApi.DataAvailableListener listener)
    {
        // Requires setup to have stored a config. In direct mode there is no publish pass, so the
        // listener is not registered.
        if(!config.params.directRender && publishFilter != null)
            publishFilter.setDataListener(listener);
    }
}
