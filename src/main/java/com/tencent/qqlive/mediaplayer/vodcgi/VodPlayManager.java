/*
 * Implements the play-manager interface by asking VodLoader for a video's play info over the
 * network and reporting the result to a PlayListener, instead of downloading media itself. Each
 * request takes a new play id from a counter shared by all instances; main-play, preload
 * (setNextVid) and DLNA requests each send a VodRequest with their own callback. Callbacks store
 * the returned VideoInfo and any error code per play id, and the URL getters, the error-string
 * builder and getTimecostReport later read these maps. When enabled in config, main and preload
 * results are saved to CgiCache and looked up before any request, so a hit returns at once. isVip
 * changes the cache key and is reset by stopPlay and by the DLNA callbacks, so setIsVip must be
 * called before each request that needs it. Most other interface methods do nothing and return
 * fixed values.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.tencent.httpproxy.apiinner.AdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PrepareListener;
import com.tencent.httpproxy.apiinner.TimecostReport;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.CgiCache;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VodPlayManager implements IPlayManager
{
	/**
	 * Static, so every request from any instance takes the next value in one sequence starting at
	 * 20000.
	 */
	private static int		nextPlayId	= 20000;
	private Context			context;
	private String			vid;
	private String			definition;
	/**
	 * Newest play id issued by this instance; getCurrentPlayURL and getCurrentPlayCDNURL look up
	 * info by this field.
	 */
	private int				playId		= 0;
	private boolean			isVip		= false;
	/**
	 * Last URL read by buildPlayURLMP4; the URL getters fall back to it, so it can belong to an
	 * earlier play id.
	 */
	private String			playUrl		= "";
	/**
	 * Cleared at each startOnlineOrOfflinePlay and filled lazily from the first CDN URL of the
	 * stored info.
	 */
	private String			cdnUrl		= "";

	/**
	 * A request is signed with these four values only when the token is non-empty.
	 */
	private String			openApiAppId	= "";
	private String			openApiChannel	= "";
	private String			openApiToken	= "";
	private String			openApiSecret	= "";

	private String			cookie			= "";

	/**
	 * Set to "hevclv" when the terminal properties contain that key; it becomes the last part of
	 * the cache key.
	 */
	private String			codecTag		= "" ;
	
	/**
	 * Turned off when the terminal properties contain "previd"; it gates both the cache lookup and
	 * the cache save of the main request.
	 */
	private boolean			useCache		= true;

	private PlayListener playListener;

	/**
	 * Holds only the newest main-request callback, which stopPlay cancels; preload and DLNA
	 * callbacks are not kept here.
	 */
	private CancelableCallback playCallback;

	/**
	 * Entries are added by the failure callbacks and are not removed anywhere in this class.
	 */
	private SparseIntArray	errorCodes	= new SparseIntArray();	// playid和errorcode的对应关系
	private SparseArray<VideoInfo>	videoInfos  = new SparseArray<VideoInfo>();	// playid和videoInfo的对应关系

	public VodPlayManager()
	{

	}

	@Override
	public String buildPlayURLMP4(int playTaskId, boolean supportRedirect)
	{
		// The supportRedirect flag is not read; the URL comes only from the stored info.
		VideoInfo videoInfo = videoInfos.get(playTaskId);
		if(videoInfo != null)
		{
			// Updates the shared playUrl field as a side effect, which the URL getters use as
			// their fallback.
			playUrl = videoInfo.getPlayUrl();
			try
			{
				// Any exception while reading the CDN list is swallowed, leaving cdnUrl as it was.
				if (videoInfo.getCdnUrls() != null && videoInfo.getCdnUrls().length > 0)
				{
					cdnUrl = videoInfo.getCdnUrls()[0];
				}
			}
			catch (Exception e)
			{
			}
		}
		// With no info for this id, the playUrl from an earlier call is returned ("" if none was
		// ever set).
		return playUrl;
	}

	@Override
	public String[] buildPlayURLMP4Back(int playTaskId)
	{
		VideoInfo videoInfo = videoInfos.get(playTaskId);
		
		if(videoInfo != null)
		{
			// Returns null both when the id is unknown and when the info has no backup list.
			return videoInfo.getBackupUrls();
		}
		return null;
	}

	@Override
	public int getErrorCode(int playTaskId)
	{
		// SparseIntArray returns 0 for an id with no stored error, so 0 also means "no error
		// recorded".
		return errorCodes.get(playTaskId);
	}

	@Override
	public void setPlayListener(PlayListener listener)
	{
		playListener = listener;
	}

	@Override
	public void setPlayCapacity(int playCapacity)
	{

	}

	@Override
	public TimecostReport getTimecostReport(int playId)
	{
		VideoInfo info = videoInfos.get(playId);
		if(info != null)
		{
			// A new report object wrapping the stored info is built on every call; null for an
			// unknown id.
			return new VodTimecostReport(info);
		}
		return null;
	}

	@Override
	public void setCookie(String cookie)
	{
		this.cookie = cookie;
	}

	/**
	 * Produces a hashed key from the video, definition, device tag and codec tag, plus the hashed
	 * cookie for a member. For example, with vid "v1", definition "shd" and codecTag "hevclv", a
	 * non-member key is hash("Vod_v1_shd_" + deviceTag + "_hevclv"). The same inputs must be used
	 * for the lookup and the save, or the entry is never found.
	 */
	private String buildCacheKey(String vid, String definition, String codecTag)
	{
		String key = "";
		// 在使用cookie且是会员的情况下，需要关联用户
		if(!TextUtils.isEmpty(this.cookie) && isVip)
		{
			key = ParamConverter.hash("Vod_" + vid + "_" + definition+ "_" + ParamConverter.hash(this.cookie)
					+ "_" + DeviceInfo.getDeviceTag(context) + "_" + codecTag);
		}
		else
		{
			key = ParamConverter.hash("Vod_" + vid + "_" + definition + "_" + DeviceInfo.getDeviceTag(context)+ "_" + codecTag);
		}
		return key;
	}

	@Override
	public int startOnlineOrOfflinePlay(Context playContext, int type, String info, String formatVid, String formatDefinition,
			boolean reserve, boolean isGetCDNURL, int ckeyVersion, PlayListener playListen, Map<String, String> termID, Map<String, String> terminalProperty)
	{
		// Without an application context no id is issued and -1 is returned.
		if(TencentVideo.getApplicationContext() == null)
		{
			Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 10, "MediaPlayerMgr", " TencentVideo getapplication is null return! ");
			return -1;
		}

		// A new id is taken before any cache lookup, so a cache hit also consumes an id.
		playId = nextPlayId++;
		cdnUrl = "";

		if(playContext == null)
		{
			// A null caller context is replaced by the application context, which is then used for
			// the device tag and the cache.
			playContext = TencentVideo.getApplicationContext();
		}

		// Replaces the listener for every later callback of this instance, including preload
		// callbacks still in flight.
		playListener = playListen;

		context = playContext;
		vid = formatVid;
		definition = formatDefinition;
		
		// 根据是否有hevclv，确定缓存标签
		// 判断是否使用cgi缓存
		if (terminalProperty != null)
		{
			// When terminalProperty is null, codecTag and useCache keep the values from the
			// previous call.
			if (terminalProperty.containsKey("hevclv"))
			{
				codecTag = "hevclv";
			}
			else
			{
				codecTag = "";
			}
			
			// 有previd时不使用CGI缓存
			if (terminalProperty.containsKey("previd"))
			{
				useCache = false;	
			}
			else
			{
				useCache = true;	
			}
		}

		// Both the global config switch and the per-request useCache flag must be on to try the
		// cache.
		if(MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod && this.useCache)
		{
			// 尝试本地缓存
			CgiCache cache = CgiCache.getInstance(context);
			try
			{
				VideoInfo cachedVideoInfo = (VideoInfo)cache.get(buildCacheKey(formatVid, formatDefinition, this.codecTag));
				
				if(cachedVideoInfo == null)
				{
				}
				else if((cachedVideoInfo.getPlayUrl().contains("<?xml") && !DecoderSelector.isSelfPlayerAvailable(context))
						|| (!cachedVideoInfo.getPlayUrl().contains("<?xml") && DecoderSelector.isSelfPlayerAvailable(context)))
				{
					// A cached entry is used only when "URL holds an XML document" agrees with
					// "self player available"; on a mismatch the code falls through to a network
					// request.
					Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 40, "MediaPlayerMgr", "startOnlineOrOfflinePlay, have local cache, but cannot use");
				}
				else
				{
					Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 40, "MediaPlayerMgr", "startOnlineOrOfflinePlay, have local cache, return ");
					// On a hit the cached info is stored under the new id so the URL getters and
					// getPlayErrorCodeStr work as if it had been fetched.
					videoInfos.put(playId, cachedVideoInfo);

					// The listener is told 10 ms later on the shared scheduler, so the caller
					// already has the returned play id when the success callback arrives. The
					// runnable uses the listener and play id taken when it is scheduled.
					final int cachedPlayId = playId;
					final PlayListener cachedListener = playListener;
					final String cachedResponse = cachedVideoInfo.getResponse();
					ThreadPools.getScheduledExecutor().schedule(new Runnable()
					{

						@Override
						public void run()
						{
							if (cachedListener != null)
							{
				                cachedListener.onGetUrlSuccess(cachedPlayId, cachedResponse);
							}
						}
						
					}, 10, TimeUnit.MILLISECONDS);
					
					// Returns without any network request; playCallback keeps whatever value it
					// had before.
					return playId;
				}
			}
			catch (Throwable e)
			{
				// Any failure during lookup, including a failed cast, is logged and falls through
				// to a network request.
				Logger.printException("MediaPlayerMgr", e);
			}
		}

		// Computed now from this request's values so the callback saves under the same key used by
		// the lookup.
		final String cacheKey = buildCacheKey(vid, definition, codecTag);
		// Replaces any earlier main callback in the field, so stopPlay can cancel only the newest
		// one.
		playCallback = new CancelableCallback()
		{
			
			@Override
			public void onResult(int playTaskId, VideoInfo videoInfo)
			{
				// Stored before the listener is told, so the listener can call buildPlayURLMP4
				// with this id at once.
				videoInfos.put(playTaskId, videoInfo);

				// useCache is read when the result arrives, so a later request changing it affects
				// whether this result is saved.
				if(MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod  && VodPlayManager.this.useCache)
				{
					try
					{
						CgiCache cache = CgiCache.getInstance(context);
						// Built from the vid, definition and codecTag values of this request,
						// the same inputs as the lookup above.
						cache.put(cacheKey, videoInfo, MediaPlayerConfig.PlayerConfig.cgi_cache_save_time_for_vod);
					}
					catch (Throwable e)
					{
						Logger.printException("MediaPlayerMgr", e);
					}
				}
				
				Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 40, "MediaPlayerMgr", "onSuccess, save cache: " + vid + ",def: " + definition + ", playID: " + playTaskId);

				// playListener is read at callback time, so a newer request's listener receives
				// this result.
				if(playListener != null)
				{
	                playListener.onGetUrlSuccess(playTaskId, videoInfo.getResponse());
				}
				// stopPlay runs after the cache save and the listener.
				stopPlay(playTaskId);
			}
			
			@Override
			public void onFailure(int playTaskId, int errCode, VideoInfo videoInfo)
			{
				// With a null info nothing is stored, and getErrorCode then returns 0 for this id.
				if(videoInfo != null)
				{
					videoInfos.put(playTaskId, videoInfo);
					errorCodes.put(playTaskId, videoInfo.getErrorCode());
					Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 10, "MediaPlayerMgr", "getUrlCallBack, onFailure: " + videoInfo.getErrorMsg());
				}
				if(playListener != null)
				{
					String url = null;
					if(videoInfo != null)
					{
						url = videoInfo.getResponse();
					}
		            // The raw response is passed as the third argument, or null when there is no
		            // info.
		            playListener.onGetUrlFailed(playTaskId, errCode, url);
				}
	            stopPlay(playTaskId);
			}
			
		};

		VodRequest request;
		// Both branches build the same request; only the signature differs.
		if(!TextUtils.isEmpty(openApiToken))
		{
			VodRequest.SignatureInfo signatureInfo = new VodRequest.SignatureInfo(openApiAppId, openApiToken, openApiSecret, openApiChannel); 
	        request= new VodRequest.VodRequestBuilder(vid)
	        .setFormat(type)
	        .setDefinition(definition)
	        .setPlayType(reserve)
	        .setCookie(cookie)
	        .setGetCDN(isGetCDNURL)
	        .setOpenSignature(signatureInfo)
			.setTerminalProperty(terminalProperty)
			.setIsGetDlna(0)
	        .build();
		}
		else
		{
			request= new VodRequest.VodRequestBuilder(vid)
	        .setFormat(type)
	        .setDefinition(definition)
	        .setPlayType(reserve)
	        .setCookie(cookie)
	        .setGetCDN(isGetCDNURL)
			.setTerminalProperty(terminalProperty)
			.setIsGetDlna(0)
	        .build();
		}
		
        
        // The id is returned at once and the result arrives later through playCallback.
        VodLoader.getInstance().startRequest(playId, request, playCallback);
		return playId;
	}

	@Override
	public void setOpenApi(String appId, String token, String secret, String channel)
	{
		this.openApiAppId = appId;
		this.openApiToken = token;
		this.openApiSecret = secret;
		this.openApiChannel = channel;
	}

	@Override
	public int getDWType()
	{

		return 3;
	}

	@Override
	public int setNextVid(Context c, String formatVid, String formatDefinition, boolean reserve, boolean cdn, boolean hasCDN,
			long access, long validSeg, Map<String, String> termID)
	{
		// Same guard as the main path: no id is issued and -1 is returned.
		if(TencentVideo.getApplicationContext() == null)
		{
			Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 10, "MediaPlayerMgr", " TencentVideo getapplication is null return! ");
			return -1;
		}

		// Moves the shared playId to the preload, so the URL getters then look up the preload's
		// id; the listener is not replaced here.
		playId = nextPlayId++;
		context = c;
		vid = formatVid;
		definition = formatDefinition;
		TVK_PlayerVideoInfo playerVideoInfo = new TVK_PlayerVideoInfo(2, formatVid, "");
		// The format type and resolved definition come from DecoderSelector, and the resolved
		// definition is used for both the cache key and the request.
		int type = DecoderSelector.getVodFormatType(c, playerVideoInfo, formatDefinition);
		formatDefinition = DecoderSelector.resolveDefinition(c, playerVideoInfo, formatDefinition);

		// Unlike the main path, no useCache check is made here.
		if(MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod)
		{
			// 尝试本地缓存
			CgiCache cache = CgiCache.getInstance(context);
			try
			{
				VideoInfo cachedVideoInfo;
				// This key is the raw string with no hash and no codec tag, so it finds only
				// entries saved by the preload callback below, not those keyed by buildCacheKey.
				if(!TextUtils.isEmpty(this.cookie) && isVip)
				{
					cachedVideoInfo = (VideoInfo)cache.get("Vod_" + vid + "_" + formatDefinition+ "_" + ParamConverter.hash(this.cookie)
							+ "_" + DeviceInfo.getDeviceTag(context));
				}
				else
				{
					cachedVideoInfo = (VideoInfo)cache.get("Vod_" + vid + "_" + formatDefinition+ "_" + DeviceInfo.getDeviceTag(context));
				}

				if(cachedVideoInfo != null)
				{
					Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 40, "MediaPlayerMgr", "setNextVid, have local cache, need not preload");

					// The same XML/self-player agreement test as the main path decides whether the
					// entry is usable.
					if((cachedVideoInfo.getPlayUrl().contains("<?xml") && !DecoderSelector.isSelfPlayerAvailable(context))
							|| (!cachedVideoInfo.getPlayUrl().contains("<?xml") && DecoderSelector.isSelfPlayerAvailable(context)))
					{
					}
					else
					{
						// A usable entry ends the preload with no request and no listener
						// callback.
						return playId;
					}
				}
			}
			catch (Throwable e)
			{
				Logger.printException("MediaPlayerMgr", e);
			}
		}

		// Captured now so the saved key matches this preload even if the fields change before the
		// result arrives.
		final boolean preloadVip = !TextUtils.isEmpty(this.cookie) && isVip;
		final String preloadVid = vid;
		final String preloadDef = formatDefinition;
		final String preloadCookie = cookie;
		CancelableCallback preloadCallback = new CancelableCallback()
		{
			
			// Unlike playCallback, preload results are not put in videoInfos and stopPlay is not
			// called. The cache key uses the values taken when the preload starts.
			@Override
			public void onResult(int playTaskId, VideoInfo videoInfo)
			{
				// A null result is only logged, and the listener is not told.
				if(videoInfo == null)
				{
					Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 10, "MediaPlayerMgr", "preload onSuccess, videoInfo is null: " + vid
						+ ",def: " + definition + ", playID: " + playTaskId);
					return;
				}

				if(MediaPlayerConfig.PlayerConfig.is_use_cgi_cache_for_vod)
				{
					// save cache
					try
					{
						CgiCache cache = CgiCache.getInstance(context);
						if(preloadVip)
						{
							cache.put("Vod_" + preloadVid + "_" + preloadDef+ "_" + ParamConverter.hash(preloadCookie)
										+ "_" + DeviceInfo.getDeviceTag(context), videoInfo, MediaPlayerConfig.PlayerConfig.cgi_cache_save_time_for_vod);

						}
						else
						{
							cache.put("Vod_" + preloadVid + "_" + preloadDef+ "_" + DeviceInfo.getDeviceTag(context),
										videoInfo, MediaPlayerConfig.PlayerConfig.cgi_cache_save_time_for_vod);
						}
					}
					catch (Throwable e)
					{
						Logger.printException("MediaPlayerMgr", e);
					}
				}
				
				Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 40, "MediaPlayerMgr",
						"preload onSuccess, save cache: " + vid + ",def: " + definition + ", playID: " + playTaskId);
				// playListener is read at callback time and may belong to a newer request.
				if(playListener != null)
				{
					playListener.onGetUrlSuccess(playTaskId, videoInfo.getResponse());
				}
			}
			
			@Override
			public void onFailure(int playTaskId, int errCode, VideoInfo videoInfo)
			{
				Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 10, "MediaPlayerMgr", "preload getUrlCallBack, onFailure: " + playTaskId);
				if(playListener != null)
				{
					// Failure is reported with an empty string rather than the response.
					playListener.onGetUrlFailed(playTaskId, errCode, "");
				}
			}
			
		};

		VodRequest request;
		if(!TextUtils.isEmpty(openApiToken))
		{
			VodRequest.SignatureInfo signatureInfo = new VodRequest.SignatureInfo(openApiAppId, openApiToken, openApiSecret, openApiChannel);
	        request= new VodRequest.VodRequestBuilder(vid)
	        .setFormat(type)
	        .setDefinition(formatDefinition)
	        .setPlayType(reserve)
	        .setCookie(cookie)
	        .setGetCDN(false)
	        .setOpenSignature(signatureInfo)
			.setTerminalProperty(termID)
			.setIsGetDlna(0)
	        .build();
			
		}
		else
		{
			request= new VodRequest.VodRequestBuilder(vid)
	        .setFormat(type)
	        .setDefinition(formatDefinition)
	        .setPlayType(reserve)
	        .setCookie(cookie)
	        .setGetCDN(false)
			.setTerminalProperty(termID)
			.setIsGetDlna(0)
	        .build();
		}
        
         
        // The result goes only to preloadCallback, which is not stored, so stopPlay cannot cancel
        // it.
        VodLoader.getInstance().startRequest(playId, request, preloadCallback);
		return playId;
	}
	

	@Override
	public String startAdvPlay(String urlStr)
	{

		return null;
	}

	@Override
	public void stopPlay(int playTaskId)
	{
		// The task id is not read; only the newest main callback is cancelled, whichever id is
		// passed.
		if (playCallback != null)
		{
			playCallback.cancel();
			playCallback = null;
		}
		// isVip is reset on every stop, including the stop that ends each main request, and at
		// the end of each DLNA request.
		// setIsVip must be called again before the next request that should use the member cache
		// key.
		isVip = false;
	}

	@Override
	public void prepareMP4(int type)
	{

	}

	@Override
	public boolean isLocalVideo(int TaskID)
	{
		return false;
	}

	@Override
	public boolean isPermitForceOnline(int TaskID)
	{
		return false;
	}

	@Override
	public String buildCaptureImageURLMP4(int iTime, boolean needTicket)
	{
		return null;
	}

	@Override
	public long getCurrentOffset(int TaskID)
	{
		return 0;
	}

	@Override
	public long getTotalOffset(int TaskID)
	{
		return 0;
	}

	@Override
	public void setAdvDownloadListener(AdvDownloadListener listener)
	{

	}

	@Override
	public void setPrepareListener(PrepareListener listener)
	{

	}

	@Override
	public int getDlnaUrl(Context c, PlayListener playListen, int type, String dlnaUrl, String formatVid, String formatDefinition, boolean cdn,
			boolean hasCDN, String dtFormat, Map<String, String> termID)
	{
		// DLNA requests skip the cache and do not change context, vid or definition.
		if(TencentVideo.getApplicationContext() == null)
		{
			Logger.printLog("DownloadFacadeOnlyGetUrl.java", 0, 10, "MediaPlayerMgr", " TencentVideo getapplication is null return! ");
			return -1;
		}

		// Moves the shared playId to the DLNA request, which the URL getters then use.
		playId = nextPlayId++;

		playListener = playListen;

		CancelableCallback callback = new CancelableCallback()
		{
			
			@Override
			public void onResult(int playTaskId, VideoInfo videoInfo)
			{

				// The info is stored before the listener is told, as in the main path.
				videoInfos.put(playTaskId, videoInfo);

				if(playListener != null)
				{
					playListener.onGetUrlSuccess(playTaskId, videoInfo.getResponse());
				}
				// Cleared here because DLNA results do not go through stopPlay.
				isVip = false;
			}
			
			@Override
			public void onFailure(int playTaskId, int errCode, VideoInfo videoInfo)
			{
				if(videoInfo != null)
				{
					videoInfos.put(playTaskId, videoInfo);
					// A null info leaves no error code, so getErrorCode returns 0 for this id.
					errorCodes.put(playTaskId, videoInfo.getErrorCode());
				}
				
				if(playListener != null)
				{
					playListener.onGetUrlFailed(playTaskId, errCode, "");
				}
				
				isVip = false;
			}
			
		};

		VodRequest request;
		if(!TextUtils.isEmpty(openApiToken))
		{
			VodRequest.SignatureInfo signatureInfo = new VodRequest.SignatureInfo(openApiAppId, openApiToken, openApiSecret, openApiChannel);
	        // Here cdn sets the play type and hasCDN sets whether CDN URLs are requested.
	        request= new VodRequest.VodRequestBuilder(formatVid)
	        .setFormat(type)
	        .setDefinition(formatDefinition)
	        .setPlayType(cdn)
	        .setCookie(cookie)
	        .setGetCDN(hasCDN)
	        .setOpenSignature(signatureInfo)
			.setTerminalProperty(termID)
			.setIsGetDlna(1)
	        .build();
		}
		else
		{
			request= new VodRequest.VodRequestBuilder(formatVid)
	        .setFormat(type)
	        .setDefinition(formatDefinition)
	        .setPlayType(cdn)
	        .setCookie(cookie)
	        .setGetCDN(hasCDN)
			.setTerminalProperty(termID)
			.setIsGetDlna(1)
	        .build();
		}

		VodLoader.getInstance().startRequest(playId, request, callback);
		return playId;
	}

	@Override
	public boolean isExistP2P()
	{
		return false;
	}

	@Override
	public boolean isOfflineRecord(String dirPath, String formatSaveKey)
	{
		return false;
	}

	@Override
	public int setErrorCode(int TaskID, int ErrorCode)
	{
		return 0;
	}

	@Override
	public int startLivePlay(String vid, String liveuin, String ver, int playType, String platformInfo)
	{
		return 0;
	}

	@Override
	public void stopLivePlay(int TaskID)
	{

	}

	@Override
	public int setLiveLibraryPath(String path)
	{
		return 0;
	}

	@Override
	public void setMaxUseMemory(int MaxUseMemory)
	{

	}

	/**
	 * Prefers cdnUrl, and once it is set it is returned without looking at any play id until the
	 * next startOnlineOrOfflinePlay clears it. When it is
	 * empty, the first CDN URL of the newest play id's info is tried, then playUrl.
	 */
	@Override
	public String getCurrentPlayURL()
	{
		if(!TextUtils.isEmpty(cdnUrl))
		{
			return cdnUrl;
		}
		else
		{
			VideoInfo videoInfo = videoInfos.get(playId);
			if (videoInfo != null)
			{
				try
				{
					// Exceptions while reading the CDN list are swallowed, leaving cdnUrl empty so
					// playUrl is returned.
					if (videoInfo.getCdnUrls() != null && videoInfo.getCdnUrls().length > 0)
					{
						cdnUrl = videoInfo.getCdnUrls()[0];
					}
				} catch (Exception e)
				{
				}
				if (!TextUtils.isEmpty(cdnUrl))
				{
					return cdnUrl;
				}
			}
		}
		return playUrl;
	}

	@Override
	public String getCurrentPlayCDNURL(int playid)
	{
		// Same steps as getCurrentPlayURL; the lookup is keyed by the playId field, and the playid
		// argument is not read.
		if(!TextUtils.isEmpty(cdnUrl))
		{
			return cdnUrl;
		}
		else
		{
			VideoInfo videoInfo = videoInfos.get(playId);
			if (videoInfo != null)
			{
				try
				{
					if (videoInfo.getCdnUrls() != null && videoInfo.getCdnUrls().length > 0)
					{
						cdnUrl = videoInfo.getCdnUrls()[0];
					}
				} catch (Exception e)
				{
				}
				if (!TextUtils.isEmpty(cdnUrl))
				{
					return cdnUrl;
				}
			}
		}
		return playUrl;
	}
	
	@Override
	public void pauseDownloadOn3G()
	{

	}

	@Override
	public void resumeDownloadOn3G()
	{

	}

	@Override
	public int StartPlayByUrl(int iPlayContext, int nEnableReport, int RangeSize, String dir, String saveKey, int platformInfo, boolean cdn, String dtFormat, int dlnaFlag, int max_downloadspeed, String encodeUin)
	{
		return 0;
	}

	@Override
	public int setNextVidByUrl(int ContextId, int type, String dir, String saveKey, int start_offset,
			boolean cdn, String dtFormat, String encodeUin)
	{
		return 0;
	}

	@Override
	public int GetDownloadSpeed(int playContext, int nLastSecond)
	{
		return 0;
	}

	@Override
	public long getCurrentDuration(int TaskID)
	{
		return 0;
	}

	@Override
	public void deinit()
	{ 

	}

	@Override
	public void setUserData(Map<String,Object> data)
	{   
	}

	@Override
	public void setIsVip(boolean isVip)
	{
		// Affects the cache key of the next request only; stopPlay and the DLNA callbacks set it
		// back to false.
		this.isVip = isVip;
	}

	@Override
	public void setServerConfig(String conf)
	{

	}

	@Override
	public int getCkeyVer()
	{
		return 0;
	}

	@Override
	public String getCurrentVersion()
	{
		return null;
	}

	@Override
	public void pushEvent(int type)
	{

	}

	@Override
	public void appToBack()
	{

	}

	@Override
	public void appToFront()
	{

	}

	@Override
	public int getRecordDuration(String dirPath, String formatSaveKey)
	{
		return 0;
	}

	@Override
	public void setUpc(String upc)
	{

	}

	@Override
	public void setModuleUpdateP2PVersion(String version)
	{

	}

	@Override
	public void clearChargeVideoInfo()
	{

	}

	@Override
	public void setRemainTime(int Vip, int playType)
	{

	}

	@Override
	public void setPlayingState(int TaskID, int State)
	{

	}

	@Override
	public void setUpdateModleServerConfig(String xml)
	{

	}

	@Override
	public String getPlayInfo(int playId, String info)
	{
		return null;
	}

	@Override
	public int getAppCurrentSpeed()
	{
		return 0;
	}
	
	//ErrStr  ： 'SubErrorCode' + ';' +'ErrorCode'

	@Override
	public String getPlayErrorCodeStr(int playId)
	{
		// An unknown id gives "" rather than an error string.
		VideoInfo videoInfo = videoInfos.get(playId);
		if(videoInfo == null)
		{
			return "";
		}

		int subErrCode = videoInfo.getSubErrorCode(); // 子错误码
		int errCode = videoInfo.getErrorCode(); // 错误码

		// Each of the three known negative codes maps to its own fixed main code after the sub
		// code.
		final String NEED_LOGIN = "1401001";
		final String REGION_ZONE_LIMIT = "1200009";
		final String URL_ALL_EXPIRE = "1401007";

		String errStr = "";
		// 转换URL过期错误码
		if(errCode == -10007)
		{
			// For example, sub code 3 with error -10007 gives "3;1401007".
			errStr = String.valueOf(subErrCode) + ";" + String.valueOf(URL_ALL_EXPIRE);
		}
		// 转换播放失败错误码
		else if(errCode == -11102)
		{
			errStr = String.valueOf(subErrCode) + ";" + String.valueOf(REGION_ZONE_LIMIT);
		}
		// 转换登录错误码
		else if(errCode == -11100)
		{
			errStr = String.valueOf(subErrCode) + ";" + String.valueOf(NEED_LOGIN);
		}
		// 其他错误码
		else if(errCode > 0)
		{
			// Positive codes are offset by 1300000: error 5 with sub code 2 gives "2;1300005".
			errStr = String.valueOf(subErrCode) + ";" + String.valueOf(1300000 + errCode);
		}
		// Zero and negative codes other than the three listed above give "".
		return errStr;
	}
}
