/*
 * Shows decoded YUV frames through a GLRenderer in render-when-dirty mode. A producer thread calls
 * drawFrame or drawFrameBuffers, which takes one permit from a three-permit ReleaseHelper shared
 * with the renderer, hands over the planes with the current video size, zoom and rotation, and
 * requests a render, so the producer blocks once three permits are taken until one is released.
 * prepareRender, stopRender and the pause and resume callbacks release permits or swap in a fresh
 * semaphore so a blocked producer is freed, and renderState decides whether frames are accepted.
 */
package com.tencent.qqlive.mediaplayer.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class RenderSurfaceView extends GLSurfaceView {

	// 帧渲染锁，用于调节帧渲染速度
	private ReleaseHelper frameSemaphore = null;
	/**
	 * Stays true in this class; it is checked by both draw methods and passed to the renderer.
	 */
	private boolean renderEnabled = true;

	private int xyaxis = 0;
	private GLRenderer renderer;
	/**
	 * Passed to the renderer with every frame; 0 after initRenderer or setRotation until
	 * setVideoSize sets it.
	 */
	private int videoWidth;
	private int videoHeight;
	private float zoomX;
	private float zoomY;
	private int rotation = 0;

	/**
	 * Once true, frames arriving while the renderer is not started are dropped without taking a
	 * permit, and only a render is requested.
	 */
	private boolean frameDrawn = false;
	private boolean paused = false;

	private final int RENDER_STATE_INIT = 1;
	private final int RENDER_STATE_PREPARE = 2;
	private final int RENDER_STATE_STOP = 3;
	/**
	 * Only STOP blocks frames; INIT and PREPARE both accept them.
	 */
	private int renderState = RENDER_STATE_INIT;

	public void setSurfaceSize(int width, int height) {
	}

	public void setVideoSize(int width, int height, float scale) {

		//video size

		videoWidth = width;
		videoHeight = height;

		// Scales below 1 are clamped: 0.5 gives zoom 1, while 1.5 gives zoom 1.5 on both axes.
		if (scale < 1.f) {
			zoomX = 1.f;
			zoomY = 1.f;
		} else {
			zoomX = scale;
			zoomY = scale;
		}

		rotation = 0;
	}

	/**
	 * Scale mode of the picture, as the surface views' setScaleType takes it; the view is laid out
	 * again with it.
	 */
	public void setXYaxis(int xyaxis) {
		this.xyaxis = xyaxis;
		requestLayout();
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
		zoomX = 1.0f;
		videoWidth = 0;
		videoHeight = 0;
	}

	@Override
	public void onPause() {
		Logger.d("TCGLSurfaceView.java", 0, 40, "MediaPlayerMgr", "OpenGL, onPause");
		super.onPause();
		paused = true;
		if (renderer != null) {
			renderer.release();
		}
		// Frees one permit so that a producer blocked in acquire can go on while rendering is
		// paused.
		frameSemaphore.release();
	}

	@Override
	public void onResume() {
		Logger.d("TCGLSurfaceView.java", 0, 40, "MediaPlayerMgr", "OpenGL, onResume");

        paused = false;
        // Always non-null after construction. The old semaphore gets one permit to free a blocked
        // producer, and the renderer then uses a fresh one with 3 permits.
        if( frameSemaphore != null ) {
            frameSemaphore.release();
            frameSemaphore = new ReleaseHelper(3);
            renderer.setFrameSemaphore(frameSemaphore);
        }

		super.onResume();
	}

    public RenderSurfaceView(Context context, boolean zOrderOnTop, boolean zOrderMediaOverlay) {
        super(context);
        setEGLContextClientVersion(2);

        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Tries the FASTEST spec, then BEST; if neither matches, GLSurfaceView's default chooser
        // stays.
        EglConfigChooser eglConfigChooser = new EglConfigChooser(new EglConfigSpec("FASTEST"));
		if (!eglConfigChooser.hasConfig(egl10, display)) {
			Logger.d("TCGLSurfaceView.java", 0, 10, "MediaPlayerMgr", "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser");
			eglConfigChooser = new EglConfigChooser(new EglConfigSpec("BEST"));
			if (!eglConfigChooser.hasConfig(egl10, display)) {
				Logger.d("TCGLSurfaceView.java", 0, 10, "MediaPlayerMgr", "setEGLConfigChooser, unable to find best EGL config, need not set chooser");
			} else {
				setEGLConfigChooser(eglConfigChooser.forSurfaceView());
			}
		} else {
			setEGLConfigChooser(eglConfigChooser.forSurfaceView());
		}
		// Creates the semaphore and the renderer, so both are non-null from here on.
		initRenderer();
		if (zOrderOnTop) {
			setZOrderOnTop(zOrderOnTop);
		}
		if (zOrderMediaOverlay) {
			setZOrderMediaOverlay(zOrderMediaOverlay);
		}

		if(!DecoderSelector.isHwDecodeRequested) {
			getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
    }

	public void drawFrame(byte[] y, byte[] u, byte[] v, int width, int height,
			int ystride, int ustride, float orientation,
			boolean mirror, int orientation2, int frameType) {
		if (renderEnabled && RENDER_STATE_STOP != renderState) {
			if (frameDrawn && !renderer.isStarted()) {
				Logger.d("TCGLSurfaceView.java", 0, 10, "MediaPlayerMgr", "DrawFrame, thread not start");
				requestRender();
			} else {
				// May block the decoder thread until a permit is free.
				frameSemaphore.acquire();

				renderer.setFrameData( y, u, v, width, height, ystride,
						ustride, orientation, mirror,
						videoWidth, videoHeight, zoomX, zoomY, rotation,
						orientation2, frameType);

				requestRender();
				if (!frameDrawn) {
					frameDrawn = true;
				}
			}
		}
	}
	
	public void drawFrameBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height,
			int ystride, int ustride, int vstride, float orientation,
			boolean mirror, int orientation2, int frameType) {
		if (renderEnabled && RENDER_STATE_STOP != renderState) {
			// Same flow as drawFrame, with ByteBuffer planes and a separate V stride.
			if (frameDrawn && !renderer.isStarted()) {
				Logger.d("TCGLSurfaceView.java", 0, 10, "MediaPlayerMgr", "DrawFrame, thread not start");
				requestRender();
			} else {
				frameSemaphore.acquire();

				renderer.setFrameBuffers(y, u, v, width, height, ystride,
						ustride, vstride, orientation, mirror,
						videoWidth, videoHeight, zoomX, zoomY, rotation,
						orientation2, frameType);

				requestRender();
				if (!frameDrawn) {
					frameDrawn = true;
				}
			}
		}
	}

	public void prepareRender() {
		if (renderState == RENDER_STATE_PREPARE) {
			return;
		}
		Logger.d("TCGLSurfaceView.java", 0, 40, "MediaPlayerMgr", "OpenGL, prepareRender");
		renderState = RENDER_STATE_PREPARE;
		// Set so that frames are dropped until the renderer has started, instead of blocking on a
		// permit.
		frameDrawn = true;
		initRenderer();

		if (paused) {
			// super.onResume is only called on the main thread; otherwise the view stays paused
			// until onResume.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Logger.d("TCGLSurfaceView.java", 0, 10, "MediaPlayerMgr", "OpenGL, render thread is pause, so resume it");
				super.onResume();
				paused = false;
			} else {
				Logger.d("TCGLSurfaceView.java", 0, 10, "MediaPlayerMgr", "OpenGL, render thread is pause, but not main thread");
			}
		}
	}

	public void stopRender() {
		Logger.d("TCGLSurfaceView.java", 0, 40, "MediaPlayerMgr", "OpenGL, stopRender");
		renderState = RENDER_STATE_STOP;

		frameDrawn = false;

		// Two releases free up to two producers blocked in acquire; later frames are ignored until
		// prepareRender.
		frameSemaphore.release();
		frameSemaphore.release();
		renderer.stop();
		renderer.release();
	}

	/**
	 * Resets the video geometry. The first call makes the semaphore with 3 permits, and each later
	 * call frees a waiting producer and starts a fresh semaphore with 3 permits. The renderer is made only once, because GLSurfaceView accepts
	 * setRenderer a single time.
	 */
	private void initRenderer() {
		videoWidth = 0;
		videoHeight = 0;
		zoomX = 1.0f;
		zoomY = 1.0f;
		rotation = 0;

		if (frameSemaphore == null) {
			// 创建帧渲染锁
			frameSemaphore = new ReleaseHelper(3);
		} else {
			frameSemaphore.release();
			frameSemaphore = new ReleaseHelper(3);
			// renderer is non-null here because the first call creates both it and the semaphore.
			renderer.setFrameSemaphore(frameSemaphore);
		}

		if (null == renderer) {
			renderer = new GLRenderer(renderEnabled);
			renderer.setFrameSemaphore(frameSemaphore);
			setRenderer(renderer);
			// Drawing happens only on requestRender, which each draw call issues.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}
}
