package com.tencent.qqlive.mediaplayer.vodcgi;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.CgiServerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.logic.VideoInfoCallback;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.logic.VideoInfoWrapper;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the video info CGI (getvinfo) for a video and hands the parsed answer (VideoInfoWrapper:
 * play url, definitions, and the answer itself) to the request's callback; the main server
 * first, the backup server once when it fails.
 */
public class VodLoader {
	private static final String TAG = "MediaPlayerMgr";
	private static VodLoader instance;

	public static synchronized VodLoader getInstance() {
		if (instance == null) {
			instance = new VodLoader();
		}
		return instance;
	}

	public void startRequest(int playId, VodRequest request, CancelableCallback callback) {
		request(playId, request, callback, CgiServerConfig.vinfoServer, true);
	}

	private void request(final int playId, final VodRequest request, final CancelableCallback callback,
			String server, final boolean retryOnBackup) {
		Uri.Builder builder = Uri.parse(server).buildUpon()
				.appendQueryParameter("vid", request.getVid())
				.appendQueryParameter("defn", request.getDefinition() == null ? "" : request.getDefinition())
				.appendQueryParameter("otype", "xml")
				.appendQueryParameter("platform", DecoderSelector.getPlatform())
				.appendQueryParameter("sdtfrom", DecoderSelector.getSdtfrom())
				.appendQueryParameter("guid", TencentVideo.getStaGuid())
				.appendQueryParameter("dtype", String.valueOf(request.getFormat()))
				.appendQueryParameter("getcdn", request.isGetCDN() ? "1" : "0");
		Map<String, String> property = request.getTerminalProperty();
		if (property != null) {
			for (Map.Entry<String, String> e : property.entrySet()) {
				builder.appendQueryParameter(e.getKey(), e.getValue());
			}
		}
		final String url = builder.build().toString();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "qqlive");
		if (!TextUtils.isEmpty(request.getCookie())) {
			headers.put("Cookie", request.getCookie());
		}
		Logger.log("VodLoader.java", 0, 40, TAG, "getvinfo: " + url);
		HttpUtils.httpGet(url, headers, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (callback.isCancelled()) {
					return;
				}
				new VideoInfoWrapper(new VideoInfoCallback() {
					@Override
					public void onSuccess(int id, VideoInfo videoInfo) {
						callback.onResult(id, videoInfo);
					}

					@Override
					public void onFailure(int id, int errorCode, String message) {
						VideoInfo videoInfo = new VideoInfo();
						videoInfo.setVid(request.getVid());
						videoInfo.setErrCode(errorCode);
						videoInfo.setErrMsg(message);
						callback.onFailure(id, errorCode, videoInfo);
					}
				}).onResponse(playId, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback.isCancelled()) {
					return;
				}
				if (retryOnBackup) {
					request(playId, request, callback, CgiServerConfig.vinfoBkServer, false);
					return;
				}
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setVid(request.getVid());
				int code = error.getStatusCode() > 0 ? 1000 + error.getStatusCode() : 1001;
				videoInfo.setErrCode(code);
				videoInfo.setErrMsg(String.valueOf(error.getMessage()));
				callback.onFailure(playId, code, videoInfo);
			}
		});
	}
}
