package com.tencent.qqlive.mediaplayer.capture;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片截图基类
 */
public interface ImageCapture {

	/**
	 * Implementations may call these from a worker thread. SysImageCapture calls them on its
	 * capture thread.
	 */
	public interface CaptureCallback {
		/**
		 * 截图完成
		 *
		 * @param requestId
		 * @param msec
		 * @param w  --截图的宽
		 * @param h  --截图的高
		 * @param bitmap
		 * @param costtime 截图耗时
		 */
		public void onCaptureComplete(int requestId, long msec, int w, int h,
				Bitmap bitmap, int costtime);

		/**
		 * 截图出错
		 *
		 * @param requestId
		 * @param errCode
		 */
		public void onCaptureError(int requestId, int errCode);
	}

	/**
	 * 开始截图
	 *
	 * @param callback
	 * @param view  使用的view
	 * @param dataSource 视频地址
	 * @param sec 视频截图时间
	 * @param w   宽
	 * @param h   高
	 */
	public int capture(CaptureCallback callback, View view, String dataSource, int msec,
					   long sec, int w, int h, int precision);

	/**
	 *  停止获取截图
	 */
	public int stopCapture();
}
