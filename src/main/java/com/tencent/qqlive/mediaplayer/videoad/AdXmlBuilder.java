/*
 * Turns ad video descriptions into the clip XML and URL lists the player consumes, and parses
 * playinfo XML that carries local URLs and data ids. buildPlayInfoXml describes the videos not yet
 * cached, keyed by their array index. parseDwXml reads playinfo entries back as PlayInfo objects
 * whose index points into that same array. The WithInfo builders then use a PlayInfo's local URL
 * for its index and fall back to the video's first remote URL otherwise. applyAdConfig copies
 * per-channel settings into the shared AppAdConfig singleton, and getMid caches a stat id in a
 * static field.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.AdSetting;
import com.tencent.omg.stat.StatConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.wrapper.PlayerWrapperConfig;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdXmlBuilder {
	/**
	 * build a xml for qqlive clip config.
	 * 
	 * @param videos
	 * @return
	 * @throws Exception
	 */
	public static String buildClipXml(AdVideoItem[] videos) throws Exception {

		String clipXml = new String();

		clipXml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		clipXml += "<CLIPMP4>\n";

		clipXml += "<ADURL>1</ADURL>\n";
		clipXml += "<CLIPSINFO>\n";

		// One CLIPINFO per video in array order, using only the first entry of each URL list. An
		// empty list makes get(0) throw, and an empty URL makes buildUrlXml throw, aborting the
		// whole build. An empty array yields an empty CLIPSINFO.
		for (int i = 0; i < videos.length; i++) {
			clipXml += "<CLIPINFO>\n";
			// build urls for the clip.
			clipXml += buildUrlXml(videos[i].getUrlList().get(0));
			clipXml += "<DURATION>";
			// The duration is scaled by 1000, so a duration of 15 is written as 15000.
			clipXml += (videos[i].getDuration() * 1000);
			clipXml += "</DURATION>\n";
			clipXml += "</CLIPINFO>\n";
		}
		clipXml += "</CLIPSINFO>\n";
		clipXml += "</CLIPMP4>\n";

		return clipXml;
	}

	/**
	 * 根据下载进度构造播放urls.
	 * 
	 * @param videos
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<AdUrlItem> packUrlItems(AdVideoItem[] videos) throws Exception {
		// Same per-video pairing as buildClipXml, but returned as AdUrlItem objects with the
		// duration left unscaled. An empty first URL aborts with the failing index in the message.
		ArrayList<AdUrlItem> grabUrls = new ArrayList<AdUrlItem>();
		AdUrlItem grabUrl;
		for (int i = 0; i < videos.length; i++) {
			if (TextUtils.isEmpty(videos[i].getUrlList().get(0))) {
				throw new Exception("PackUrlForSinglePlay url is null, index: " + i);
			}
			grabUrl = new AdUrlItem();
			grabUrl.setUrl(videos[i].getUrlList().get(0));
			grabUrl.setDuration(videos[i].getDuration());
			grabUrls.add(grabUrl);
		}

		return grabUrls;
	}

	public static String buildClipXmlWithInfo(final AdVideoItem[] videos, final ArrayList<PlayInfo> playInfos) throws Exception {

		boolean hasCache = false;
		String clipXml = new String();

		clipXml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		clipXml += "<CLIPMP4>\n";

		clipXml += "<ADURL>1</ADURL>\n";
		clipXml += "<CLIPSINFO>\n";

		// For each video, the first PlayInfo whose index equals the array position wins because of
		// the break. Later duplicates of that index are ignored, and indices outside 0..length-1
		// never match. Example: one PlayInfo with index 1 over three videos gives clip 0 remote,
		// clip 1 local and clip 2 remote.
		for (int i = 0; i < videos.length; i++) {
			// Reset for every video so that a match for one clip does not suppress the fallback
			// for the next.
			hasCache = false;
			if (playInfos != null) {
				for (PlayInfo info : playInfos) {
					if (i == info.getIndex()) {
						clipXml += "<CLIPINFO>\n";
						// build urls for the clip.
						clipXml += buildUrlXml(info.getLocalUrl());
						clipXml += "<DURATION>";
						// The duration still comes from the video, not the PlayInfo, and is scaled
						// by 1000 like the fallback branch.
						clipXml += (videos[i].getDuration() * 1000);
						clipXml += "</DURATION>\n";
						clipXml += "</CLIPINFO>\n";

						hasCache = true;
						break;
					}
				}
			}

			// Reached when playInfos is null or holds no entry for this index, so the first remote
			// URL is used.
			if (!hasCache) {
				clipXml += "<CLIPINFO>\n";
				// build urls for the clip.
				clipXml += buildUrlXml(videos[i].getUrlList().get(0));
				clipXml += "<DURATION>";
				clipXml += (videos[i].getDuration() * 1000);
				clipXml += "</DURATION>\n";
				clipXml += "</CLIPINFO>\n";
			}
		}
		clipXml += "</CLIPSINFO>\n";
		clipXml += "</CLIPMP4>\n";

		return clipXml;
	}

	public static ArrayList<AdUrlItem> packUrlItemsWithInfo(AdVideoItem[] videos, ArrayList<PlayInfo> playInfos) throws Exception {

		boolean hasCache = false;

		ArrayList<AdUrlItem> grabUrls = new ArrayList<AdUrlItem>();
		AdUrlItem grabUrl;
		// Same selection rule as buildClipXmlWithInfo, but builds AdUrlItems whose durations are
		// not scaled by 1000.
		for (int i = 0; i < videos.length; i++) {
			hasCache = false;
			if (playInfos != null) {
				for (PlayInfo info : playInfos) {
					if (i == info.getIndex()) {
						grabUrl = new AdUrlItem();
						grabUrl.setUrl(info.getLocalUrl());
						grabUrl.setDuration(videos[i].getDuration());
						grabUrls.add(grabUrl);
						hasCache = true;
						break;
					}
				}
			}

			if (!hasCache) {
				grabUrl = new AdUrlItem();
				grabUrl.setUrl(videos[i].getUrlList().get(0));
				grabUrl.setDuration(videos[i].getDuration());
				grabUrls.add(grabUrl);
			}
		}

		return grabUrls;
	}

	/**
	 * One parsed playinfo entry. index ties it to a position in the AdVideoItem array, localUrl
	 * replaces that video's remote URL in the WithInfo builders, and dataId is carried alongside.
	 */
	public static class PlayInfo {
		private String localUrl; // for dw task
		private String dataId; // for dw task
		private int index;

		public String getLocalUrl() {
			return localUrl;
		}

		public void setLocalUrl(String url) {
			localUrl = url;
		}

		public String getDataId() {
			return dataId;
		}

		public void setDataId(String id) {
			dataId = id;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * build a xml for simple play of qqlive clip.
	 * 
	 * @param videos
	 * @return
	 */
	public static String buildPlayInfoXml(AdVideoItem[] videos) {

		String xmlInfo = new String();

		xmlInfo += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n";
		xmlInfo += "<root>\n";

		for (int i = 0; i < videos.length; i++) {
			// just record not-cache video info
			if (!videos[i].isCache()) {
				xmlInfo += "<playinfo>\n";
				xmlInfo += "<index>\n";
				xmlInfo += Integer.toString(i);
				xmlInfo += "</index>\n";
				xmlInfo += "<vid>\n";
				xmlInfo += videos[i].getVid();
				xmlInfo += "</vid>\n";
				xmlInfo += "<dltype>\n";
				xmlInfo += "6";
				xmlInfo += "</dltype>\n";
				xmlInfo += "<format>\n";
				xmlInfo += videos[i].getDefinition();
				xmlInfo += "</format>\n";
				xmlInfo += "<url>\n";
				// Every URL in the list is written, unlike the clip builders, which use only the
				// first.
				for (String url : videos[i].getUrlList()) {
					xmlInfo += "<address>\n";
					xmlInfo += url;
					xmlInfo += "</address>\n";
				}
				xmlInfo += "</url>\n";
				// TODO:set correct save path.
				xmlInfo += "<savepath>\n";
				xmlInfo += videos[i].getSavePath();
				xmlInfo += "</savepath>\n";
				xmlInfo += "<formatid>\n";
				xmlInfo += videos[i].getCodeFormat();
				xmlInfo += "</formatid>\n";
				xmlInfo += "<filesize>";
				xmlInfo += videos[i].getFileSize();
				xmlInfo += "</filesize>\n";
				xmlInfo += "<bitrate>";
				xmlInfo += videos[i].getCodeRate();
				xmlInfo += "</bitrate>\n";
				xmlInfo += "</playinfo>\n";
			}
		}
		xmlInfo += "</root>\n";

		return xmlInfo;
	}

	public static ArrayList<PlayInfo> parseDwXml(final String xmlInfo) {

		ArrayList<PlayInfo> mPlayInfos = new ArrayList<AdXmlBuilder.PlayInfo>();

		DocumentBuilder db;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(xmlInfo)));

			// getElementsByTagName matches playinfo elements at any depth, in document order.
			NodeList playList = doc.getElementsByTagName("playinfo");

			Node aNode;
			PlayInfo info;
			for (int i = 0; i < playList.getLength(); i++) {
				info = new PlayInfo();
				aNode = playList.item(i);
				NodeList nodeChildren = aNode.getChildNodes();
				for (int j = 0; j < nodeChildren.getLength(); j++) {
					// Tag names compare case-insensitively, and other children, including
					// whitespace text nodes, are ignored. A missing localurl leaves null, and a
					// missing index leaves 0, the same fallback passed to ParamConverter.toInt.
					if (nodeChildren.item(j).getNodeName().equalsIgnoreCase("localurl")) {
						info.setLocalUrl(nodeChildren.item(j).getTextContent());
					} else if (nodeChildren.item(j).getNodeName().equalsIgnoreCase("dataid")) {
						info.setDataId(nodeChildren.item(j).getTextContent());
					} else if (nodeChildren.item(j).getNodeName().equalsIgnoreCase("index")) {
						info.setIndex(ParamConverter.toInt(nodeChildren.item(j).getTextContent(), 0));
					}
				}

				// The entry is added even when none of its recognised children were present.
				mPlayInfos.add(info);
			}
		} catch (DOMException e) {
			Logger.log("VideoAdUtils.java", 0, 10,
					"MediaPlayerMgr", "parseDwXml, DOMException");
			Logger.printException("MediaPlayerMgr", e);
		} catch (ParserConfigurationException e) {
			Logger.log("VideoAdUtils.java", 0, 10,
					"MediaPlayerMgr", "parseDwXml, ParserConfigurationException");
			Logger.printException("MediaPlayerMgr", e);
		} catch (SAXException e) {
			Logger.log("VideoAdUtils.java", 0, 10,
					"MediaPlayerMgr", "parseDwXml, SAXException");
			Logger.printException("MediaPlayerMgr", e);
		} catch (IOException e) {
			Logger.log("VideoAdUtils.java", 0, 10,
					"MediaPlayerMgr", "parseDwXml, IOException");
			Logger.printException("MediaPlayerMgr", e);
		}

		return mPlayInfos;
	}

	/**
	 * build urls xml by the url read-in from config info.
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	private static String buildUrlXml(String url) throws Exception {

		String xml = new String();

		if (TextUtils.isEmpty(url)) {
			throw new Exception("parseURL url is NULL");
		}
		// TODO: just simply split the split strings by &.
		String[] stringArray = url.split("&");
		if (stringArray == null) {
			Logger.log("VideoAdUtils.java", 0, 10,
					"MediaPlayerMgr", "stringarray not contain&, : " + url);
		} else {
			for (int i = 0; i < stringArray.length; i++) {
				// An empty piece, such as the middle of "a&&b" or a leading '&', throws.
				// String.split drops trailing empty pieces, so "a&b&" passes as two pieces.
				if (TextUtils.isEmpty(stringArray[i])) {
					throw new Exception("url is invalid, url: " + url);
				}
				if (i == 0) {
					xml += "<URL>";
					xml += stringArray[i];
					xml += "</URL>\n";
				} else {
					xml += "<CLIPPARAM>";
					xml += stringArray[i];
					xml += "</CLIPPARAM>\n";
				}
			}
		}

		return xml;
	}

	/**
	 * Process-wide cache for getMid, which stays null until StatConfig returns a non-empty value.
	 */
	private static String cachedMid = null;


	public static void applyAdConfig(TVK_PlayerVideoInfo videoInfo) 
	{
        // Every setting below is written onto the shared AppAdConfig singleton, so it stays in
        // effect until it is written again.
        AppAdConfig config = AppAdConfig.getInstance();
        
        // The flag can only turn test mode and ad logging on; nothing here turns them off when it
        // is false.
        if (PlayerWrapperConfig.isDebugAd)
        {
        	Logger.log("VideoAdUtils.java", 0, 40,
        			"MediaPlayerMgr", "setAdConfig, debug ad");

            config.setTestMode(true);
        
            AdSetting.enableAdLog(true);
        }
        

        // A null videoInfo looks up the config with an empty cid.
        MediaPlayerConfig.AdConfig ad_config = MediaPlayerConfig.getAdConfigForCid(videoInfo != null? videoInfo.getCid() : "");
        
        // A negative daily frequency is not passed through; any negative value, such as -5,
        // becomes -99. The per-video ad count below follows the same rule.
        if (ad_config.ad_times_one_day >= 0)
        {
        	config.setMaxAdFrequencyPerDay(ad_config.ad_times_one_day);
        }
        else
        {
        	config.setMaxAdFrequencyPerDay(-99);
        }
        
        if (ad_config.num_of_ad_for_one_video >= 0)
        {
        	config.setMaxAdAmount(ad_config.num_of_ad_for_one_video);
        }
        else
        {
        	config.setMaxAdAmount(-99);
        }
        // The same chid that VideoAdFactory.initAdConfig sets is written again here.
        config.setChid(DecoderSelector.getChid());
        
        config.setSkipAdText(ad_config.skip_ad_text);

        config.setEnableAdForCacheVideo(ad_config.offline_video_use_ad);

        // play type 3: offline playback
        if (videoInfo != null && videoInfo.getPlayType() == 3)
        {
        	config.setAdRequestTimeout(ad_config.offline_get_ad_timeout);
        }
        else
        {
        	config.setAdRequestTimeout(ad_config.get_ad_timeout);
        }

        config.setMinAdInterval(ad_config.min_interval_ad);
        config.setMaxSameAdInterval(ad_config.min_interval_thesame_ad);

        config.setSkipAdThreshold(ad_config.min_videosize_for_show_skip_button);
        
        config.setIsShowAdDetailButton(ad_config.is_show_ad_detail);
	
        config.setAdDetailShowTime(ad_config.show_ad_detail_time);

        config.setOpenLandingPageWay(ad_config.show_ad_mode);
        

        config.setMinVideoDurationForAd(ad_config.min_videosize_for_play_ad);
        config.setSupportFullscreenClick(ad_config.full_screen_can_click);
        
        config.setUseMma(ad_config.is_use_mma);

        
        
        // A url_list_type of 0 passes true for the list flag, and any other type passes false.
        config.setInterceptList(ad_config.url_list, (ad_config.url_list_type == 0) ? true : false);        
        
        config.setEnableWarnerHaveAd(ad_config.isSpecielDealForSkipWarner);

        config.setAppUI(ad_config.show_return, ad_config.show_countdown, ad_config.show_skip, ad_config.show_outputmute,
        			ad_config.show_detail, ad_config.show_fullscreen);
        config.setUseFullScreenClick(ad_config.use_fullscreen_click_detail);
	}
	
	/**
	 * Returns the cached id when it is non-empty; otherwise StatConfig is asked again, so an empty
	 * or failed lookup is retried on the next call. Any Throwable is logged, and the previous
	 * cached value, possibly null, is returned.
	 */
	public static String getMid(Context context) {
		if (!TextUtils.isEmpty(cachedMid)) {
			return cachedMid;
		}
		try {
			cachedMid = StatConfig.getMid(context);
		} catch (Throwable e) {
			Logger.printException("MediaPlayerMgr", e);
		}
		return cachedMid;
	}
}
