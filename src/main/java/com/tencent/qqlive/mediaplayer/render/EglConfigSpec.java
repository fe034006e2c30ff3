package com.tencent.qqlive.mediaplayer.render;

import javax.microedition.khronos.egl.EGL10;

/**
 * The EGL config attributes of a named quality: "FASTEST" RGB565 without depth, "BEST" RGBA8888
 * with a 16-bit depth; both for OpenGL ES 2.
 */
public class EglConfigSpec {
	private static final int EGL_OPENGL_ES2_BIT = 4;
	private final int[] attributes;

	public EglConfigSpec(String name) {
		if ("BEST".equals(name)) {
			attributes = new int[] {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE};
		} else {
			attributes = new int[] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
					EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
		}
	}

	public int[] getAttributes() {
		return attributes;
	}
}
