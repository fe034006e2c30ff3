/*
 * Renders video through a SurfaceTexture built on the GlRenderer's texture. init creates the
 * texture once and registers this object for frame callbacks. Each available frame notifies a
 * weakly held CompletionListener, and drawFrame then latches the newest image and hands it to the
 * renderer. release detaches the callback and frees the texture, after which init can create a new
 * one. setRenderParam is ignored here.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;

/**
 * 包含纹理的渲染管理类
 */
public class SurfaceTextureRenderer implements SurfaceTexture.OnFrameAvailableListener, VideoRender.RenderImpl {

    public static String TAG = SurfaceTextureRenderer.class.getSimpleName();

    private SurfaceTexture surfaceTexture;
    private GlRenderer renderer;
    /**
     * Held weakly so this renderer does not keep the listener alive; a cleared reference just
     * skips the notification.
     */
    WeakReference<TXRtmpApi.CompletionListener> listenerRef;


    public SurfaceTextureRenderer(TXRtmpApi.CompletionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.renderer = new GlRenderer();
    }


    @Override
    public final void setRenderParam(String key) {
        // do nothing
    }


    @Override
    public final SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }


    @Override
    public final boolean init() {
        // Returns false when a texture already exists or creation throws, so a second init call
        // never replaces the first texture.
        boolean isSuccess = false;
        try {
            if (this.surfaceTexture == null) {
                // 初始化渲染器
                this.renderer.init();
                // 构造SurfaceTexture
                this.surfaceTexture = new SurfaceTexture(renderer.textureId());
                // 注册帧回调，回调中有 onComplete 事件需要外部函数
                this.surfaceTexture.setOnFrameAvailableListener(this);
                Log.w(TAG, "vrender: init surfacetexture:" + surfaceTexture);
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }


    @Override
    public final void release() {
        try {
            Log.w(TAG, "vrender: uninit @surfacetexture=" + surfaceTexture);
            if (this.surfaceTexture != null) {
                // The callback is detached before release so no further onComplete calls come from
                // this texture.
                this.surfaceTexture.setOnFrameAvailableListener(null);
                this.surfaceTexture.release();
                this.surfaceTexture = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void drawFrame() {
        // Valid only after init created the texture; before that surfaceTexture is null.
        // The newest frame is latched here before drawing.
        this.surfaceTexture.updateTexImage();
        renderer.draw(surfaceTexture);
    }


    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Exceptions from the listener are caught and printed so they do not escape this frame
        // callback.
        try {
            TXRtmpApi.CompletionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void setHwDecode(boolean isHw) {
        // The decode mode flag is ignored; any call resets the renderer.
        if (this.renderer != null) {
            this.renderer.reset();
        }
    }


    @Override
    public final void setVideoSize(int width, int height) {
        if (this.renderer != null) {
            this.renderer.setSize(width, height);
        }
    }


}
