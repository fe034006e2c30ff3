package com.tencent.ads.service;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One ad request to the ad server and its answer. The server answers json:
 * {"code":0,"aid":"..","ads":[{"lcount":1,"vid":"..","duration":15,"urls":["http://.."],
 * "report":{"url":"http://..","time":0},"others":["http://.."]}]}; a code other than 0 or no
 * ads means no ad.
 */
public class AdLoad {
	private final AdRequest adRequest;
	private final AdRequestListener listener;
	private volatile boolean canceled;
	private ErrorCode errorCode;

	public AdLoad(AdRequest adRequest, AdRequestListener listener) {
		this.adRequest = adRequest;
		this.listener = listener;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	public AdRequestListener getListener() {
		return listener;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void cancel() {
		canceled = true;
	}

	/** Why doRequest gave no answer. */
	public ErrorCode getErrorCode() {
		return errorCode;
	}

	/** Asks the ad server; the answer, or null with getErrorCode set. */
	public AdResponse doRequest() {
		String url = Uri.parse(AdConfig.getInstance().getAdServerUrl()).buildUpon()
				.appendQueryParameter("vid", adRequest.getVid() == null ? "" : adRequest.getVid())
				.appendQueryParameter("coverid", adRequest.getCid() == null ? "" : adRequest.getCid())
				.appendQueryParameter("adtype", String.valueOf(adRequest.getAdType()))
				.appendQueryParameter("reqid", adRequest.getRequestId() == null ? "" : adRequest.getRequestId())
				.appendQueryParameter("guid", AdUserInfo.getInstance().getGuid())
				.build().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = new ErrorCode(ErrorCode.EC_NETWORK, "HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return parse(buf.toString("UTF-8"));
		} catch (Exception e) {
			SLog.d("AdLoad", "request failed: " + e);
			errorCode = new ErrorCode(ErrorCode.EC_NETWORK, String.valueOf(e));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	AdResponse parse(String text) throws Exception {
		JSONObject json = new JSONObject(text);
		JSONArray ads = json.optJSONArray("ads");
		if (json.optInt("code", 0) != 0 || ads == null || ads.length() == 0) {
			errorCode = new ErrorCode(ErrorCode.EC_NO_AD, json.optString("msg", "no ad"));
			return null;
		}
		AdResponse response = new AdResponse(adRequest);
		response.setAid(json.optString("aid"));
		response.setOaid(json.optString("oaid"));
		response.setTpid(json.optString("tpid"));
		response.setVideoDuration(adRequest.getVideoDura());
		AdItem[] items = new AdItem[ads.length()];
		for (int i = 0; i < items.length; i++) {
			JSONObject ad = ads.getJSONObject(i);
			AdItem item = new AdItem();
			item.setLcount(ad.optInt("lcount", i + 1));
			JSONObject report = ad.optJSONObject("report");
			item.setReportItem(new ReportItem(report == null ? "" : report.optString("url"),
					report == null ? 0 : report.optInt("time")));
			JSONArray others = ad.optJSONArray("others");
			if (others != null) {
				ReportItem[] otherItems = new ReportItem[others.length()];
				for (int j = 0; j < otherItems.length; j++) {
					otherItems[j] = new ReportItem(others.optString(j), 0);
				}
				item.setReportUrlOther(otherItems);
			}
			AdVideoItem video = new AdVideoItem();
			video.setVid(ad.optString("vid"));
			video.setDuration(ad.optInt("duration"));
			JSONArray urls = ad.optJSONArray("urls");
			if (urls != null) {
				for (int j = 0; j < urls.length(); j++) {
					if (!TextUtils.isEmpty(urls.optString(j))) {
						video.getUrlList().add(urls.optString(j));
					}
				}
			}
			item.setVideoItem(video);
			items[i] = item;
		}
		response.setAdItemArray(items);
		return response;
	}
}
