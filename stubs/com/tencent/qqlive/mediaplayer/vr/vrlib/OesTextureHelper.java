// Stand-in for the VR library's OES texture shader program (vrlib). Not shipped: it builds a
// plain pass-through program for an external (OES) texture with a model-view-projection matrix.
package com.tencent.qqlive.mediaplayer.vr.vrlib;

import android.content.Context;
import android.opengl.GLES20;

public class OesTextureHelper {
	private static final String VERTEX = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\n"
			+ "attribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n"
			+ "  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = aTextureCoord;\n}\n";
	private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\n"
			+ "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

	private final int textureUnit;
	private int program;
	private int positionHandle = -1;
	private int textureCoordinateHandle = -1;
	private int mvpMatrixHandle = -1;

	/** @param textureUnit the texture unit the OES texture is bound to */
	public OesTextureHelper(int textureUnit) {
		this.textureUnit = textureUnit;
	}

	public void init(Context context) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(program);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		textureCoordinateHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
		mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	public void use() {
		GLES20.glUseProgram(program);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), textureUnit);
	}

	public int getPositionHandle() {
		return positionHandle;
	}

	public int getTextureCoordinateHandle() {
		return textureCoordinateHandle;
	}

	public int getMvpMatrixHandle() {
		return mvpMatrixHandle;
	}
}
