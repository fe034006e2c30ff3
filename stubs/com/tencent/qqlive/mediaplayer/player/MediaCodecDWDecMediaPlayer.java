// Stand-in for the self-developed player's hardware MediaCodec decoder that renders through the GL view (decoder types 4 and 5). Not shipped: prepare() reports the
// decoder unavailable (-1), so the player falls back to the next decoder in its list.
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class MediaCodecDWDecMediaPlayer extends SelfMediaPlayerBase {
	public MediaCodecDWDecMediaPlayer(Context context, int playerId, IVideoViewBase view, DecoderCallback callback, int videoWidth,
			int videoHeight, boolean glRender, long position) {
		super(context, playerId, callback, videoWidth, videoHeight, position);
		videoView = view;
	}

	@Override
	public int prepare() {
		return -1;
	}
}
