/*
 * Grabs a frame from a file path or URL with MediaMetadataRetriever on a background HandlerThread,
 * unless the view is a TextureView and bit 2 of captureMode is set, in which case ViewImageCapture
 * does it. capture() numbers the request, packs it into a CaptureRequest and posts it; the handler
 * decodes the frame and calls the callback on the handler thread with the same id. Messages run
 * one at a time in posting order, so the retriever is only used on that thread and a stop is
 * handled after captures queued before it.
 */
package com.tencent.qqlive.mediaplayer.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.HashMap;

/**
 * 截图采用文件或url方式成bitmap，不一定是播放列表种的地址
 */
public class SysImageCapture implements ImageCapture {

	/**
	 * Carries one request from capture() to the handler thread; positionMs is the sec argument
	 * cast to int.
	 */
	class CaptureRequest {
		private int requestId;
		private String dataSource;
		private int positionMs;
		private int width;
		private int height;
		protected CaptureCallback callback;
		protected View view;
	}

	/**
	 * Single shared instance, so all callers share one thread, one message queue and one id
	 * counter.
	 */
	private static SysImageCapture instance = null;

	private HandlerThread captureThread = null;
	private CaptureHandler captureHandler = null;
	private MediaMetadataRetriever retriever = null;
	/**
	 * Ids start at 1 and rise by one per call on the retriever path, counting calls that are then
	 * refused for the listed model.
	 */
	private int requestCounter = 0;



	private static final int EV_CAP_IMAGE = 1;
	private static final int EV_STOP_CAP_IMAGE = EV_CAP_IMAGE + 1;

	private SysImageCapture(Context ctx) {
		// If creating or starting the thread throws, the handler runs on the main looper, so
		// decoding then blocks the UI thread.
		try {
			captureThread = new HandlerThread("ScreenshotThread");
			captureThread.start();
			captureHandler = new CaptureHandler(captureThread.getLooper());
		} catch (Throwable ex) {
			Logger.d("MediaPlayerMgr", ex);
			captureHandler = new CaptureHandler(Looper.getMainLooper());
		}
	}

	public static SysImageCapture getInstance(Context ctx) {
		if (instance == null)
			instance = new SysImageCapture(ctx);

		return instance;
	}
	
	@Override
	public int capture(CaptureCallback callback, View view,	String dataSource, int msec, long sec, int w, int h, int precision) {
	    if((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ||(view == null) || !(view instanceof TextureView)
                || (MediaPlayerConfig.PlayerConfig.captureMode & 2) <= 0) {
            Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","CaptureImageWithPosition, position: " + sec + ", width: " + w + ", height: " + h);
            int requestId;
            synchronized (this) {
                // Locked so that concurrent callers never get the same id.
                requestId = ++requestCounter;
            }
            // lenovo k900 存在无法截图问题
            if ((Build.MODEL != null) && (!TextUtils.isEmpty(Build.MODEL)) && Build.MODEL.equals("Lenovo+K900")) {
                Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr", "CaptureImageWithPosition, Lenovo+K900 no incompatible");
                // Refused before anything is posted, so no callback follows this -1.
                return -1;
            }
            
            CaptureRequest request = new CaptureRequest();
            request.requestId = requestId;
            request.dataSource = dataSource;
            // Treated as milliseconds: the handler multiplies by 1000 for getFrameAtTime's
            // microseconds, so 5000 becomes 5,000,000 µs, which is 5 s.
            request.positionMs = (int) sec;
            request.width = w;
            request.height = h;
            request.callback = callback;
            request.view = view;
            Message msg = new Message();
            msg.what = EV_CAP_IMAGE;
            msg.obj = request;

            if (!captureThread.isAlive()) {
                captureThread.start();
            }
            
            // A failed post is only logged; the id is still returned, but no callback will come
            // for it.
            if (!captureHandler.sendMessage(msg)) {
                Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","CaptureImageWithPosition, send msg failed ");
            }
            
            return requestId;
        } else {
            Logger.d("SysPlayerImageCapture.java", 0, 10, "MediaPlayerMgr","CaptureImageWithPosition, get textureview bitmap ");
            return ViewImageCapture.getInstance(null).capture(callback, view, dataSource, msec, sec, w, h, precision);
        }
	}

	@Override
	public int stopCapture() {
		Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr", "stopCaptureImage ");
		if (captureThread == null || captureHandler == null) {
			Logger.d("SysPlayerImageCapture.java", 0, 20, "MediaPlayerMgr", "stopCaptureImage,  mHandlerThread or mCapHandler is null");
			return -1;
		}
		
		// Queued behind any pending capture messages, so it never interrupts a decode that is
		// already running.
		Message msg = Message.obtain();
		msg.what = EV_STOP_CAP_IMAGE;
		if (!captureThread.isAlive()) {
            captureThread.start();
        }
		if (!captureHandler.sendMessage(msg)) {
            Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr","stopCaptureImage, send msg failed ");
        }
		
		// Returns 0 even when the post failed.
		return 0;
	}

	// handler of capture
	private class CaptureHandler extends Handler {

		public CaptureHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EV_CAP_IMAGE: {
				Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr", "eventHandler EV_CAP_IMAGE");
				CaptureRequest request = (CaptureRequest) msg.obj;
				try {
					// Older systems take the catch path and report error -1.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						throw new Exception("os version not support");
					long start = System.currentTimeMillis();
					// Drops any leftover retriever so that each request decodes with a fresh one.
					if (retriever != null) {
						retriever.release();
						retriever = null;
					}
					
					retriever = new MediaMetadataRetriever();
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					    retriever.setDataSource(request.dataSource, new HashMap<String, String>());
					// OPTION_CLOSEST returns the frame nearest the time, not just a sync frame,
					// which can take longer.
					Bitmap vframe = retriever.getFrameAtTime(request.positionMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
					long end = System.currentTimeMillis();
					if (vframe != null) {
						// Reports the requested width and height; the bitmap is passed as decoded,
						// and the cost is the wall time of setDataSource plus getFrameAtTime in
						// ms.
						request.callback.onCaptureComplete(request.requestId, request.positionMs, request.width, request.height, vframe,	(int) (end - start));
					} else {
						request.callback.onCaptureError(request.requestId, -1);
					}
				} catch (Exception ex) {
					Logger.d("MediaPlayerMgr", ex);
					Logger.d("SysPlayerImageCapture.java", 0, 10, "MediaPlayerMgr", "doRealCaptureImage, Exception: " + ex.toString());
					request.callback.onCaptureError(request.requestId, -1);
				} finally {
					if (retriever != null) {
						try {
							retriever.release();
						} catch (Exception e) {
							Logger.d("MediaPlayerMgr", e);
						}
						retriever = null;
					}
				}

				break;
			}
			case EV_STOP_CAP_IMAGE: {
				Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr", "eventHandler EV_STOP_CAP_IMAGE");
				if (retriever != null) {
					try {
						retriever.release();
					} catch (Exception e) {
						Logger.d("MediaPlayerMgr", e);
					}
					retriever = null;
				}
				
				break;
			}
			default: {
				Logger.d("SysPlayerImageCapture.java", 0, 40, "MediaPlayerMgr", "eventHandler unknow msg");
				break;
			}
			}
		}
	}
}
