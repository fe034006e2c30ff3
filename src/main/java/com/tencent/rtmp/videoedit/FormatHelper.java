/*
 * Stores a MediaFormat passed to setFormat, alongside a playback speed that starts at 1.0.
 */
package com.tencent.rtmp.videoedit;

import android.annotation.TargetApi;
import android.media.MediaFormat;

@TargetApi(16)
public class FormatHelper
{
	private static final String TAG = FormatHelper.class.getSimpleName();

	private MediaFormat format;

	private float playbackSpeed = 1.0f;

	public final void setFormat(MediaFormat f)
	{
		this.format = f;
	}

}
