package com.tencent.qqlive.mediaplayer.vr.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.tencent.qqlive.mediaplayer.vr.state.RenderConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the VR renderers: keeps the surface size and the render config, clears each frame,
 * and holds the head rotation the sensors last measured (shared by all renderers).
 */
public abstract class GlRenderer implements GLSurfaceView.Renderer {
	/** Azimuth (rad) the viewer faced when the sensors started, the view's zero. */
	public static volatile float initialAzimuth = 0f;
	private static final float[] sensorMatrix = new float[16];

	protected final RenderConfig renderConfig;
	protected int surfaceWidth;
	protected int surfaceHeight;

	public GlRenderer(RenderConfig config) {
		this.renderConfig = config;
		android.opengl.Matrix.setIdentityM(sensorMatrix, 0);
	}

	/** Takes the rotation matrix (4x4) from the sensors. */
	public static void updateSensorMatrix(float[] matrix) {
		synchronized (sensorMatrix) {
			System.arraycopy(matrix, 0, sensorMatrix, 0, 16);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	public void release() {
	}
}
