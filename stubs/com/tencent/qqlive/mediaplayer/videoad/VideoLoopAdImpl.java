// Stand-in for the video SDK's looping ad shown over a live stream. Not shipped: it shows no ad.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class VideoLoopAdImpl implements LoopAdControl {
	public VideoLoopAdImpl(Context context, IVideoViewBase view, Object extra) {
	}
}
