/*
 * Returns a TextureRenderView when a texture view is requested and the device runs Ice Cream
 * Sandwich or newer. Otherwise it returns a SurfaceRenderView carrying the audio, VR and OpenGL
 * flags.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.os.Build;

public class RenderViewFactory {
	
	public static RenderView createRenderView(Context context, boolean isUseTextureView, boolean isExtAudioTrack, boolean isVR, boolean isDecodeByOpenGL) {
		if (isUseTextureView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new TextureRenderView(context, isDecodeByOpenGL);
		}

		return new SurfaceRenderView(context, isExtAudioTrack, isVR, isDecodeByOpenGL);
	}
}
