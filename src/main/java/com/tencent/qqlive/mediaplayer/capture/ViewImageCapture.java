/*
 * Captures a still Bitmap from a TextureView or SurfaceView and reports the result through an
 * ImageCapture.CaptureCallback. capture() gives each request an id and packs it into a
 * CaptureRequest. If the caller is already on the main thread, the grab runs at once; otherwise
 * message 1 is posted to a handler on the main looper. doRealCapture() then posts message 2 with
 * the bitmap, size and elapsed time, or message 3 on a null bitmap, an exception or an
 * OutOfMemoryError. The handler turns these messages into onCaptureComplete or onCaptureError, so
 * callbacks always run on the main thread.
 */
package com.tencent.qqlive.mediaplayer.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.utils.Logger;

public class ViewImageCapture {
	/**
	 * Created on the first getInstance call; the context argument is not kept.
	 */
	private static ViewImageCapture instance = null;
	
	private CaptureHandler handler = null;	
	/**
	 * Shared id source, incremented under the instance lock so concurrent callers get distinct
	 * ids, the first being 1.
	 */
	private int requestCounter = 0;
	
	private ViewImageCapture(Context context){
		// Bound to the main looper so the view grab and the callback delivery both happen on the
		// UI thread.
		handler = new CaptureHandler(Looper.getMainLooper());		
	}
	
	public static ViewImageCapture getInstance(Context context){
		if(instance == null){
			instance = new ViewImageCapture(context);
		}
		
		return instance;
	}
		
	//返回requestId
	public int capture(ImageCapture.CaptureCallback callback, View view, String url, 
			int format, long position, int width, int height, int user) {

		// The position is narrowed to int milliseconds; format and user are not copied into the
		// request.
		Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "CaptureImageWithPosition, position: " + 
				position + ", width: " + width + ", height: " + height);
		
		int requestId;
		synchronized (this) {
			requestId = ++requestCounter;
		}
		
		CaptureRequest request = new CaptureRequest();
		request.requestId = requestId;
		request.videoId = url;
		request.positionMs = (int)position;
		request.width = width;
		request.height = height;
		request.callback = callback;
		request.view = view;
		
		Message msg = new Message();
		msg.what = 1;
		msg.obj = request;

		// 必须在主线程中运行
		if (Looper.getMainLooper() != Looper.myLooper()) {
			// Off the main thread the request travels as message 1; if the send fails it is only
			// logged, and no callback ever arrives for the returned id.
			if(handler.sendMessage(msg)) {
			} else {
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "CaptureImageWithPosition, send msg failed ");
			}
		} else {
			// On the main thread the grab runs synchronously, but its result is still delivered
			// later through the handler.
			doRealCapture(request);
		}
		
		return request.requestId;
	}
	
	private void doRealCapture(CaptureRequest request) {
		try {
			long startTime = System.currentTimeMillis();
			
			Bitmap bitmap = null;
			// The TextureView path needs API 14 and replaces the requested size with the measured
			// size; e.g. a 640x360 request on a view measured at 1280x720 yields, and reports,
			// 1280x720.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
					request.view instanceof TextureView){	
				if(request.view.getMeasuredWidth() != request.width){
					request.width = request.view.getMeasuredWidth();
				}
				
				if(request.view.getMeasuredHeight() != request.height){
					request.height = request.view.getMeasuredHeight();
				}
				
				bitmap = ((TextureView)request.view).getBitmap(request.width, request.height);
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "doRealCaptureImage, QQLiveTextureView ");
				
			} else if(request.view instanceof SurfaceView){
				// The SurfaceView is drawn into an ARGB_8888 bitmap of its current size, but
				// request.width and height keep the caller's values for the callback. Any other
				// view type leaves bitmap null and is reported as a failure.
				bitmap = Bitmap.createBitmap(((SurfaceView)request.view).getWidth(), ((SurfaceView)request.view).getHeight(), 
						Bitmap.Config.ARGB_8888);
				Canvas canvasTemp = new Canvas(bitmap);
				((SurfaceView)request.view).draw(canvasTemp);
				
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "doRealCaptureImage, QQLiveSurfaceView");
			}
			
			// Only the grab itself is timed; this becomes costMs in the callback.
			long duration = System.currentTimeMillis() - startTime;
			
			if(bitmap != null){
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "doRealCaptureImage, sucess!");
				
				Message msg = new Message();
				msg.what = 2;
				request.costMs = duration;
				request.bitmap = bitmap;	
				msg.obj = request;
				
				handler.sendMessage(msg);
			} else {
				Logger.log("ViewImageCapture.java", 0, 10, "MediaPlayerMgr", "doRealCaptureImage, bitmap == null ");
				
				Message msg = new Message();
				msg.what = 3;
				msg.obj = request;
				
				handler.sendMessage(msg);
			}
		} catch(Exception e) {
			Logger.logException("MediaPlayerMgr", e);
			Logger.log("ViewImageCapture.java", 0, 10, "MediaPlayerMgr", "doRealCaptureImage, Exception: " + e.toString());
			
			Message msg = new Message();
			msg.what = 3;
			msg.obj = request;
			
			handler.sendMessage(msg);
			
		} catch(OutOfMemoryError e) {// OutOfMemoryError
			Logger.log("ViewImageCapture.java", 0, 10, "MediaPlayerMgr", "doRealCaptureImage, Exception: " + e.toString());
			
			Message msg = new Message();
			msg.what = 3;
			msg.obj = request;
			
			handler.sendMessage(msg);
		}
	}
	
	private class CaptureHandler extends Handler {
		public CaptureHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 starts a capture, 2 carries a successful result, 3 a failure; any
			// other code is only logged.
			switch (msg.what) {
			// 捕图,异步调用。
			case 1:{
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "eventHandler EV_CAP_IMAGE");
				CaptureRequest readyCapture = (CaptureRequest) msg.obj;
					
				doRealCapture(readyCapture);
			}
				break;
			// 异步捕图结果，成功。
			case 2:{
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "eventHandler EV_CAP_SUCESS");
				CaptureRequest finishedCapture = (CaptureRequest) msg.obj;
				
				finishedCapture.callback.onCaptureComplete(finishedCapture.requestId, finishedCapture.positionMs, 
						finishedCapture.width, finishedCapture.height, finishedCapture.bitmap,
						(int) finishedCapture.costMs);
			}
				break;
			// 异步捕图结果，失败。
			case 3:
			{
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "eventHandler EV_CAP_FAILED");
				CaptureRequest errorCapture = (CaptureRequest) msg.obj;
				
				// Every failure reaches the callback with the same code, -1.
				errorCapture.callback.onCaptureError(errorCapture.requestId, -1);	
			}
				break;
			default:
				Logger.log("ViewImageCapture.java", 0, 40, "MediaPlayerMgr", "eventHandler unknow msg");
				break;
			}
		}
	}
	
	/**
	 * Travels through every message of one capture; doRealCapture overwrites width and height and
	 * fills in bitmap and costMs before the result is posted.
	 */
	class CaptureRequest{
		protected int requestId;
		protected String videoId;
		protected int positionMs;
		protected int width;
		protected int height;
		
		protected ImageCapture.CaptureCallback callback;
		
		protected View view;
		protected Bitmap bitmap;
		protected long costMs;
	}
}
