package com.tencent.qqlive.mediaplayer.uicontroller.player.control;

import android.view.ViewGroup;

/**
 * 播放控制层的接口
 */
public interface PlayerControl {

	/** 加载ui层 */
	public abstract void attachView( ViewGroup layout);
	
	/** 卸载ui层 */
	public abstract void detachView( ViewGroup layout);
	
	/** 隐藏  */
	public abstract void hide();
	
	/** 显示   */
	public abstract void show();
	
	/** 设置屏幕   */
	public abstract void setMode(int mode);
}
