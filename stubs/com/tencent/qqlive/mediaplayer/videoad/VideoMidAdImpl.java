// Stand-in for the video SDK's mid-roll ad. Not shipped: it shows no ad.
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class VideoMidAdImpl implements MidAdControl {
	public VideoMidAdImpl(Context context, IVideoViewBase view, Object extra) {
	}
}
