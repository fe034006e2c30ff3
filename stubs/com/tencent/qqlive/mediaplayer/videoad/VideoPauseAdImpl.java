// Stand-in for the video SDK's pause ad. Not shipped: it shows no ad.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.view.ViewGroup;

public class VideoPauseAdImpl implements PauseAdControl {
	public VideoPauseAdImpl(Context context, ViewGroup view, Object extra) {
	}
}
