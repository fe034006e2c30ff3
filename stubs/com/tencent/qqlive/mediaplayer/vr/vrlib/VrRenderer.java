// Stand-in for the VR library's eye renderer (vrlib). Not shipped: it binds the video texture and
// sets an identity model-view-projection matrix (one plain view, no head tracking or eyes).
package com.tencent.qqlive.mediaplayer.vr.vrlib;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class VrRenderer {
	private final float[] mvpMatrix = new float[16];

	public VrRenderer() {
		Matrix.setIdentityM(mvpMatrix, 0);
	}

	public void prepare(int textureTarget, int texture) {
		GLES20.glBindTexture(textureTarget, texture);
	}

	public void applyMatrices(OesTextureHelper helper) {
		GLES20.glUniformMatrix4fv(helper.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);
	}
}
