/*
 * Chooses the capture implementation: the native-player singleton when the self player is
 * available and bit 1 of captureMode is set, otherwise the system singleton on Android 4.0 or
 * later, and null below that, which callers must check.
 */
package com.tencent.qqlive.mediaplayer.capture;

import android.content.Context;
import android.os.Build;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

/**
 * 截图Factory，自有播放器可用且配置允许时优先采用播放器进行截图
 */
public class ImageCaptureFactory {
	public static ImageCapture createCapture(Context ctx) {
		if (DecoderSelector.isSelfPlayerAvailable(ctx) && (MediaPlayerConfig.PlayerConfig.captureMode & 1) > 0) {
			return NativeImageCapture.getInstance(ctx);
		}
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? SysImageCapture.getInstance(ctx) : null;
	}
}
