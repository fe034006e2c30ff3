// Stand-in for the self-developed player's hardware MediaCodec decoder that renders to the surface (decoder types 2 and 3). Not shipped: prepare() reports the
// decoder unavailable (-1), so the player falls back to the next decoder in its list.
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class SystemDecMediaPlayer extends SelfMediaPlayerBase {
	public SystemDecMediaPlayer(Context context, int playerId, IVideoViewBase view, DecoderCallback callback, int videoWidth,
			int videoHeight, int decoderType, long position) {
		super(context, playerId, callback, videoWidth, videoHeight, position);
		videoView = view;
	}

	@Override
	public int prepare() {
		return -1;
	}
}
