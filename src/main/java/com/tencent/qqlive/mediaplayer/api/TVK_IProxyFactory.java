package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * Makes the SDK's video views and media players.
 */
public interface TVK_IProxyFactory {
	IVideoViewBase createVideoView(Context context);

	/** A video view for use inside scrolling lists. */
	IVideoViewBase createVideoView_Scroll(Context context);

	TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView);
}
