// Stand-in for the video SDK's pre-roll ad player (see NoAdPlayer): it plays no ad.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.view.KeyEvent;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class VideoPreAdImpl extends NoAdPlayer implements PreAdControl {
	private PreAdControl.Callback callback;

	public VideoPreAdImpl(Context context, IVideoViewBase view, Object extra) {
	}

	@Override
	void onNoAd() {
		if (callback != null) {
			callback.onAdError(NO_AD);
		}
	}

	@Override
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void reopen(TVK_PlayerVideoInfo playerVideoInfo, String dataId, TVK_UserInfo paramUserInfo) {
		open(playerVideoInfo, dataId, paramUserInfo);
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	@Override
	public String getAdId() {
		return null;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}
}
