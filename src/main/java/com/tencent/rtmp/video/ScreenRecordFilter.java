/*
 * Turns screen-capture frames into the encoder's output in three passes: an external-texture copy
 * into an offscreen target, a watermark pass into a second offscreen target, and a final draw at
 * the configured size. There are two capture slots, portrait (0) and landscape (1). Only the slot
 * for the current orientation is built at a time; with auto-rotate on, drawChain rebuilds it
 * through switchOrientation whenever the screen rotation flips. FrameAvailableListener sets the
 * ready flags that let drawChain use a slot. setup has to succeed before drawChain, since both
 * read params.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;

public class ScreenRecordFilter extends FilterChain {
    private static final String TAG = ScreenRecordFilter.class.getSimpleName();
    /**
     * Set by setup; setupSurfaces and drawChain read its videoConfig.
     */
    ScreenRecordConfig params;
    /**
     * Runs parallel to surfaces and surfaceTextures. Entries return to 0 when destroy deletes both
     * textures.
     */
    private int[] externalTextureIds = new int[2];
    private Surface[] surfaces = new Surface[2];
    SurfaceTexture[] surfaceTextures = new SurfaceTexture[2];
    /**
     * True when the configured size is taller than it is wide, e.g. 720x1280. A square size counts
     * as landscape.
     */
    private boolean initialPortrait = false;
    /**
     * Set by FrameAvailableListener on each slot's first frame and cleared by destroy. drawChain
     * draws nothing from a slot until its flag is set.
     */
    boolean firstTextureReady = false;
    boolean secondTextureReady = false;
    /**
     * The orientation the live capture surface was built for; switchOrientation rebuilds only when
     * the requested one differs.
     */
    private boolean currentOrientation = false;
    /**
     * Target of the watermark pass, created by createFramebuffer and freed by releaseBuffers.
     */
    private int[] framebuffers = null;
    private int[] framebufferTextures = null;
    private int lastWidth = 0;
    private int lastHeight = 0;

    @TargetApi(15)
    @Override
    public final boolean setup(FilterChain.Filter config) {
        boolean res = false;
        if ((config != null) && (config instanceof ScreenRecordConfig)) {
            this.params = ((ScreenRecordConfig) config);
            this.initialPortrait = (this.params.videoConfig.width < this.params.videoConfig.height);
            res = this.setupSurfaces(this.initialPortrait);
        }
        return res;
    }
    
    @Override
    public final void destroy() {
        super.destroy();
        this.releaseBuffers();
        this.firstTextureReady = false;
        this.secondTextureReady = false;
        // Both slots are removed from ScreenCaptureManager before their Surfaces are released. A
        // slot that was never built is passed as null.
        ScreenCaptureManager.getInstance().removeSurface(this.surfaces[0]);
        ScreenCaptureManager.getInstance().removeSurface(this.surfaces[1]);
        if (this.surfaces[0] != null) {
            this.surfaces[0].release();
        }
        if (this.surfaces[1] != null) {
            this.surfaces[1].release();
        }
        this.surfaces[0] = null;
        this.surfaces[1] = null;
        if (this.surfaceTextures[0] != null) {
            this.surfaceTextures[0].release();
        }
        if (this.surfaceTextures[1] != null) {
            this.surfaceTextures[1].release();
        }
        this.surfaceTextures[0] = null;
        this.surfaceTextures[1] = null;
        // glDeleteTextures ignores the name 0, so an unbuilt slot needs no check here.
        GLES20.glDeleteTextures(2, this.externalTextureIds, 0);
        this.externalTextureIds[0] = 0;
        this.externalTextureIds[1] = 0;
        // Rendering stays off until a new surface delivers its first frame, when
        // FrameAvailableListener turns it back on.
        if ((this.params != null) && (this.params.filterRef != null)) {
            final GLRenderer renderer = this.params.filterRef.get();
            if (renderer != null) {
                renderer.setRenderingEnabled(false);
            }
        }
    }

    /**
     * Builds the capture surface for one orientation, then the three filters. The output size is
     * the config size, swapped when the orientation differs from the initial one. For example,
     * with a 720x1280 config, setupSurfaces(false) gives width 1280, height 720, slot 1 and a
     * 1280x720 buffer. Any failing step calls destroy and returns false.
     */
    private boolean setupSurfaces(boolean portrait) {
        int bufferHeight = 1280;
        this.currentOrientation = portrait;
        int width;
        if (portrait == this.initialPortrait) {
            width = this.params.videoConfig.width;
        } else {
            width = this.params.videoConfig.height;
        }
        int height;
        if (portrait == this.initialPortrait) {
            height = this.params.videoConfig.height;
        } else {
            height = this.params.videoConfig.width;
        }
        // slot 0 holds the portrait surface, slot 1 the landscape one
        int index = portrait ? 0 : 1;
        int bufferWidth = portrait ? 720 : 1280;
        if (!portrait) {
            bufferHeight = 720;
        }

        // The returned name becomes the texture the SurfaceTexture writes into and the texture
        // drawChain samples from this slot.
        this.externalTextureIds[index] = a.a.a.a.a.m.a();
        this.surfaceTextures[index] = new SurfaceTexture(this.externalTextureIds[index]);
        this.surfaceTextures[index].setDefaultBufferSize(bufferWidth, bufferHeight);
        this.surfaceTextures[index].setOnFrameAvailableListener(new FrameAvailableListener(this));
        this.surfaces[index] = new Surface(this.surfaceTextures[index]);
        // If ScreenCaptureManager rejects the surface, everything built so far is torn down.
        if (!ScreenCaptureManager.getInstance().addSurface(this.surfaces[index], bufferWidth, bufferHeight)) {
            destroy();
            return false;
        }

        ExternalOesFilter oesFilter = new ExternalOesFilter();
        oesFilter.setHasFrameBuffer(false);
        boolean oesReady = oesFilter.init();
        oesFilter.onOutputSizeChanged(width, height);
        // The order of filters in the list is the draw order that drawChain indexes: 0 external
        // copy, 1 watermark, 2 final pass.
        addFilter(oesFilter);
        if (!oesReady) {
          destroy();
          return false;
        }
        WatermarkFilter watermarkFilter = new WatermarkFilter();
        watermarkFilter.setHasFrameBuffer(false);
        boolean watermarkReady = watermarkFilter.init();
        watermarkFilter.onInputSizeChanged(width, height);
        watermarkFilter.onOutputSizeChanged(width, height);
        if (this.params.videoConfig.watermark != null) {
          float scale = CameraManager.getWatermarkScale(this.params.videoConfig.videoResolution, this.params.videoConfig.configResolution);
          // Offsets are relative to the output size and then scaled. The cast comes first, so the
          // division is in floating point, e.g. watermarkX 36, width 720 and scale 1 give 0.05.
          float xOffset = (float) this.params.videoConfig.watermarkX / width * scale;
          float yOffset = (float) this.params.videoConfig.watermarkY / height * scale;
          TXLog.i(TAG, "scale=" + scale + ",xOff=" + xOffset + ",yOff=" + yOffset);
          watermarkFilter.updateWatermark(this.params.videoConfig.watermark, xOffset, yOffset, scale);
          watermarkFilter.setEnabled(true);
        } else {
          // Even without a watermark the filter is still added, so the three-entry layout that
          // drawChain indexes stays the same.
          watermarkFilter.setEnabled(false);
        }
        watermarkFilter.onDisplaySizeChanged(width, height);
        addFilter(watermarkFilter);
        if (!watermarkReady) {
          destroy();
          return false;
        }
        // This is the final pass; drawChain sets its texture coordinates and the output viewport
        // on every frame.
        a.a.a.a.a.a_2 textureCopyFilter = new a.a.a.a.a.a_2();
        boolean copyReady = textureCopyFilter.init();
        addFilter(textureCopyFilter);
        if (!copyReady) {
          destroy();
          return false;
        }
        return true;
    }

    private void switchOrientation(boolean portrait) {
        // Only a real change rebuilds anything. Capture is paused around the rebuild. destroy
        // drops both slots and both ready flags, so afterwards only the new orientation's slot
        // exists and drawChain waits for its first frame. On failure, capture is reported stopped
        // and event -1312 is posted, yet capture is still resumed.
        if (this.currentOrientation != portrait) {
            ScreenCaptureManager.getInstance().setCapturePaused(true, this);
            destroy();
            if (!setupSurfaces(portrait)) {
                TXRtmpApi.setVideoCaptureState(false);
                Bundle bundle = new Bundle();
                bundle.putString("EVT_DESCRIPTION", "录屏动态切横竖屏失败。");
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1312, bundle);
            }
            ScreenCaptureManager.getInstance().setCapturePaused(false, this);
        }
    }

    @Override
    public final void setSize(int width, int height) {
        // Rebuilds both offscreen targets only when the size differs from the stored one, and
        // stores the new size afterwards.
        if ((this.width != width) || (this.height != height)) {
            initFramebuffer(width, height);
            createFramebuffer(width, height);
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public final int drawChain(int texture) {
        // Returns 0 when there are no filters or the needed slot has no frame yet. Otherwise it
        // returns the output texture of the watermark pass.
        int result = 0;
        if (!this.filters.isEmpty()) {
            int width = this.params.videoConfig.width;
            int height = this.params.videoConfig.height;
            int index;
            int rotation;
            // Without auto-rotate, the slot and the rotation follow the initial orientation. The
            // orientation test before the final pass then always takes the same-orientation
            // branch.
            if (!this.initialPortrait) {
                rotation = 90;
                index = 1;
            } else {
                index = 0;
                rotation = 0;
            }
            // follow the screen rotation and pick the matching capture surface
            if (this.params.videoConfig.screenCaptureAutoRotate) {
                rotation = ScreenCaptureManager.getInstance().getRotation();
                // A rotation of 0 or 180 means portrait. For example, a portrait config at
                // rotation 90 picks slot 1 and a swapped size, matching what setupSurfaces(false)
                // built.
                if ((rotation % 180) == 0) {
                    switchOrientation(true);
                    if (!this.firstTextureReady) {
                        return result;
                    }
                    width = this.initialPortrait ? this.params.videoConfig.width : this.params.videoConfig.height;
                    if (this.initialPortrait) {
                        height = this.params.videoConfig.height;
                    } else {
                        height = this.params.videoConfig.width;
                    }
                    index = 0;
                } else {
                    switchOrientation(false);
                    if (!this.secondTextureReady) {
                        return result;
                    }
                    width = this.initialPortrait ? this.params.videoConfig.height : this.params.videoConfig.width;
                    if (this.initialPortrait) {
                        height = this.params.videoConfig.width;
                    } else {
                        height = this.params.videoConfig.height;
                    }
                    index = 1;
                }
            }
            int sourceTexture = this.externalTextureIds[index];
            if (this.surfaceTextures[index] != null) {
                // Latches the newest captured frame into the external texture; this must run on
                // the thread that holds this GL context.
                this.surfaceTextures[index].updateTexImage();
            }

            GLES20.glViewport(0, 0, width, height);
            // Prepares both offscreen targets at the current-orientation size before the passes
            // write into them.
            initFramebuffer(width, height);
            createFramebuffer(width, height);
            // The first pass copies the external texture into the inherited target. The second
            // draws the watermark into this class's own target, whose texture becomes the result.
            int oesOutput = (this.filters.get(0)).onDrawToTexture(sourceTexture, this.framebufferIds[0], this.textureIds[0]);
            result = (this.filters.get(1)).onDrawToTexture(oesOutput, this.framebuffers[0], this.framebufferTextures[0]);
            a.a.a.a.a.a_2 outputFilter = this.filters.get(2);
            // The coordinate table depends on whether the current orientation differs from the
            // initial one. For example, a portrait config at rotation 90 takes the first branch.
            if (this.initialPortrait != ((rotation % 180) == 0)) {
                outputFilter.setAttribPointer(a.a.a.a.a.a.a_2.e, a.a.a.a.a.a.a_2.a(a.a.a.a.a.n.b, false, true));
            } else {
                outputFilter.setAttribPointer(a.a.a.a.a.a.a_2.e, a.a.a.a.a.a.a_2.a(a.a.a.a.a.n.a, false, true));
            }
            // The final draw fills the configured output size, while the two passes above used the
            // current-orientation size.
            GLES20.glViewport(0, 0, this.params.videoConfig.width, this.params.videoConfig.height);
            outputFilter.onDrawFrame(result);
        }
        return result;
    }

    /**
     * Deletes this class's own target pair and sets the remembered size back to 0.
     */
    private void releaseBuffers() {
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);
            this.framebuffers = null;
        }
        if (this.framebufferTextures != null) {
            GLES20.glDeleteTextures(1, this.framebufferTextures, 0);
            this.framebufferTextures = null;
        }
        this.lastWidth = 0;
        this.lastHeight = 0;
    }

    /**
     * Drops any previous pair, then allocates an RGBA texture with no initial data, linear
     * filtering and edge clamping. It attaches that texture as colour attachment 0 of a new frame
     * buffer and finally unbinds both.
     */
    private void createFramebuffer(int width, int height) {
        if ((width != this.lastWidth) || (height != this.lastHeight)) {
            this.lastWidth = width;
            this.lastHeight = height;
            releaseBuffers();
            this.framebuffers = new int[1];
            this.framebufferTextures = new int[1];
            GLES20.glGenFramebuffers(1, this.framebuffers, 0);
            GLES20.glGenTextures(1, this.framebufferTextures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.framebufferTextures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.framebufferTextures[0], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * The config passed to setup: the capture settings plus a weak link to the renderer, whose
     * rendering FrameAvailableListener and destroy switch on and off.
     */
    public static final class ScreenRecordConfig extends Filter {
        CameraManager.VideoConfig videoConfig = null;
        WeakReference<GLRenderer> filterRef = null;
    }
}
