package com.tencent.qqlive.mediaplayer.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Finds an EGL config matching a spec, for GLSurfaceView or for the player's own EGL threads.
 */
public class EglConfigChooser {
	private final EglConfigSpec spec;
	private EGLConfig config;

	public EglConfigChooser(EglConfigSpec spec) {
		this.spec = spec;
	}

	/** Whether the display has a config of the spec. */
	public boolean hasConfig(EGL10 egl, EGLDisplay display) {
		int[] count = new int[1];
		return egl.eglChooseConfig(display, spec.getAttributes(), null, 0, count) && count[0] > 0;
	}

	/** Picks the first config of the spec; false when there is none. */
	public boolean chooseConfig(EGL10 egl, EGLDisplay display) {
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if (!egl.eglChooseConfig(display, spec.getAttributes(), configs, 1, count) || count[0] <= 0) {
			return false;
		}
		config = configs[0];
		return true;
	}

	public EGLConfig getConfig() {
		return config;
	}

	/** The same choice as GLSurfaceView's config chooser. */
	public GLSurfaceView.EGLConfigChooser forSurfaceView() {
		return new GLSurfaceView.EGLConfigChooser() {
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				EglConfigChooser.this.chooseConfig(egl, display);
				return config;
			}
		};
	}
}
