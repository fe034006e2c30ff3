/*
 * Static entry points that build ad controllers for the player and push app-wide settings into the
 * AppAdConfig singleton. Every create method returns null when the context is null, logging under
 * the shared tag. createMidAd, createIvbAd, createSuperIvbAd, createPauseAd and createPostrollAd
 * also return null, without logging, when the view is null. createPreAd and createLoopAd pass a
 * null view on to their implementations. Callers must therefore check each result for null before
 * use.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.ads.service.AppAdConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class VideoAdFactory
{

	private static String logTag = "MediaPlayerMgr";
	public static DanmuAdControl createDanmuAd(Context context, IVideoViewBase view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoDanmuAdBase, context is null ");
			return null;
		}
		else
		{
			return null;
		}
	}
	
	public static PreAdControl createPreAd(Context context, IVideoViewBase view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoPreAdBase, context is null ");
			return null;
		}
		else
		{
			// extra is handed unchanged to the implementation constructor, as in the other
			// creators that build one.
			return new VideoPreAdImpl(context, view, extra);
		}
	}
	
	public static MidAdControl createMidAd(Context context, IVideoViewBase view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoMidAdBase, context is null ");
			return null;
		}
		else if (null == view)
		{
			return null;
		}
		else
		{
			return new VideoMidAdImpl(context, view, extra);
		}
	}
	
	/**
	 * view is typed Object here and in createSuperIvbAd, unlike the IVideoViewBase or ViewGroup
	 * taken by the other creators.
	 */
	public static IvbAd createIvbAd(Context context, Object view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoIvbAdBase, context is null ");
			return null;
		}
		else if (null == view)
		{
			return null;
		}
		else
		{
			return new IvbAdImpl(context, view, extra);
		}
	}
	
	public static SuperIvbAd createSuperIvbAd(Context context, Object view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoSuperIvbAdBase, context is null ");
			return null;
		}
		else if (null == view)
		{
			return null;
		}
		else
		{
			return new SuperIvbAdImpl(context, view, extra);
		}
	}
	
	/**
	 * Takes a ViewGroup rather than an IVideoViewBase.
	 */
	public static PauseAdControl createPauseAd(Context context, ViewGroup view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoPauseAdBase, context is null ");
			return null;
		}
		else if (null == view)
		{
			return null;
		}
		else
		{
			return new VideoPauseAdImpl(context, view, extra);
		}
	}
	
	public static PostrollAdControl createPostrollAd(Context context, IVideoViewBase view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoPostrollAdBase, context is null ");
			return null;
		}
		else if (null == view)
		{
			return null;
		}
		else
		{
			return new VideoPostrollAdImpl(context, view, extra);
		}
	}

	/**
	 * Writes the chid into the singleton so that it is set before applyAdConfig writes it again
	 * for a given video.
	 */
	public static void initAdConfig()
	{
		AppAdConfig.getInstance().setChid(DecoderSelector.getChid());
	}
	
    /**
     * Forwards the path directly to AppAdConfig without checking it.
     */
    public static void setAssetsPath(String assetsPath)
    {
    	AppAdConfig.getInstance().setAssetsPath(assetsPath);
    }
    
	public static LoopAdControl createLoopAd(Context context, IVideoViewBase view, Object extra)
	{
		if (null == context)
		{
			Logger.log("VideoAdFactory", 0,
					10, logTag, "CreateVideoLoopAdBase, context is null ");
			return null;
		}
		else
		{
			return new VideoLoopAdImpl(context, view, extra);
		}
	}

	
}
