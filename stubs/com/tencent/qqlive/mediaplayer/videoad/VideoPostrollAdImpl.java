// Stand-in for the video SDK's post-roll ad player (see NoAdPlayer): it plays no ad.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class VideoPostrollAdImpl extends NoAdPlayer implements PostrollAdControl {
	private PostrollAdControl.Listener callback;

	public VideoPostrollAdImpl(Context context, IVideoViewBase view, Object extra) {
	}

	@Override
	void onNoAd() {
		if (callback != null) {
			callback.onAdError(NO_AD);
		}
	}

	@Override
	public void setListener(Listener listener) {
		this.callback = listener;
	}

	@Override
	public void replay() {
	}

	@Override
	public void onComplete() {
	}
}
