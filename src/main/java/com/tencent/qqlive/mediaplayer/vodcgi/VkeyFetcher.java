/*
 * Fetches per-clip vkeys for a sectioned video from a CGI endpoint and turns them into clip URLs
 * and a clip-info XML string stored on the shared VideoInfo. The constructor validates input and
 * may seed the first section with a vkey it already has. fetch() then either reports success at
 * once or posts a batch request on the thread pool. Responses land in cgiCallback or
 * errorCallback, which update the clip and retry counters and re-issue requests through fetch() or
 * sendRequest(). Each path ends by posting a message to ResultHandler, which calls the
 * CancelableCallback on the ThreadPools looper.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.qqlive.ck.CKeyFacade;
import com.tencent.qqlive.mediaplayer.config.CgiServerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.ExceptionCodes;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VkeyFetcher {

	/**
	 * Toggled by errorCallback before each network retry, so getRequestUrl() alternates between
	 * the primary and backup URLs.
	 */
	private boolean changeHost = false;

	private int requestId = 0;

	private VodParams params;
	/**
	 * Both response handlers check isCancelled() on it first, so after cancel() any pending reply
	 * is dropped without a callback.
	 */
	private CancelableCallback callback;

	/**
	 * Counts consecutive network failures; any response body resets it to 0, and once it exceeds 2
	 * errorCallback reports failure instead of retrying.
	 */
	private int retryCount = 0;

	/**
	 * Shared result object: the constructor, response parsing and buildClipInfo all write into its
	 * section list, and success messages deliver this same instance.
	 */
	private VideoInfo videoInfo;
	/**
	 * Echoed as arg1 in every posted message so the callback can tell concurrent requests apart.
	 */
	private int sessionId;
	/**
	 * Created on the ThreadPools looper, so callback methods run on that looper's thread, not on
	 * the executor thread that performs the HTTP post.
	 */
	private ResultHandler handler = null;


	// 切片逐个拉取
	private int fetchedClipCount = 0; // 已经由cgi返回值的切片数量
	private int parsedClipCount = 0; // 已经被解析的切片数量

	protected VkeyFetcher(int requestId, VodParams params, CancelableCallback callback, VideoInfo videoInfo) {
		super();
		handler = new ResultHandler(ThreadPools.getLooper());
		this.videoInfo = videoInfo;
		this.sessionId = requestId;
		
		// Null params, null callback or an empty vid queue a failure message carrying error
		// -10007, fail type 112 and arg2 30004; the constructor still goes on to store the fields.
		boolean isAllRight = params != null && callback != null ? (TextUtils.isEmpty(params.getVid()) ? false : true) : false;
		if (!isAllRight) {
			VideoInfo result = new VideoInfo();
			result.setErrCode(-10007);
			result.setFailType(112);

			Message message = new Message();
			message.what = 0;
			message.arg1 = this.sessionId;
			message.arg2 = 30004;
			message.obj = result;

			handler.sendMessage(message);
		}

		this.params = params;
		this.callback = callback;

		// Seeding section 0 sets both counters to 1, so the first CGI batch starts at idx 2
		// instead of 1.
		if (this.videoInfo.getSectionList() != null && !TextUtils.isEmpty(this.videoInfo.getVkey())) {
			// 第一个切片直接使用已有的vkey
			this.videoInfo.getSectionList().get(0).setKeyId("1");
			this.videoInfo.getSectionList().get(0).setVkey(this.videoInfo.getVkey());
			fetchedClipCount = 1;
			parsedClipCount = fetchedClipCount;
		}
	}

	/**
	 * Used both for the first request and for retries; each call rebuilds the URL and parameters,
	 * so a retry picks up the toggled host and a freshly generated cKey.
	 */
	protected void fetch() {
		// Reports success without any network call when the only section is already keyed, or when
		// st is 8 and getPrePlayTime() is non-negative; buildClipInfo(true) then emits just the
		// first clip.
		if ((this.videoInfo.getSectionList().size() == 1 && parsedClipCount == 1 && fetchedClipCount == 1)
				|| (this.videoInfo.getSt() == 8 && this.videoInfo.getPrePlayTime() >= 0)) {
			Message message = handler.obtainMessage();
			buildClipInfo(true);

			message.arg1 = sessionId;
			message.obj = videoInfo;
			message.what = 1;
			handler.sendMessage(message);
		} else {
			final String requestUrl = getRequestUrl();
			final RequestParams requestParams = buildRequest();

			// Builds the next 1-based batch of section numbers. With batch size 10 and 25
			// sections: fetched 1 gives 25-10=15 > 1, so idx is 2|3|...|11; fetched 21 fails 15 >
			// 21, so idx runs 22..25.
			int idxMin = fetchedClipCount + 1;
			int idxMax = fetchedClipCount + 1;
			if (this.videoInfo.getSectionList().size() - MediaPlayerConfig.PlayerConfig.java_cgi_fenpian_size > fetchedClipCount) {
				idxMax = fetchedClipCount + MediaPlayerConfig.PlayerConfig.java_cgi_fenpian_size;
			} else {
				idxMax = this.videoInfo.getSectionList().size();
			}

			// With st 8 only section 1 is requested, whatever has already been fetched.
			if (this.videoInfo.getSt() == 8) {
				idxMin = idxMax = 1;
			}

			String idxStr = String.format("%d", idxMin);
			for (int i = idxMin + 1; i <= idxMax; i++)
				idxStr += String.format("|%d", i);

			requestParams.put("idx", idxStr);

			Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "[getvbkey] getRequestUrl = " + requestUrl);
			Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "[getvbkey] getQueryParams = " + requestParams.toString());
			try {
				// The HTTP post runs on the executor; its outcome arrives later in cgiCallback or
				// errorCallback, not as a return value.
				ThreadPools.executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("User-Agent", "qqlive");
							if (params != null && !TextUtils.isEmpty(params.getCookie())) {
								Logger.log("VkeyInfoProcess.java", 0, 40, "MediaPlayerMgr", "cookie is set");
								headers.put("Cookie", params.getCookie());
							} else {
								Logger.log("VkeyInfoProcess.java", 0, 40, "MediaPlayerMgr", "cookie is empty");
							}
							HttpUtils.httpPostWithHeaders(requestUrl, requestParams, headers, cgiCallback, errorCallback);
						} catch (Exception e) {
							Logger.logException("MediaPlayerMgr", e);
						}
					}
				});
			} catch (Throwable e) {
				Logger.logException("MediaPlayerMgr", e);
			}
		}
	}

	/**
	 * Assembles the common CGI form fields plus a cKey that CKeyFacade derives from the encrypt
	 * version, a time value, the vid, platform, app version, cached key, guid and a three-int flag
	 * array. Requires params to be non-null.
	 */
	protected RequestParams buildRequest() {
		final RequestParams requestParams = new RequestParams(params.getHeaders());
		requestParams.put("vid", params.getVid());
		requestParams.put("vt", params.getVt());
		requestParams.put("otype", "json");
		requestParams.put("platform", DecoderSelector.getPlatform());
		requestParams.put("newplatform", DecoderSelector.getPlatform());
		requestParams.put("thirdAppVer", DeviceInfo.getAppVersionName(TencentVideo.getApplicationContext()));
		requestParams.put("sdtfrom", DecoderSelector.getSdtfrom());
		requestParams.put("format", params.getFormat());
		requestParams.put("charge", (params.isCharge() ? 1 : 0));

		requestParams.put("guid", TencentVideo.getStaGuid());
		requestParams.put("uin", params.getUin());

		requestParams.put("randnum", String.valueOf(Math.random()));

		requestParams.put("guid", TencentVideo.getStaGuid());
		requestParams.put("logo", "1");
		String encryptVer = "";
		if (65 == MediaPlayerConfig.PlayerConfig.encrypt_ver) {
			encryptVer = "4.1";
		} else if (66 == MediaPlayerConfig.PlayerConfig.encrypt_ver) {
			encryptVer = "4.2";
		} else {
			encryptVer = "5.1";
		}
		
		requestParams.put("appVer", DecoderSelector.getAppVer());
		requestParams.put("encryptVer", encryptVer);

		String cdn = "fceg";
		String pver = "";

		VodParams request = params;
		int ckey_ver = MediaPlayerConfig.PlayerConfig.encrypt_ver;

		// 使用与服务器校准后的时间
		long time = 0;
		// Before any server sync the device clock is used, in seconds. After a sync, time is
		// lastSyncTime plus the seconds elapsed since then: lastSyncTime 1000 with 30000 ms
		// elapsed gives 1030.
		if (MediaPlayerConfig.CacheStamp.lastSyncTime <= 0) {
			time = System.currentTimeMillis() / 1000;
		} else {
			long latest = (SystemClock.elapsedRealtime() - MediaPlayerConfig.CacheStamp.expireTime) / 1000;
			time = MediaPlayerConfig.CacheStamp.lastSyncTime + latest;
		}

		String ckey = "";
		int platform = ParamConverter.toInt(DecoderSelector.getPlatform(), 0);

		Map<String, String> header = request.getHeaders();
		int[] extraFlag = new int[3];

		// When the headers carry both toushe and from_platform, the flags are 0x10 and the
		// from_platform value converted by ParamConverter.toInt. Otherwise they are the params
		// type and 0; the third flag is always the OTT flag.
		if (header != null
				&& header.containsKey("toushe")
				&& header.containsKey("from_platform")) {
			String from_platform = header.get("from_platform");
			Logger.log("VkeyInfoProcess.java", 525, 40,
					"MediaPlayerMgr", "toushe, from_platform =" + from_platform);
			extraFlag[0] = 0x10;

			extraFlag[1] = ParamConverter.toInt(from_platform, platform);

		} else {
			extraFlag[0] = request.getType();
			extraFlag[1] = 0;
		}
		extraFlag[2] = TencentVideo.getOttFlag();
		
		
		ckey = CKeyFacade.getCKey(ckey_ver, time, request.getVid(),
				platform, DecoderSelector.getAppVer(),
				MediaPlayerConfig.CacheStamp.cacheKey, cdn, pver,
				TencentVideo.getStaGuid(), extraFlag, extraFlag.length);
		Logger.log("VkeyInfoProcess.java", 522, 40,
				"MediaPlayerMgr", "GenCkey version = "
						+ DecoderSelector.getAppVer() + " time= " + time + " vid = "
						+ request.getVid() + " ckeyver = " + ckey_ver
						+ " platform= " + DecoderSelector.getPlatform()
						+ " ottflag = " + TencentVideo.getOttFlag() 
						+ " requestUrlTargetType = " + -1);

        requestParams.put("cKey", ckey);
		return requestParams;
	}

	/**
	 * errorCallback flips changeHost before calling fetch(), so consecutive retries go to
	 * alternate hosts.
	 */
	protected String getRequestUrl() {
		String requestUrl;

		// 重试时在主备地址之间切换
		if (changeHost)
			requestUrl = CgiServerConfig.vkeyBakUrl;
		else
			requestUrl = CgiServerConfig.vkeyUrl;
		
		return requestUrl;
	}

	/**
	 * Issues the follow-up batch after a partial success. It computes the same idx range as
	 * fetch() but skips fetch()'s early-success check.
	 */
	private void sendRequest() {
		final String requestUrl = getRequestUrl();

		final RequestParams requestParams = buildRequest();

		int idxMin = fetchedClipCount + 1;
		int idxMax = fetchedClipCount + 1;
		if (this.videoInfo.getSectionList().size() - MediaPlayerConfig.PlayerConfig.java_cgi_fenpian_size > fetchedClipCount) {
			idxMax = fetchedClipCount + MediaPlayerConfig.PlayerConfig.java_cgi_fenpian_size;
		} else {
			idxMax = this.videoInfo.getSectionList().size();
		}

		if (this.videoInfo.getSt() == 8) {
			idxMin = idxMax = 1;
		}

		String idxStr = String.format("%d", idxMin);
		for (int i = idxMin + 1; i <= idxMax; i++)
			idxStr += String.format("|%d", i);

		requestParams.put("idx", idxStr);

		Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "[getvbkey] getRequestUrl = " + requestUrl);
		Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "[getvbkey] getQueryParams = " + requestParams.toString());
		try {
			ThreadPools.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("User-Agent", "qqlive");
						if (params != null && !TextUtils.isEmpty(params.getCookie())) {
							Logger.log("VkeyInfoProcess.java", 0, 40, "MediaPlayerMgr", "cookie is set");
							headers.put("Cookie", params.getCookie());
						} else {
							Logger.log("VkeyInfoProcess.java", 0, 40, "MediaPlayerMgr", "cookie is empty");
						}
						HttpUtils.httpPostWithHeaders(requestUrl, requestParams, headers, cgiCallback, errorCallback);
					} catch (Exception e) {
						Logger.logException("MediaPlayerMgr", e);
					}
				}
			});
		} catch (Throwable e) {
			Logger.logException("MediaPlayerMgr", e);
		}
	}

	/**
	 * vkey请求返回的回调
	 */
	private Response.Listener<String> cgiCallback = new Response.Listener<String>() {
		// A body with em 85 and type -3 refreshes the shared cached key and server time. It then
		// retries via fetch() while clipRetryCount is 0, 1 or 2. After that, the body is parsed
		// like any other result.
		@Override
		public void onResponse(String response) {
			Logger.log("VkeyInfoProcess.java", 0, 40, "MediaPlayerMgr", "VKey callback canceled: " + callback.isCancelled());
			Logger.log("VkeyInfoProcess.java", 679, 40, "MediaPlayerMgr", "[getvbkey]return = " + response);

			if (callback.isCancelled()) {
				return;
			}

			// Any response body, good or bad, resets the network-failure retry budget.
			retryCount = 0;
			if (null != response) {
				JSONObject json;
				String status = "";

				try {
					if (clipRetryCount < 3) {
						json = new JSONObject(HttpUtils.stripQzPrefix(response));
						status = json.has("s") ? json.getString("s") : "";

						Message message = new Message();
						boolean isErrCode85 = false;
						if ("o".equals(status)) {
						} else if (json.has("em") && json.has("type") && json.getInt("em") == 85 && json.getInt("type") == -3) {
							isErrCode85 = true;

							if (json.has("rand")) {
								MediaPlayerConfig.CacheStamp.cacheKey = json.getString("rand");
							}

							if (json.has("curTime")) {
								MediaPlayerConfig.CacheStamp.lastSyncTime = json.getLong("curTime");
								MediaPlayerConfig.CacheStamp.expireTime = SystemClock.elapsedRealtime();
							}
						}

						if (isErrCode85) {
							clipRetryCount++;
							Logger.log("VkeyInfoProcess.java", 679, 20, "MediaPlayerMgr", "[getvbkey] isErrCode85 time is wrong, retry :" + clipRetryCount);
							fetch();
							return;
						}
					}
					clipRetryCount = 0;

					// Advances the fetched count by one batch, or to the section count for the
					// last batch. It must end at the same idxMax the request used, or the next idx
					// range would repeat or skip sections. With 25 sections and batch 10: fetched
					// 11 becomes 21, then 21 becomes 25.
					fetchedClipCount = 
						videoInfo.getSectionList().size() - 
							MediaPlayerConfig.PlayerConfig.java_cgi_fenpian_size 
							> fetchedClipCount ? 
										fetchedClipCount += MediaPlayerConfig.PlayerConfig.java_cgi_fenpian_size
										: videoInfo.getSectionList().size();

					json = new JSONObject(HttpUtils.stripQzPrefix(response));
					status = json.has("s") ? json.getString("s") : "";

					Message message = new Message();

					if ("o".equals(status)) {
						JSONArray cilpArray = null;
						// Keys are read only from the first vi entry's cl.ci array.
						cilpArray = json.getJSONObject("vl").getJSONArray("vi") != null ? json.getJSONObject("vl").getJSONArray("vi").getJSONObject(0).getJSONObject("cl").getJSONArray("ci")
								: null;

						if (cilpArray != null) {
							// Each entry's 1-based idx picks the section to fill. parsedClipCount
							// grows once per returned entry, whether or not it has a key, and a
							// JSON error here falls into the catch below.
							for (int index = 0; index < cilpArray.length(); index++) {

								// 按返回的idx填充对应切片
								if (cilpArray.getJSONObject(index).has("idx"))
									videoInfo.getSectionList().get(cilpArray.getJSONObject(index).getInt("idx") - 1).setIndex(cilpArray.getJSONObject(index).getInt("idx"));

								if (cilpArray.getJSONObject(index).has("key"))
									videoInfo.getSectionList().get(cilpArray.getJSONObject(index).getInt("idx") - 1).setVkey(cilpArray.getJSONObject(index).getString("key"));
								parsedClipCount++;
							}
						}

						// While st is 2 and not every section has been parsed, the next batch is
						// requested and nothing is posted yet. Any other st ends with success
						// after one response, using whatever keys were filled.
						if (parsedClipCount != videoInfo.getSectionList().size() && videoInfo.getSt() == 2) {
							// 需要继续拉取
							sendRequest();
							return;
						} else {
							buildClipInfo(false);
							message.arg1 = sessionId;
							message.obj = videoInfo;
							message.what = 1;
						}
					} else {
						// getInt throws when em is absent, which routes to the catch; otherwise
						// failure carries em, fail type 112 and arg2 10006 on the shared
						// VideoInfo.
						videoInfo.setErrCode(json.getInt("em"));
						videoInfo.setFailType(112);
						if (json.has("msg"))
							videoInfo.setErrMsg(json.optString("msg"));
						if (json.has("exinfo"))
							videoInfo.setExInfo(json.optString("exinfo"));
						if (json.has("exmsg"))
							videoInfo.setExMsg(json.optString("exmsg"));
						message.arg1 = sessionId;
						message.obj = videoInfo;
						message.what = 0;
						message.arg2 = 10006;
					}

					handler.sendMessage(message);
				} catch (Exception e) {
					// Parse failures report a fresh VideoInfo rather than the shared one, with an
					// error code derived from the exception and arg2 40000.
					Message message = new Message();
					VideoInfo errorResult = new VideoInfo();
					errorResult.setErrCode(ExceptionCodes.getErrorCode(e));
					message.what = 0;
					message.arg1 = sessionId;
					message.arg2 = 40000;
					message.obj = errorResult;

					handler.sendMessage(message);
				}
			}

		}

	};

	/**
	 * Counts consecutive em 85 resync retries; reset to 0 once a response is parsed normally.
	 */
	private int clipRetryCount = 0;

	private Response.ErrorListener errorCallback = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.log("VkeyInfoProcess.java", 0, 40, "MediaPlayerMgr", "VKey callback canceled: " + callback.isCancelled());
			if (callback.isCancelled()) {
				return;
			}
			// 切换主备地址重试
			Logger.log("VkeyInfoProcess.java", 679, 20, "MediaPlayerMgr", "[getvkey]return = throwable" + (error != null ? error.toString() : ""));
			if (retryCount <= 2) {
				changeHost = !changeHost;
				Logger.log("VkeyInfoProcess.java", 0, 20, "MediaPlayerMgr", " change host, retry");
				retryCount++;
				fetch();
			} else {
				// 执行回调，通知系统错误
				int errcode = ExceptionCodes.getErrorCode(error);
				final String msg = error != null ? error.toString() : "";

				VideoInfo result = new VideoInfo();
				result.setErrCode(errcode);
				result.setFailType(112);
				result.setErrMsg(msg);

				Message message = new Message();
				message.obj = result;
				message.what = 0;
				message.arg1 = sessionId;
				message.arg2 = 10001;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * 构建下载切片信息
	 * 
	 * @param bReturn
	 *            是否只构建第一个切片
	 */
	private void buildClipInfo(boolean bReturn) {
		// bReturn limits output to section 0. Otherwise every section is covered, using whatever
		// vkey and key id each currently holds.
		int urlSize = bReturn ? 1 : videoInfo.getSectionList().size();

		try {
			if (videoInfo != null) {
					String[] allUrl = new String[urlSize];
					for (int i = 0; i < urlSize; i++) {
						// Each URL is the base URL plus the file name, with a query of vkey,
						// platform, definition name, bitrate, sdtfrom, guid and keyid. An
						// exception here is only logged, so the previous clip URLs stay in place.
						allUrl[i] = videoInfo.getBaseUrl() + videoInfo.getSectionList().get(i).getFileName() + "?&vkey=" + videoInfo.getSectionList().get(i).getVkey() + "&platform=" + DecoderSelector.getPlatform() + "&fmt="
									+ (videoInfo.getCurDefinition() == null ? "" : videoInfo.getCurDefinition().getmDefn()) + "&br=" + videoInfo.getBitrate() + "&sdtfrom=" + DecoderSelector.getSdtfrom() + "&guid="
									+ TencentVideo.getStaGuid() + "&keyid=" + videoInfo.getSectionList().get(i).getKeyId();
					}

					videoInfo.setClipUrls(allUrl);
			}
		} catch (Exception e) {
			Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "[getvbkey] clip url parse exception! ");
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		if (videoInfo != null) {
			sb.append("<CLIPMP4>");
			sb.append("<VERSION>2</VERSION>");
			sb.append("<CLIPSINFO>");
			for (int i = 0; i < urlSize; i++) {
				sb.append("<CLIPINFO>");
				sb.append("<DURATION>");
				// Section duration times 1,000,000, truncated to long; for example, 2.5 becomes
				// 2500000.
				sb.append(String.valueOf((long) (videoInfo.getSectionList().get(i).getDuration() * 1000.0 * 1000.0)));
				sb.append("</DURATION>");

				sb.append("<CLIPSIZE>");
				sb.append(String.valueOf(videoInfo.getSectionList().get(i).getSize()));
				sb.append("</CLIPSIZE>");

				// The XML repeats the URL's query fields, each as its own URLPARAM element, after
				// a URL element ending in a question mark.
				sb.append("<URL>");
				sb.append(videoInfo.getBaseUrl());
				sb.append(videoInfo.getSectionList().get(i).getFileName());
				sb.append("?");
				sb.append("</URL>");

				sb.append("<URLPARAM>");
				sb.append("vkey=" + videoInfo.getSectionList().get(i).getVkey());
				sb.append("</URLPARAM>");

				sb.append("<URLPARAM>");
				sb.append("platform=" + DecoderSelector.getPlatform());
				sb.append("</URLPARAM>");

				sb.append("<URLPARAM>");
				sb.append("fmt=" + (videoInfo.getCurDefinition() == null ? "" : videoInfo.getCurDefinition().getmDefn()));
				sb.append("</URLPARAM>");

				sb.append("<URLPARAM>");
				sb.append("br=" + videoInfo.getBitrate());
				sb.append("</URLPARAM>");

				sb.append("<URLPARAM>");
				sb.append("sdtfrom=" + DecoderSelector.getSdtfrom());
				sb.append("</URLPARAM>");
				
				sb.append("<URLPARAM>");
				sb.append("guid=" + TencentVideo.getStaGuid());
				sb.append("</URLPARAM>");

				sb.append("<URLPARAM>");
				sb.append("keyid=" + videoInfo.getSectionList().get(i).getKeyId());
				sb.append("</URLPARAM>");

				sb.append("</CLIPINFO>");
			}
			sb.append("</CLIPSINFO>");
			sb.append("</CLIPMP4>");
		}

		if (videoInfo != null) {
			videoInfo.setClipInfoXml(sb.toString());
		}
	}

	/**
	 * 分别在onSuccess和onResult中通知外部客户端的handler
	 * 
	 */
	private class ResultHandler extends Handler {
		/**
		 * Messages are handled on whatever looper is passed in; the fetcher passes
		 * ThreadPools.getLooper().
		 */
		public ResultHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 calls onFailure with the error code in arg2. what 1 calls onResult with the
			// filled VideoInfo.
			switch (msg.what) {
			case 0:
				// 数据获取失败的结果
				VideoInfo result = (VideoInfo) msg.obj;
				callback.onFailure(msg.arg1, msg.arg2, result);
				break;
			case 1:
				// 数据获取成功的结果
				result = (VideoInfo) msg.obj;
				callback.onResult(msg.arg1, result);
				break;
			default:
				// 其它消息直接交付给客户端
				callback.onFailure(msg.arg1, msg.arg2,null);
				break;
			}
		}
	}
}
