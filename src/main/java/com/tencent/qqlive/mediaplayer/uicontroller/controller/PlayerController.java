/*
 * Declares what a player UI implementation must provide. It is initialised with user and video
 * info and attached to a layout together with the player. It is then told about the surface
 * lifecycle, touch events, and pause, resume and start, and it answers questions about the
 * recommendation state. UIControllerFactory obtains an implementation by reflection and may return
 * null, so callers check for null before use.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.controller;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

/**
 * 播放器UI的接口.
 *
 */
public interface PlayerController {

	/**
	 * Receives the player type, current position and duration exactly as the caller passes them;
	 * no unit is fixed by this interface.
	 */
	public abstract void initController(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo,
                                        String playerType, long currentPostion, long duration);

	public abstract void onSurfaceCreated();

	public abstract void onSurfaceDestoryed();

	public abstract void attachTo(ViewGroup layout, TVK_IMediaPlayer player);

	public abstract void readdUI();

	public abstract void resetUI();

	public abstract void setOnControllerClickListener(TVK_IMediaPlayer.OnControllerClickListener listener);

	public abstract boolean ontouchevent(MotionEvent event);

	public abstract void dealMiniWindow(boolean issupport);

	public abstract void InformShowRecommend();

	public abstract boolean getIsRecommand();

	public abstract void informPreLoad();

	public abstract void informJustPause(boolean isClickPause);

	public abstract void informJustResume(boolean isClickResume);

	public abstract void informJustStart(boolean isClickStart);
}
