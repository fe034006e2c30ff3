package com.tencent.qqlive.mediaplayer.vr.render;

/**
 * Events of the VR renderers.
 */
public class PlayerEvents {
	/** Told when the video texture exists, with its GL id (negative when it could not be made). */
	public interface OnPreparedListener {
		void onPrepared(int videoTextureId);
	}
}
