/*
 * Renders video without its own SurfaceTexture. Frames are signalled through a TXRtmpApi render
 * notification registered under a string key, and each notification triggers the weakly held
 * CompletionListener. drawFrame delegates to a TextureHelper. init re-registers under the key
 * stored by setRenderParam. release resets the helper, frees its shared state and registers null
 * under that key.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;

/**
 * 无纹理的渲染管理类
 */
public class TextureRenderer implements TXRtmpApi.RenderNotifyListener, VideoRender.RenderImpl {

    public static String TAG = TextureRenderer.class.getSimpleName();

    private TextureHelper textureHelper;
    private String renderKey;
    WeakReference<TXRtmpApi.CompletionListener> listenerRef;

    public TextureRenderer(TXRtmpApi.CompletionListener listener) {
        this.textureHelper = new TextureHelper();
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void setRenderParam(String key) {
        // The key is kept so init can re-register and release can unregister under the
        // same key.
        this.renderKey = key;
        if (this.textureHelper != null) {
            this.textureHelper.setRenderParam(key);
        }
        TXRtmpApi.addRenderNotify(key, this);
    }

    @Override
    public final SurfaceTexture getSurfaceTexture() {
        // No SurfaceTexture exists in this mode, so callers always get null.
        return null;
    }

    @Override
    public final void onRender(int texture, int width, int height) {
        // The texture id and size are unused; the call only signals completion, with listener
        // exceptions caught.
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
    public final void drawFrame() {
        try {
            if (this.textureHelper != null) {
                this.textureHelper.drawFrame();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean init() {
        boolean isSuccess = false;
        // After release the helper is null, so init on a released instance returns false and
        // registers nothing.
        if (this.textureHelper != null) {
            Log.w(TAG, "vrender: init ");
            this.textureHelper.init();
            TXRtmpApi.addRenderNotify(this.renderKey, this);
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public final void release() {
        Log.w(TAG, "vrender: uninit");
        if (this.textureHelper != null) {
            this.textureHelper.reset();
            // Shared helper state is freed and the helper dropped, so drawFrame, setVideoSize and
            // init become no-ops afterward.
            TextureHelper.releaseShared();
            this.textureHelper = null;
        }
        // Registers null under the stored key in place of this listener, even when the helper was
        // already gone.
        TXRtmpApi.addRenderNotify(this.renderKey, null);
    }

    @Override
    public final void setHwDecode(boolean isHw) {
        // Only a switch to hardware decoding resets the helper; software mode leaves it as is.
        if (isHw && this.textureHelper != null) {
            this.textureHelper.reset();
        }
    }

    @Override
    public final void setVideoSize(int width, int height) {
        if (this.textureHelper != null) {
            this.textureHelper.setSize(width, height);
        }
    }


}
