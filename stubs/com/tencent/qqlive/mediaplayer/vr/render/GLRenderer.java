// Stand-in for the VR player's GL renderer (sphere projection of YUV frames or of an external
// video texture, with head tracking). Not shipped: YUV input goes to the project's YuvRenderer
// (sphere of the frames); texture input only makes the OES texture, tells the listener and
// latches its frames, drawing nothing of it.
package com.tencent.qqlive.mediaplayer.vr.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.vr.state.RenderConfig;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer extends YuvRenderer {
	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;
	private final PlayerEvents.OnPreparedListener listener;
	private SurfaceTexture surfaceTexture;
	private int inputType = 0;
	private float yaw;
	private float pitch;
	private float roll;

	public GLRenderer(PlayerEvents.OnPreparedListener listener, RenderConfig config) {
		super(config);
		this.listener = listener;
	}

	/** 0: YUV frames given by update*; 1: frames of the SurfaceTexture. */
	public void setInputType(int type) {
		this.inputType = type;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, textures[0]);
		if (listener != null) {
			listener.onPrepared(textures[0]);
		}
	}

	public void setSurfaceTexture(SurfaceTexture texture) {
		this.surfaceTexture = texture;
	}

	/** Latches the newest frame of the SurfaceTexture. */
	public void updateFrame() {
		if (inputType == 1 && surfaceTexture != null) {
			surfaceTexture.updateTexImage();
		}
	}

	public void setRotation(float yaw, float pitch, float roll) {
		this.yaw = yaw;
		this.pitch = pitch;
		this.roll = roll;
	}

	public void updateYuvData(byte[] y, byte[] u, byte[] v, int uvStride, int uvHeight, int yStride, int height) {
		copyPlanes(y, u, v, yStride, height, yStride, height);
	}

	public void updatePackedBuffer(ByteBuffer buf, int format, int yStride, int uvStride, int width, int height) {
		try {
			copyFrame(buf, format, width, height, yStride, height);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
	}

	public void updateYuvBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int yStride, int uvStride,
			int width, int height) {
		try {
			copyPlanarBuffers(y, u, v, format, width, height, yStride, height);
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
		}
	}
}
