// Stand-in for the player's YUV OpenGL renderer (TCGLRender). Not shipped: it takes the frames
// and hands the frame/render permits back as the real one does after drawing, but draws only a
// black clear, so the GL views and their feeders run without the shader code.
package com.tencent.qqlive.mediaplayer.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	private final boolean renderEnabled;
	private volatile boolean started = true;
	private volatile boolean frameSet = false;
	private ReleaseHelper frameSemaphore;
	private ReleaseHelper renderSemaphore;

	public GLRenderer(boolean renderEnabled) {
		this.renderEnabled = renderEnabled;
	}

	public void setFrameSemaphore(ReleaseHelper semaphore) {
		this.frameSemaphore = semaphore;
	}

	public void setRenderSemaphore(ReleaseHelper semaphore) {
		this.renderSemaphore = semaphore;
	}

	public boolean isStarted() {
		return started;
	}

	public void setFrame(byte[] y, byte[] u, byte[] v, int yStride, int uvStride, int width, int height, float ratio,
			boolean flipped, int mode, int flags, float brightness, float contrast, int filter, int sampleA,
			int sampleB) {
		frameSet = true;
	}

	public void setFrameData(byte[] y, byte[] u, byte[] v, int width, int height, int yStride, int uvStride,
			float ratio, boolean flipped, int mode, int flags, float brightness, float contrast, int filter,
			int sampleA, int sampleB) {
		frameSet = true;
	}

	public void setFrameBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int a, int b, int c, int d, int e,
			float ratio, boolean flipped, int mode, int flags, float brightness, float contrast, int filter,
			int sampleA, int sampleB) {
		frameSet = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (renderEnabled) {
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
		if (frameSet) {
			frameSet = false;
			if (frameSemaphore != null) {
				frameSemaphore.release();
			}
			if (renderSemaphore != null) {
				renderSemaphore.release();
			}
		}
	}

	public void stop() {
		started = false;
	}

	public void release() {
		frameSet = false;
	}

	public void destroy() {
		started = false;
	}
}
