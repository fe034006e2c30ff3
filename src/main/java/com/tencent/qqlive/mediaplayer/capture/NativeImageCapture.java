/*
 * Captures video frames through the native player wrapper, or hands TextureView captures to
 * ViewImageCapture when bit 2 of captureMode allows it. capture() gets a capture id from the
 * wrapper, remembers it and starts the capture; results reach the caller's callback through the
 * wrapper. stopCapture() stops only the most recently remembered id, so the one shared instance
 * tracks one capture at a time.
 */
package com.tencent.qqlive.mediaplayer.capture;

import android.content.Context;
import android.os.Build;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * 播放器的截图实现类
 */
public class NativeImageCapture implements ImageCapture {

	/**
	 * 播放器native截图编号
	 */
	private int captureId;
	/**
	 * Shared singleton; the context of the first call decides the wrapper and the application
	 * context.
	 */
	private static NativeImageCapture instance = null;
	/**
	 * May stay null if the wrapper lookup fails; capture() retries the lookup and stopCapture()
	 * then returns -1.
	 */
	private PlayerNativeWrapper playerWrapper = null;
	private Context appContext = null;

	private NativeImageCapture(Context ctx) {
		appContext = ctx.getApplicationContext();
		playerWrapper = PlayerNativeWrapper.GetPlayerInstance(ctx);
		captureId = -1;
	}

	public static NativeImageCapture getInstance(Context ctx) {
		if (instance == null) {
			synchronized (NativeImageCapture.class) {
				if (instance == null)
					instance = new NativeImageCapture(ctx);
			}
		}

		return instance;
	}
	
	@Override
	public int capture(CaptureCallback callback, View view,	String dataSource, int msec, long sec, int w, int h, int precision) {
	    // Takes the native path unless the view is a TextureView on Android 4.0+ with bit 2 of
	    // captureMode set. Returns -100 with no wrapper, -200 with no id, the wrapper's negative
	    // code if the capture fails, otherwise the id.
	    if((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ||(view == null) || !(view instanceof TextureView)
                || (MediaPlayerConfig.PlayerConfig.captureMode & 2) <= 0) {
            if (playerWrapper == null) {
                synchronized (PlayerNative.class) {
                    if (playerWrapper == null) {
                        playerWrapper = PlayerNativeWrapper.GetPlayerInstance(appContext);
                    }
                }
                if (playerWrapper == null) {
                    Logger.d("SelfPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","CaptureImageWithPosition, get player instance failed");
                    return -100;
                }
            }

            Logger.d("SelfPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","CaptureImageWithPosition, position: " + sec + ", width: " + w + ", height: " + h);
            synchronized (playerWrapper) {
                int captureId = playerWrapper.InitImageCapture(callback, dataSource, msec);
                if (captureId < 0) {
                    Logger.d("SelfPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","CaptureImageWithPosition, apply id failed");
                    return -200;
                }

                // Kept so that stopCapture can stop this capture.
                this.captureId = captureId;
                // The id stays stored even if this call fails, so stopCapture can still stop it.
                int tmp = playerWrapper.captureImage(captureId, sec, w, h, "", precision);
                if (tmp < 0) {
                    Logger.d("SelfPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","CaptureImageWithPosition, captureImage failed, id: " + captureId);
                    return tmp;
                }
            }

            return captureId;
        } else {
            Logger.d("SelfPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","CaptureImageWithPosition, get textureview bitmap ");
            return ViewImageCapture.getInstance(appContext).capture(callback, view, dataSource, msec, sec, w, h, precision);
        }
	}

	@Override
	public int stopCapture() {
		if (playerWrapper == null) {
			return -1;
		}

		// This stops the last capture and clears its id. A second call returns -1 until a new
		// capture starts.
		if (captureId < 0) {
			return -1;
		}

		int stoppedId = captureId;
		// The id is cleared whatever the result, so a failed stop is not retried.
		int tmp = playerWrapper.stopCaptureImageByID(stoppedId);
		captureId = -1;
		if (tmp < 0) {
			Logger.d("SelfPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","stopCaptureImage, stopCaptureImage failed, id: " + stoppedId);
			return -1;
		}

		return tmp;
	}
}
