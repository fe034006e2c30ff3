/*
 * Collects playback quality measurements for one player and sends them as key-value statistics
 * events, each carrying the same session, device and video fields. Callers feed it through
 * onEvent, which maps external event codes to internal message ids, stamps times or reasons into
 * the payload map and posts it with postMessage to a private HandlerThread. MessageHandler then
 * updates the per-playback records and builds the reports, so report state is changed on that one
 * thread. A start message carrying a flow id resets every per-playback record, and a video-info
 * message must come next, because the handler drops other messages unless the session is online
 * with play type 2. During a retry, the stop-time reports are written to a disk cache keyed by
 * flow id instead of being sent, and cached lists are replayed by the first instance in a process
 * or on event 1000.
 */
package com.tencent.qqlive.mediaplayer.qualityreport;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.callback.PlayerCallback;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.plugin.PluginListener;
import com.tencent.qqlive.mediaplayer.report.ReportParams;
import com.tencent.qqlive.mediaplayer.report.StatInitializer;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.utils.Util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ReportMgr extends PluginListener implements PlayerCallback
{
	/**
	 * Shared by every instance in the process so that only the first constructed ReportMgr queues
	 * the replay of cached events; a one-element array lets the same object serve as both the lock
	 * and the value.
	 */
	private static boolean[] initFlags = {false};
	
	/**
	 * Session-level values copied into every report by fillCommonParams. A -1 in downloadKit, p2p
	 * or playerType means no value has been supplied yet, and the start message restores those
	 * defaults.
	 */
	private class SessionInfo
	{
		private int loginType = 0;
		private int vip = 0;
		private int downloadKit = -1;
		private int online = 0;
		private int p2p = -1;
		private int freeType = 0;			// 联通免流10/11/12，电信免流20
		private int testId = 0;				// 从VInfo的应答包获取
		private int confId = 0;
		private int playerType = -1;
		/**
		 * Set to the vt of the matched CDN URL whenever a buffering-end report is built;
		 * fillCommonParams does not write it into the report parameters.
		 */
		private int bufferVt = 0;
		private int seq = 0;				// 事件序列号，每发生一次事件，该序列号递增1		
		private String loginId = "";		// 登录ID
		private String loginEx = "";
		private String device = "";			// 端（机型等）
		private String resolution = "";		// 分辨率
		private String guid = "";			// STA_GUID
		private String uip = "";			// 用户IP
		private String osVer = "";			// OS版本
		private String cdnUip = "";			// CDN分配的用户IP
		private String cdnIp = "";
		private String p2pVer = "";			// P2P版本
		private String appVer = "";			// APP版本
		private String playerVer= "";		// 播放器SDK版本
		private float longitude= 0.0f;		// 经度
		private float latitude = 0.0f;		// 纬度
		private int sstrength = 0;
		private int speed = 0;               // 网络速度
	};

	private class FastOpenInfo {
	    private int flag;
	};
	
	/**
	 * One entry per ui element of the vinfo response. selectCdnIndex matches url as a substring of
	 * the playing URL, and the buffering, buffer-info and switch reports copy vt from the matched
	 * entry.
	 */
	private class CdnUrlInfo {
        private int vt;
        private String url;
    };
    
    /**
     * Timing of the step-5 report: startTime is stamped by message 5097 and code is filled by
     * updatePlayerType, while the report itself uses the current time as its end.
     */
    private class PrepareInfo {
        private long startTime;
        private long endTime;
        private String code ;
    };	
	
	/**
	 * Step-10 report: startTime is stamped by message 5106, and ip and code come from the payload
	 * of 5108.
	 */
	private class IpInfo {
        private long startTime;
        private long endTime;
        private String ip = "";
        private String code ;
    };
    
    /**
     * Step-15 report: startTime and downloadkit are set by message 5116, and ip and the wrapped
     * code come from the payload of 5117.
     */
    private class CdnInfo {
        private long startTime;
        private long endTime;
        private String ip = "";
        private String code ;
    }; 
 
    /**
     * Step-20 report: timed from the 5126 stamp to the moment message 5127 is handled.
     */
    private class ConnectInfo {
        private long startTime;
        private long endTime;
        private String ip = "";
        private String code;
    };   
    
    private class TimeInfo {
        private long time;
        private String tag;
    };

	/**
	 * Fields of the step-48 retry-start report, read from the 14106 payload; optime is the time
	 * onEvent stamped for event 900.
	 */
	private class RetryStat {
		private int reason;
		private long ptime;
		private long optime;
	};
	
	/**
	 * Fields of the step-49 retry-end report, read from the 14107 payload; optime is the time
	 * onEvent stamped for event 901.
	 */
	private class SwitchRetryStat {
		private int reason;
		private long ptime;
		private long optime;
	};
	
	/**
	 * state moves from 2 (after resetSegments) to 3 on message 5137, to 4 on 5138 and to 5 on
	 * 5139. items holds a single timing record at key 0 because 5137 resets before adding it.
	 * lastTime is the latest stamp, and a clock reading behind it is ignored.
	 */
	private class SegmentInfo {
		private int state;
		private long lastTime;
		private int count;
		private HashMap<Integer, SegmentItem> items;
	};
	
	/**
	 * One buffering interval, opened by message 5146 and closed and reported as step 30 by message
	 * 5147 or by the stop sequence.
	 */
	private class BufferingInfo {
		private long startTime;
		private long endTime;
		private int bufferDuration;
		private String code;
		private String extra = "";
		private int vt;
		private int urlIndex;
	};
	
	/**
	 * One buffer-info interval with a caller-supplied type, reported as step 31. It is opened by
	 * 5156 and closed by 5157, by a new 5156 or by the stop sequence.
	 */
	private class BufferInfo {
		private int type;
		private long startTime;
		private long endTime;
		private int bufferDuration;
		private String code;
		private String extra = "";
		private int vt;
		private int urlIndex;
	}

	/**
	 * A definition switch in progress, reported as step 45. bufferStart and resumeTime are stamped
	 * by pause start and pause end only while autoSwitchStarted is true.
	 */
	private class SwitchInfo {
		private int reason;
		private int auto;
		private int format;
		private long pauseStart;
		private long pauseEnd;
		private long bufferStart;
		private long resumeTime;
		private String code;
		private String url = "";
		private int vt;
		private int urlIndex;
	}	

	/**
	 * Pause totals for the step-35 report: count and totalDuration include every closed pause,
	 * while items keeps detail records for at most the first 20.
	 */
	private class PauseStats {
		private int count;
		private long totalDuration;
		private HashMap<Integer, PauseItem> items;
		private boolean paused;
		private long pauseStart;
	};
	
    /**
     * Buffer totals for the step-40 report. bufferCount and bufferDuration include only intervals
     * in which a 5179 mark set segmentStart, and items is capped at 20 records.
     */
    private class BufferStats {
    	private int count;
    	private int bufferCount;
    	private long startTime;
		private long bufferDuration;
		private HashMap<Integer, BufferItem> items;
		private boolean buffering;
		private long segmentStart;
    };

    /**
     * Values of the step-50 play-finish report; playDuration is in seconds.
     */
    private class PlayEndInfo {
    	private int reason;
    	private long timestamp;
    	private float playDuration;
    	private String code;
    };
    
	/**
	 * Used in two ways. Entries in segments carry vid, format and duration from message 5136,
	 * while the single item in segmentInfo.items carries the timing that reportSegments puts on
	 * the first array entry.
	 */
	private class SegmentItem {
		private long startTime;
		private long lastEndTime;
		private long pauseStart;
		private long pauseEnd;
		private float playDuration;
		private float duration;
		private int format;
		private String vid = "";
		private String code;
	}

	/**
	 * Detail of one pause: stime comes from pause start, and the other fields are filled at pause
	 * end for the first 20 pauses.
	 */
	private class PauseItem {
		private int reason;
		private int format;
		private long ptime;
		private long stime;
		private long etime;
		private String code;
		private String url = "";
	}

    /**
     * Detail of one buffer interval: pauseStart comes from the start payload, and the rest is
     * filled by message 5179 and endBufferStats.
     */
    private class BufferItem {
    	private int format;
    	private long pauseStart;
    	private long pauseEnd;
    	private long lastStartTime;
    	private long lastEndTime;
    	private String code;
	}
	
	/**
	 * Drives play-time accounting. pauseTiming adds time only outside PRAPARING and PREPARED, and
	 * reportPlayFinish reports zero seconds in those two states.
	 */
	enum PLAYER_STATUS {
		PRAPARING,
		PREPARED,
		PLAYING,
		PAUSE,
		BUFFERING,
		STOP
	};
	
	/**
	 * Per-video values from the video-info message and the vinfo response, copied into every
	 * report. flowId comes from the start message and is the key of the disk cache.
	 */
	private class VideoInfo
	{
		private long sequence = -1;
		
		private int type = 0;
		private int status = 0;
		private int dlType = 0;
		private int fmt = 0;
		private int rate = 0;
		private int clip = 0;
		
	    private float duration = 0.0f;
	    private String vid = "";
	    private String flowId = "";
	};	
	
	/**
	 * The start message resets these records in place instead of replacing them, so the objects
	 * live as long as the manager.
	 */
	private SessionInfo sessionInfo = new SessionInfo();
	private VideoInfo videoInfo = new VideoInfo();
	private FastOpenInfo fastOpenInfo = new FastOpenInfo();
	
	private TimeInfo timeInfo = new TimeInfo();
	private PrepareInfo prepareInfo = new PrepareInfo();
	private IpInfo ipInfo = new IpInfo();
	private CdnInfo cdnInfo = new CdnInfo();
	private ConnectInfo connectInfo = new ConnectInfo();
	
	private SegmentInfo segmentInfo = new SegmentInfo();
	/**
	 * Segment metadata from message 5136, keyed by the Index in its payload; reportSegments reads
	 * keys from 0 up to size minus one.
	 */
	private HashMap<Integer, SegmentItem> segments = new HashMap<Integer, SegmentItem>();
	
	/**
	 * Guards updateStartTime so that only the first start time of an open buffering interval is
	 * kept.
	 */
	private boolean bufferingStarted = false;
	private BufferingInfo bufferingInfo = new BufferingInfo();
	private PauseStats pauseStats = new PauseStats();
	private BufferStats bufferStats = new BufferStats();
	private boolean bufferInfoStarted = false;
	private BufferInfo bufferInfo = new BufferInfo();
	private boolean autoSwitchStarted = false;
	private SwitchInfo switchInfo = new SwitchInfo();
	private PlayEndInfo playEndInfo = new PlayEndInfo();
	
	private RetryStat retryInfo = new RetryStat();
	private SwitchRetryStat switchRetryInfo = new SwitchRetryStat();

	private Context context;
	private HandlerThread handlerThread;
    private MessageHandler handler;
    /**
     * Play type from the video-info message; the handler only handles most messages while this is
     * 2.
     */
    private int playType = 0;
	private final boolean confIdFlag = false;
	private final boolean loginFlag = true;
	/**
	 * True between a retry start and the matching retry end, so repeated retry starts send only
	 * one step-48 report and stop the timer once.
	 */
	private boolean eventSent = false;

	/**
	 * Runs on handlerThread and makes all per-playback changes. Apart from the replay, quit and
	 * start ids, it handles a message only if it is the video-info message or the session is
	 * online with play type 2.
	 */
	private class MessageHandler extends Handler
	{
		/**
		 * Lets the replay message act once for this handler; a later message with the same id
		 * falls through to the switch and matches no case.
		 */
		private boolean initPending = true;
		public MessageHandler(Looper looper)
		{
			super(looper);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			ReportMgr host = ReportMgr.this;
			if(msg.what == 0x7FFFFFFC && initPending)	// send cached events from the last playback
			{
				host.sendCachedEvents(host.context, "boss_cmd_player_quality_feitian");
				initPending = false;
			}
			else if(msg.what == 0x7FFFFFFD)
			{
				// Quit handshake used by release before API 18. release holds the lock until its
				// wait call gives it up, so this block cannot run before the waiter is ready, and
				// setting the flag under the lock lets the waiter's loop exit.
				synchronized(host.quitLock)
				{
					host.quitLock.notify();
					host.quitLock[0] = true;
				}
			}
			else
			{
				// A start message with a flow id clears every per-playback record and sets seq
				// back to 0, so this playback's reports are numbered from 0. Device, version and
				// guid fields are kept, because fillDeviceInfo and fillVersionInfo only fill them
				// when empty.
				if(msg.what == 4103)
				{// player start
					if(msg.obj != null)
					{
						host.sessionInfo.seq = 0;
						host.sessionInfo.bufferVt = 0;
						host.resetPlayEndInfo();
						host.resetSwitchInfo();
						host.resetBufferInfo();
						host.resetPauseStats();
						host.resetBufferStats();
						host.resetBufferingInfo();
						host.resetSegments();
						
						host.resetConnectInfo();
						host.resetCdnInfo();
						host.resetIpInfo();
						host.resetPrepareInfo();
						host.resetTimeInfo();
						
						host.sessionInfo.uip = "";
						host.sessionInfo.testId = 0;
						host.videoInfo.fmt = 0;
						host.videoInfo.rate = 0;
						host.videoInfo.dlType = 0;
						host.videoInfo.duration = 0;
						host.videoInfo.type = 0;
						host.videoInfo.status = 0;
						host.videoInfo.clip = 0;
						host.switchInfo.format = 0;
						host.bufferInfo.vt = 0;
						host.bufferInfo.urlIndex = 0;
						host.switchInfo.vt = 0;
						host.switchInfo.urlIndex = 0;
						host.bufferingInfo.vt = 0;
						host.bufferingInfo.urlIndex = 0;
						
						host.sessionInfo.confId = 0;
						host.sessionInfo.downloadKit = -1;
						host.sessionInfo.playerType = -1;
						host.videoInfo.vid = "";
						host.sessionInfo.online = 0;
						host.playType = 0;
						
						host.sessionInfo.loginType = 0;
						host.sessionInfo.loginId = "";
						host.sessionInfo.loginEx = "";
						host.sessionInfo.vip = 0;
						host.sessionInfo.freeType = 0;
						
						host.resetDownloadInfo();
						host.resetSwitchRetryInfo();
						host.resetRetryInfo();
						host.fastOpenInfo.flag = 0;
						host.playStartTime = 0;
						host.totalPlayDuration = 0;
						host.playerStatus = PLAYER_STATUS.PRAPARING;
						
						host.videoInfo.flowId = (String)msg.obj;	// set flow id
					}
				}
				else if(msg.what == 4102 || (host.sessionInfo.online != 0 && 2 == host.playType))
                {
					// Reached only for the video-info message or after one has marked the session
					// online with play type 2. Because the start message sets online and playType
					// to 0, every other message is dropped between a start and the next video-info
					// message.
					switch(msg.what)
                    {
                        case 4097:
                        {// getvinfo response
                            // Handles a vinfo response; an empty response skips parsing but still
                            // fills the version fields below.
                            String reponse = (String)msg.obj;
                            if(!TextUtils.isEmpty(reponse))
                            {
								// The previous CDN list and match are cleared first. If parsing
								// fails before a new list is built, later reports fall back to vt
								// 0 and URL index 0.
								if(host.cdnUrls != null)
								{
									for(int i = 0; i < host.cdnUrls.length; ++ i)
									{
										host.cdnUrls[i] = null;
									}
								}				
								host.currentCdnIndex = -1;
								host.cdnUrls = null;
								
                            	try
                                {
									// A response containing an XML declaration is parsed as XML;
									// any other response goes to parseVInfoJson.
									if(reponse.contains("<?xml"))
									{									
                                		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                		// Entity expansion and external entities are switched off.
                                		// If the parser rejects these features, the exception is
                                		// swallowed and parsing goes ahead without them.
                                		dbf.setExpandEntityReferences(false);
                                		try
                                		{
                                			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                		}
                                		catch(ParserConfigurationException e)
                                		{
                                			// parser does not support these features
                                		}
                                		Document document = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(reponse)));
                                		
                                		NodeList ipList = document.getElementsByTagName("ip");
                                		if(ipList.getLength() > 0)
                                		{
                                			// Takes the text of the first ip element as the user
                                			// IP; later ip elements are ignored.
                                			host.sessionInfo.uip = ipList.item(0).getFirstChild().getNodeValue();	                                				
                                		}
                                		
                                		NodeList tstList = document.getElementsByTagName("tstid");
                                		if(tstList.getLength() > 0)
                                		{
                                			host.sessionInfo.testId = Util.nullToInt(tstList.item(0).getTextContent(), 0);
                                		}
                                		
                                		// Takes fmt and rate from the first fi element that has an
                                		// sl child equal to 1, and the break skips later ones.
                                		// Example: fi(sl=0, id=2, br=300) followed by fi(sl=1,
                                		// id=10, br=800) gives fmt 10 and rate 800.
                                		NodeList fiList = document.getElementsByTagName("fi");
                                		for(int i = 0; i < fiList.getLength(); ++ i)
                                		{
                                			NodeList childList = fiList.item(i).getChildNodes();
                                			// fmt and rate start from 0 for each fi element, so a
                                			// selected element without id or br reports 0 for the
                                			// missing value.
                                			int tmpRate = 0;
                                			int fmt = 0;
                                			int selected = -1;
                                			for(int j = 0; j < childList.getLength(); ++ j)
                                			{
                                				if(childList.item(j).getNodeName().equalsIgnoreCase("sl"))
                                				{
                                					int sl = Util.nullToInt(childList.item(j).getTextContent(), 0);
                                					if(sl == 1)
                                					{
                                						selected = i;	
                                					}
                                				}
                                				else if(childList.item(j).getNodeName().equalsIgnoreCase("id"))
                                				{
													fmt = Util.nullToInt(childList.item(j).getTextContent(), 0);
                                				}
												else if(childList.item(j).getNodeName().equalsIgnoreCase("br"))
                                				{
													tmpRate = Util.nullToInt(childList.item(j).getTextContent(), 0);
                                				}
                                			}
                                			if(selected >= 0)
                                			{
												host.videoInfo.fmt = fmt;
												host.switchInfo.format = fmt;
												host.videoInfo.rate = tmpRate;
                                				break;
                                			}
                                		}
                                		
                                		NodeList dltypeList = document.getElementsByTagName("dltype");
                                		if(dltypeList.getLength() > 0)
                                		{
                                			host.videoInfo.dlType = Util.nullToInt(dltypeList.item(0).getFirstChild().getNodeValue(), 0);
                                		}
                                		
                                		// Every vi element and child is visited, so with several
                                		// vi elements the last value of each tag wins. The clip
                                		// count comes from the first fc child of a cl element.
                                		NodeList viList = document.getElementsByTagName("vi");
                                		for(int i = 0; i < viList.getLength(); ++ i)
                                		{
                                			NodeList childList = viList.item(i).getChildNodes();
                                			for(int j = 0; j < childList.getLength(); ++ j)
                                			{
												if(childList.item(j).getNodeName().equalsIgnoreCase("cl"))
                                				{
													NodeList childrenList = childList.item(j).getChildNodes();
													for(int k = 0; childrenList != null && k < childrenList.getLength(); ++ k)
													{
														if(childrenList.item(k).getNodeName().equalsIgnoreCase("fc"))
														{
															host.videoInfo.clip = Util.nullToInt(childrenList.item(k).getTextContent(), 0);
															break;
														}
													}
												}
                                				else if(childList.item(j).getNodeName().equalsIgnoreCase("vst"))
                                				{
													host.videoInfo.status = Util.nullToInt(childList.item(j).getTextContent(), 0);
                                				}
												else if(childList.item(j).getNodeName().equalsIgnoreCase("type"))
                                				{
													host.videoInfo.type = Util.nullToInt(childList.item(j).getTextContent(), 0);
                                				}
												else if(childList.item(j).getNodeName().equalsIgnoreCase("td"))
                                				{
													host.videoInfo.duration = (float)Util.nullToDouble(childList.item(j).getTextContent(), 0.0d);
                                				}
                                			}
                                		}
                                		
                                		// Builds cdnUrls in document order. An entry without vt
                                		// keeps 0 and an entry without url keeps null, which
                                		// selectCdnIndex skips.
                                		NodeList uiList = document.getElementsByTagName("ui");
                                		if(uiList.getLength() > 0)
                                		{
                                			host.cdnUrls = new CdnUrlInfo[uiList.getLength()];
                                			for(int i = 0; i < uiList.getLength(); ++ i)
                                			{
                                				host.cdnUrls[i] = host.new CdnUrlInfo();
                                				NodeList childList = uiList.item(i).getChildNodes();
                                				for(int j = 0; j < childList.getLength(); ++ j)
                                				{
                                					if(childList.item(j).getNodeName().equalsIgnoreCase("vt"))
                                    				{
														host.cdnUrls[i].vt = Util.nullToInt(childList.item(j).getTextContent(), 0);
                                    				}
													else if(childList.item(j).getNodeName().equalsIgnoreCase("url"))
                                    				{
														host.cdnUrls[i].url = childList.item(j).getTextContent();
                                    				}
                                				}                            				
                                			}
                                		}
									}
									else
									{
										host.parseVInfoJson(reponse);
									}
                                }
                                catch(Exception e)
                                {
                                    // Any parse failure, including a missing required key in the
                                    // JSON path, is logged together with the raw response; fields
                                    // set before the failure keep their new values.
                                    Logger.log("ReportMgr.java", 0, 10, "MediaPlayerMgr", "getvinfo response ==> (" + reponse + ")");
                                    Logger.logError("MediaPlayerMgr", e);
                                }
                            }
                            // Version fields are filled even when the response is empty or fails
                            // to parse.
                            host.fillVersionInfo();
                            break;
                        }
                        case 4098:
                        {// user info
                        	host.updateUserInfo((TVK_UserInfo)msg.obj);
                        	break;
                        }
                        case 4099:
                        {// device info
                        	host.fillDeviceInfo();
                        	break;
                        }
                        case 4101:
                        {// cdn info
                        	host.updateCdnInfo((HashMap<String, Object>)msg.obj);
                        	break;
                        }
                        case 4102:
                        {// video info
                            // Device and version fields are filled here so they are set before the
                            // first report of the video.
                            host.fillDeviceInfo();
                            host.fillVersionInfo();
                            TVK_PlayerVideoInfo videoInfo = (TVK_PlayerVideoInfo)msg.obj;
                            host.videoInfo.vid = videoInfo.getVid();
                            host.playType = videoInfo.getPlayType();
                            // An empty vid with play type 2 sets the fastopen flag that every
                            // later report of this playback carries.
                            if(TextUtils.isEmpty(videoInfo.getVid()) && videoInfo.getPlayType() == 2)
                            {
                            	host.fastOpenInfo.flag = 1;
                            }
                            
                            // Types 3 and 4 clear the online flag and any other type sets it. Only
                            // play type 2 lets later messages through the gate above.
                            if(3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType())
                            {
                                host.sessionInfo.online = 0;
                            }
                            else
                            {
                                host.sessionInfo.online = 1;
                            }
                            break;
                        }
                        case 5095:
                        {// time info report
                        	Context c = host.context;
                        	// The payload is the Long passed with event 10 and goes out as stime
                        	// in a step-0 report.
                        	long stime = (Long)msg.obj;
                        	ReportParams params = new ReportParams();
                        	host.fillCommonParams(params, 0);
                        	JSONObject data = new JSONObject();
                        	
                        	try
                        	{
                        		data.put("stime", stime);
                        		data.put("code", "");
                        	}
                        	catch(Exception e)
                        	{
                        		Logger.logError("MediaPlayerMgr", e);
                        	}
                        	
                        	host.sendReport(params, c, data, false);
                        	host.resetTimeInfo();
                        	break;
                        }
                        case 5097:
                        {// get player start
                            host.prepareInfo.startTime = System.currentTimeMillis();
                            break;
                        }
                        case 5098:
                        {// get player end
                        	// updatePlayerType runs first so that the step-5 report carries the
                        	// new playertype and the wrapped code.
                        	host.updatePlayerType((HashMap<String, Object>)msg.obj);
                            
                			Context c = host.context;
                			ReportParams params = new ReportParams();
                			host.fillCommonParams(params, 5);
                			JSONObject data = new JSONObject();
                			
                			try
                			{
                				// stime is 0 if no 5097 arrived since the last start or step-5
                				// report, because both reset it.
                				data.put("stime", host.prepareInfo.startTime);
                				data.put("etime", System.currentTimeMillis());
                				data.put("code", TextUtils.isEmpty(host.prepareInfo.code) ? "" : host.prepareInfo.code);
                			}
                			catch(Exception e)
                			{
                				Logger.logError("MediaPlayerMgr", e);
                			}
                			
                			host.sendReport(params, c, data, false);
                			host.resetPrepareInfo();
                			break;
                        }
                        case 5106:
                        {// get ip start
                            host.ipInfo.startTime = System.currentTimeMillis();
                            break;
                        }
                        case 5108:
                        {// get ip end
                            host.reportIpEvent(host.context, (HashMap<String, Object>)msg.obj);
                            break;
                        }
                        case 5116:
                        {// get cdn start
                        	// Stamps the CDN start time and stores downloadkit; the payload must
                        	// be non-null, since updateDownloadKit iterates it without a check.
                        	host.updateDownloadKit((HashMap<String, Object>)msg.obj);
                        	break;
                        }
                        case 5117:
                        {// get cdn end
                        	host.reportCdnEvent(host.context, (HashMap<String, Object>)msg.obj);
                        	break;
                        }
                        case 5126:
                        {// get vinfo start
        					host.connectInfo.startTime = System.currentTimeMillis();
        					break;
                        }
                        case 5127:
                        {// get vinfo end
            				Context c = host.context;
            				ReportParams params = new ReportParams();
                            // Step-20 report timing the vinfo request from the 5126 stamp to now,
                            // after which the record is cleared for the next request.
                            host.fillCommonParams(params, 20);
                            JSONObject data = new JSONObject();
                            
                            try
                            {
                                data.put("stime", host.connectInfo.startTime);
                                data.put("etime", System.currentTimeMillis());
                                data.put("ip", TextUtils.isEmpty(host.connectInfo.ip) ? "" : host.connectInfo.ip);
                                data.put("code", host.connectInfo.code);                    	
                            }
                            catch(Exception e)
                            {
                                Logger.logError("MediaPlayerMgr", e);
                            }
                            host.sendReport(params, c, data, false);
                            host.resetConnectInfo();
                            break;
                        }
                        case 5136:
                        {// segment info
        					host.cacheSegmentInfo(host.context, (HashMap<String, Object>)msg.obj);
        					break;
                        }
                        case 5137:
                        {// segment start
        					// A segment start discards any unreported segment data, including
        					// metadata from earlier 5136 messages, so metadata must arrive after
        					// this message. It then opens a single timing record at key 0 in state
        					// 3.
        					host.resetSegments();
        					SegmentItem item = host.new SegmentItem();
        					item.startTime = System.currentTimeMillis();
        					host.segmentInfo.lastTime = item.startTime;
        					host.segmentInfo.items.put(host.segmentInfo.items.size(), item);
        					host.segmentInfo.state = 3;
        					break;
                        }
                        case 5138:
                        {
        					// Records the last end time only in state 3 and only if the clock is
        					// not behind lastTime; the record then moves to state 4, so a repeat
        					// is ignored.
        					if(host.segmentInfo.items != null && host.segmentInfo.state == 3)
        					{
        						long currentTimeMillis = System.currentTimeMillis();
        						if(currentTimeMillis >= host.segmentInfo.lastTime)
        						{
        							SegmentItem item = host.segmentInfo.items.get(host.segmentInfo.items.size() - 1);
        							if(item != null)
        							{
        								item.lastEndTime = currentTimeMillis;
        								host.segmentInfo.lastTime = currentTimeMillis;
        								host.segmentInfo.state = 4;
        							}
        						}
        					}
        					break;
                        }
                        case 5139:
                        {
        					// Records the pause start only in state 4 and moves the record to
        					// state 5; in any other state, or with the clock behind lastTime,
        					// nothing changes.
        					if(host.segmentInfo.items != null && host.segmentInfo.state == 4)
        					{
        						long currentTimeMillis = System.currentTimeMillis();
        						if(currentTimeMillis >= host.segmentInfo.lastTime)
        						{
        							SegmentItem item = host.segmentInfo.items.get(host.segmentInfo.items.size() - 1);
        							if(item != null)
        							{
        								host.segmentInfo.state = 5;
        								item.pauseStart = currentTimeMillis;
        								host.segmentInfo.lastTime = currentTimeMillis;
        							}
        						}
        					}
        					break;
                        }
                        case 5140:
                        {// segment end
        					// Reports step 25 and then clears segment state, whether or not
        					// reportSegments actually sent anything.
        					host.reportSegments(host.context, (HashMap<String, Object>)msg.obj, false);
        					host.resetSegments();
        					break;
                        }
                        case 5146:
                        {// buffering start
        					host.updateStartTime((HashMap<String, Object>)msg.obj);
        					break;
                        }
                        case 5147:
                        {// buffering end
        					// The same map supplies the end fields and the network fields. The
        					// status then becomes PREPARED, in which pauseTiming counts nothing
        					// and resumeTiming starts a stretch only if none is running.
        					host.reportBufferingEnd(host.context, (HashMap<String, Object>)msg.obj, (HashMap<String, Object>)msg.obj, false);
        					host.playerStatus = PLAYER_STATUS.PREPARED;
        					break;
                        }
                        case 5156:
                        {// buffer info start
        					// A second start while an interval is open first closes and reports
        					// the open one with the current time as its end, so two intervals
        					// never overlap.
        					if(host.bufferInfoStarted)
        					{
        						HashMap<String, Object> dummy = new HashMap<String, Object>();
        						dummy.put("etime", System.currentTimeMillis());
        						host.reportBufferInfo(host.context, dummy, false);
        					}
        					host.startBufferInfo((HashMap<String, Object>)msg.obj);
        					break;
                        }
                        case 5157:
                        {// buffer info end
        					host.reportBufferInfo(host.context, (HashMap<String, Object>)msg.obj, false);
        					break;
                        }
                        case 5166:
                        {// pause start
        					// Sets BUFFERING and opens a pause only if none is open, so repeated
        					// starts keep the first start time. A detail record is added only
        					// while fewer than 20 pauses have ended: at the 21st start count is
        					// 20, so no record is added, yet its duration is still counted at the
        					// end.
        					host.playerStatus = PLAYER_STATUS.BUFFERING;
        					long currentTimeMillis = System.currentTimeMillis();
        					if(!host.pauseStats.paused)
        					{
        						host.pauseStats.paused = true;
        						if(host.pauseStats.items == null)
        						{
        							host.pauseStats.items = new HashMap<Integer, PauseItem>();
        							host.pauseStats.count = 0;
        							host.pauseStats.totalDuration = 0;
        						}
        						
        						if(host.autoSwitchStarted)
        						{
        							host.switchInfo.bufferStart = currentTimeMillis;
        						}
        						
        						host.pauseStats.pauseStart = currentTimeMillis;
        						if(host.pauseStats.count < 20)
        						{
        							PauseItem item = host.new PauseItem();
        							item.stime = currentTimeMillis;
        							host.pauseStats.items.put(host.pauseStats.items.size(), item);
        						}
        					}
        					// Called after the status change so that the running play stretch up
        					// to now is added to the total.
        					host.pauseTiming();
        					break;
                        }
                        case 5167:
                        {// pause end
        					// The status is set and the timer restarted before updatePauseEnd,
        					// which reads the pause start, not the play timer.
        					host.playerStatus = PLAYER_STATUS.PLAYING;
        					host.resumeTiming();
        					host.updatePauseEnd((HashMap<String, Object>)msg.obj);
        					break;
                        }
                        case 5168:
                        {
        					host.reportPauseStats(host.context, (HashMap<String, Object>)msg.obj, false);
        					break;
                        }
                        case 5176:
                        {// buffer stats start
        					host.startBufferStats((HashMap<String, Object>)msg.obj);
        					break;
                        }
                        case 5177:
                        {// buffer stats end
        					host.endBufferStats((HashMap<String, Object>)msg.obj);
        					break;
                        }
                        case 5178:
                        {
                        	host.reportBufferStats(host.context, (HashMap<String, Object>)msg.obj, false);
                        	break;
                        }
                        case 5179:
                        {
        					// While a buffer interval is open, stores the current time as
        					// segmentStart and as the latest item's lastStartTime; endBufferStats
        					// adds the time from this mark to the end, and a later mark replaces
        					// an earlier one.
        					long currentTimeMillis = System.currentTimeMillis();
        					if(host.bufferStats.buffering)
        					{
        						host.bufferStats.segmentStart = currentTimeMillis;
        						if(host.bufferStats.items != null)
        						{
        							BufferItem item = host.bufferStats.items.get(host.bufferStats.items.size() - 1);
        							if(item != null)
        								item.lastStartTime = currentTimeMillis;
        						}
        					}
        					break;
                        }
                        case 5186:
                        {// auto switch start
        					// A switch that is still open is reported with an empty map before the
        					// new one starts; its code and pause end stay as they were.
        					if(host.autoSwitchStarted)
        					{
        						HashMap<String, Object> dummy = new HashMap<String, Object>();
        						host.reportAutoSwitch(host.context, dummy, false);
        					}
        					host.startAutoSwitch((HashMap<String, Object>)msg.obj);
        					break;
                        }
                        case 5187:
                        {// auto switch end
        					// Closing a switch also closes any open buffer interval and pause with
        					// empty maps. It then reports buffer stats, pause stats and the
        					// switch, taking network fields and the switch's pause end and code
        					// from the caller's map.
        					HashMap<String, Object> dummy = new HashMap<String, Object>();
        					host.endBufferStats(dummy);
        					host.reportBufferStats(host.context, (HashMap<String, Object>)msg.obj, false);
        					host.updatePauseEnd(dummy);
        					host.reportPauseStats(host.context, (HashMap<String, Object>)msg.obj, false);
        					host.reportAutoSwitch(host.context, (HashMap<String, Object>)msg.obj, false);
        					break;
                        }
                        case 5196:
                        {// play stop
        					host.reportPlayStop((HashMap<String, Object>)msg.obj, false);
        					break;
                        }
                        case 14097:
                        {// current cdn url
        					// Matches the playing URL against the CDN list from the last vinfo
        					// response; it must come after that response to find an index.
        					host.selectCdnIndex((String)msg.obj);
        					break;
                        }
                        case 14098:
                        {
        					// Pausing stops the play timer; the two resume messages below restart
        					// it from now.
        					host.playerStatus = PLAYER_STATUS.PAUSE;
        					host.pauseTiming();
        					break;
                        }
                        case 14099:
                        {
        					host.playerStatus = PLAYER_STATUS.PLAYING;
        					host.resumeTiming();
        					break;
                        }
                        case 14100:
                        {
        					host.playerStatus = PLAYER_STATUS.PLAYING;
        					host.resumeTiming();
        					break;
                        }
                        case 14106:
                        {// retry start
        					// Only the first retry start sends step 48 and stops the timer;
        					// eventSent stays true until the retry end.
        					if(!host.eventSent)
        					{
        						host.reportRetryStats(host.context, (HashMap<String, Object>)msg.obj);
        						host.pauseTiming();
        					}
        					host.eventSent = true;
        					break;
                        }
                        case 14107:
                        {// retry end
        					// After a retry ends, the disk copy for this flow is removed and seq
        					// goes back to the value cacheRetryInfo saved. Example: seq 12 when
        					// caching began and cached reports numbered 12 to 17 means the step-49
        					// report goes out with seq 12. The timer then resumes.
        					if(host.eventSent)
        					{
        						String flowId = host.videoInfo.flowId;
        						if(!TextUtils.isEmpty(flowId))
        						{				
        							try
        							{
        								ReportDiskCache.removeData(flowId);
        							}
        							catch(Exception e)
        							{
        								Logger.logError("MediaPlayerMgr", e);
        							}
        						}
        						host.sessionInfo.seq = host.lastSeq;
        						host.reportSwitchStats(host.context, (HashMap<String, Object>)msg.obj);
        						host.resumeTiming();
        					}
        					// Both flags clear even when no retry start was seen, so the next
        					// caching request writes to disk again.
        					host.diskWritten = false;
        					host.eventSent = false;
        					break;
                        }
                        case 14116:
                        {// cache events before retrying
                        	host.cacheRetryInfo((HashMap<String, Object>)msg.obj);
                        	break;
                        }
                        default:
                        	break;
                    }
                }
			}			
		}
	}

	/**
	 * Built from the latest vinfo response; null before one arrives or when it lists no URLs.
	 */
	private CdnUrlInfo[] cdnUrls = null;
	/**
	 * Index into cdnUrls of the entry matched to currentUrl, or -1 when none matched; reports then
	 * send vt 0 and URL index 0.
	 */
	private int currentCdnIndex = -1;
	private String currentUrl = null;
	/**
	 * seq at the moment cacheRetryInfo ran, restored at retry end.
	 */
	private int lastSeq = 0;
	/**
	 * Reports built with diskWrite true, collected until cacheRetryInfo saves them and drops the
	 * list.
	 */
	private ArrayList<Properties> pendingEvents = null;
	/**
	 * Makes cacheRetryInfo act once per retry; cleared at retry end.
	 */
	private boolean diskWritten = false;
	private boolean[] quitLock;
	/**
	 * Set by release; postMessage drops every message after that.
	 */
	private boolean released = false;
	/**
	 * elapsedRealtime in ms at which the current play stretch began, or 0 while no stretch is
	 * being timed.
	 */
	private long playStartTime = 0l;
	/**
	 * Sum in ms of closed play stretches since the last start message.
	 */
	private long totalPlayDuration = 0l;

    private PLAYER_STATUS playerStatus = PLAYER_STATUS.PRAPARING;

	/**
	 * Opens the disk cache and starts the handler thread. For the first instance in the process it
	 * queues the replay of cached events, which therefore runs on the handler thread before any
	 * message posted later.
	 */
	public ReportMgr(Context c)
	{
		quitLock = new boolean[1];
		quitLock[0] = false;
		
		context = c;
		ReportDiskCache.init(context);
        handlerThread = new HandlerThread("syncThread");
        handlerThread.start();
        handler = new MessageHandler(handlerThread.getLooper());
		
		synchronized(initFlags)
		{
			if(!initFlags[0])
    		{
				initFlags[0] = true;
				this.postMessage(0x7FFFFFFC, null);	// send cached events once per process
    		}
		}
	}

	/**
	 * Loads every cached list and sends each entry under the given event id. The data field was
	 * saved as a JSON string and is turned back into a JSONObject; an entry whose string fails to
	 * parse is skipped and the rest still go out.
	 */
	@SuppressWarnings("unchecked")
	private void sendCachedEvents(Context c, String eventId)
	{
		ArrayList<Object> events;
		try
		{
			events = (ArrayList<Object>)ReportDiskCache.loadAll();
			// A null result or an exception while loading sends nothing.
			if(events == null)
			{
				return;
			}
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
			return;
		}
		for(int i = 0; i < events.size(); ++ i)
		{
			ArrayList<Properties> list = (ArrayList<Properties>)events.get(i);
			if(list != null)
			{
				Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "Last Event Msg:" + list.size());
				for(int j = 0; j < list.size(); ++ j)
				{
					Properties properties = list.get(j);
					if(properties != null)
					{
						// Convert string back to json
						String strData = (String)properties.remove("data");
						try
						{
							JSONObject jsonData = new JSONObject(strData);
							properties.put("data", jsonData);
						}
						catch(JSONException e)
						{
							Logger.logError("MediaPlayerMgr", e);
							continue;
						}
						trackEvent(c, eventId, properties);
					}									
				}
			}
		}
	}

	/**
	 * Stores the playing URL and picks the first cdnUrls entry whose non-empty url occurs inside
	 * it. Example: entries with urls aa and bb and a playing URL containing bb give index 1. With
	 * no match, or no list, the index stays -1.
	 */
	private void selectCdnIndex(String currentUrl)
    {
		this.currentUrl = currentUrl;
		currentCdnIndex = -1;
		if(cdnUrls != null && cdnUrls.length > 0 && !TextUtils.isEmpty(currentUrl))
		{
			int i = 0;
			for(; i < cdnUrls.length; ++ i)
			{
				if(!TextUtils.isEmpty(cdnUrls[i].url))
				{
					if(currentUrl.contains(cdnUrls[i].url))
					{
						break;
					}
				}
			}
			if(i == cdnUrls.length)
			{
				Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "find not current cdn from getvinfo reponse, " + "current cdn:" + currentUrl);
			}
			else
			{
				currentCdnIndex = i;
			}
		}
	}	

	/**
	 * Fills the retry record from the payload, with absent keys leaving 0 because the record is
	 * reset after each send. It then applies network fields and sends step 48 with the three
	 * values as strings.
	 */
	private void reportRetryStats(Context context, HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
			{
				continue;
			}
			if(entry.getKey().equalsIgnoreCase("reason"))
			{
				retryInfo.reason = (Integer)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("ptime"))
			{
				retryInfo.ptime = (Long)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("optime"))
			{
				retryInfo.optime = (Long)entry.getValue();
			}
		}
		
		updateNetInfo(map);
		ReportParams params = new ReportParams();
		fillCommonParams(params, 48);
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("reason", String.valueOf(retryInfo.reason));
			json.put("ptime", String.valueOf(retryInfo.ptime));
			json.put("optime", String.valueOf(retryInfo.optime));	
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
		}
		
		sendReport(params, context, json, false);
		resetRetryInfo();	
	}
	
	/**
	 * Same flow as reportRetryStats but for the retry-end payload, sent as step 49; cdn ip, p2p
	 * and speed come only from this payload since each report clears them.
	 */
	private void reportSwitchStats(Context context, HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
			{
				continue;
			}
			if(entry.getKey().equalsIgnoreCase("reason"))
			{
				switchRetryInfo.reason = (Integer)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("ptime"))
			{
				switchRetryInfo.ptime = (Long)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("optime"))
			{
				switchRetryInfo.optime = (Long)entry.getValue();
			}
		}
		
		updateNetInfo(map);
		ReportParams params = new ReportParams();
		fillCommonParams(params, 49);
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("reason", String.valueOf(switchRetryInfo.reason));
			json.put("ptime", String.valueOf(switchRetryInfo.ptime));
			json.put("optime", String.valueOf(switchRetryInfo.optime));	
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
		}
		
		sendReport(params, context, json, false);
		resetSwitchRetryInfo();	
	}
	
	/**
	 * Closes every open record in a fixed order (segments, buffering, buffer stats, pauses, buffer
	 * info, auto switch) and ends with the play-finish report. Each closing call gets a fresh map
	 * holding only the code, plus an end time where that record reads one, so keys meant for one
	 * record do not leak into another. With cacheFlag true, the reports go to pendingEvents and
	 * the final resets are skipped.
	 */
	private void reportPlayStop(HashMap<String, Object> map, boolean cacheFlag)
	{
	    String code = null;
	    Float playduration = null;
	    if(null != map)
	    {
	        code = (String)map.get("code");
	        // The caller's map may be null; code and playduration are then absent, and the later
	        // reports receive null network info.
	        playduration = (Float)map.get("playduration");
	    }
	    
	    HashMap<String, Object> dummy = new HashMap<String, Object>();
	    if(null != playduration)
	    {
	        dummy.put("playduration", playduration);
	    }
	    if(!TextUtils.isEmpty(code))
        {
            dummy.put("code", code); 
        }
	    reportSegments(context, dummy, cacheFlag);

		if(!cacheFlag)
		{
			resetSegments();	// reset for playing next video
		}
		
		dummy = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(code))
        {
			dummy.put("code", code); 
        }
		dummy.put("etime", System.currentTimeMillis());

		// The caller's map is passed as netInfo so its cdn, p2p and speed values reach the
		// buffering report.
		reportBufferingEnd(context, dummy, map, cacheFlag);

		dummy = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(code))
        {
			dummy.put("code", code); 
        }
		// Closes any open buffer interval at the current time before the totals are reported.
		endBufferStats(dummy);
		reportBufferStats(context, map, cacheFlag);

		dummy = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(code))
        {
			dummy.put("code", code);
        }
		// Closes any open pause at the current time so its length is in the totals reported next.
		updatePauseEnd(dummy);
		reportPauseStats(context, map, cacheFlag);

		dummy = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(code))
		{
			dummy.put("code", code);
		}
		dummy.put("etime", System.currentTimeMillis());
		updateNetInfo(map);
		reportBufferInfo(context, dummy, cacheFlag);

		dummy = new HashMap<String, Object>();
		reportAutoSwitch(context, map, cacheFlag);
		reportPlayFinish(context, map, cacheFlag);
	}
	
	private void resetPlayEndInfo()
	{
	    playEndInfo.reason = 0;
	    playEndInfo.playDuration = 0.0f;
	    playEndInfo.code = "";
	    playEndInfo.timestamp = 0;
	}

	/**
	 * Also clears autoSwitchStarted, so a closed switch is not reported again.
	 */
	private void resetSwitchInfo()
	{
		switchInfo.reason = 0;
		switchInfo.auto = 0;
		switchInfo.format = 0;
		switchInfo.pauseStart = 0;
		switchInfo.pauseEnd = 0;
		switchInfo.code = "";
		switchInfo.bufferStart = 0;
		switchInfo.resumeTime = 0;
		switchInfo.url = "";
		switchInfo.vt = 0;
		switchInfo.urlIndex = 0;
		autoSwitchStarted = false;
	}

	/**
	 * Also clears bufferInfoStarted, so reportBufferInfo sends nothing until the next start.
	 */
	private void resetBufferInfo()
	{
		bufferInfo.type = 0;
		bufferInfo.startTime = 0;
		bufferInfo.endTime = 0;
		bufferInfo.bufferDuration = 0;
		bufferInfo.code = "";
		bufferInfo.extra = "";
		bufferInfo.vt = 0;
		bufferInfo.urlIndex = 0;
		bufferInfoStarted = false;
	}

	/**
	 * Setting items to null makes the next pause start allocate a new map and zero the counters.
	 */
	private void resetPauseStats()
	{
		if(pauseStats.items != null)
		{
			pauseStats.items.clear();
			pauseStats.items = null;
		}
		pauseStats.count = 0;
		pauseStats.totalDuration = 0;
		pauseStats.pauseStart = 0;
		pauseStats.paused = false;
	}

	/**
	 * Setting items to null makes the next buffer start allocate a new map and zero the counters.
	 */
	private void resetBufferStats()
	{
		if(bufferStats.items != null)
		{
			bufferStats.items.clear();
			bufferStats.items = null;
		}
		bufferStats.count = 0;
		bufferStats.bufferCount = 0;
		bufferStats.startTime = 0;
		bufferStats.bufferDuration = 0;
		bufferStats.buffering = false;
		bufferStats.segmentStart = 0;
	}

	/**
	 * Also clears bufferingStarted, so the next buffering start records its own start time.
	 */
	private void resetBufferingInfo()
	{
		bufferingInfo.startTime = 0;
		bufferingInfo.endTime = 0;
		bufferingInfo.bufferDuration = 0;
		bufferingInfo.code = "";
		bufferingInfo.extra = "";
		bufferingInfo.vt = 0;
		bufferingInfo.urlIndex = 0;
		bufferingStarted = false;
	}	
	
	private void resetConnectInfo()
    {
	    connectInfo.startTime = 0;
	    connectInfo.endTime = 0;
	    connectInfo.ip = "";
	    connectInfo.code = "";
    }
	
	private void resetCdnInfo()
    {
	    cdnInfo.startTime = 0;
	    cdnInfo.endTime = 0;
	    cdnInfo.ip = "";
	    cdnInfo.code = "";
    }
	
	private void resetIpInfo()
    {
	    ipInfo.startTime = 0;
	    ipInfo.endTime = 0;
	    ipInfo.ip = "";
	    ipInfo.code = "";
    }
	
	private void resetPrepareInfo()
    {
	    prepareInfo.startTime = 0;
	    prepareInfo.endTime = 0;
	    prepareInfo.code = "";
    }
	
	private void resetTimeInfo()
    {
	    timeInfo.time = 0;
	    timeInfo.tag = "";
    }	

	/**
	 * Logs every id and then queues the message unless release has run; messages are handled in
	 * posting order on handlerThread.
	 */
	public void postMessage(int id, Object param)
	{
		Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "ReportMgr, id=" + id + ", params:" + (param == null ? "" : param.toString()));
		if(!released)
		{
			Message message = new Message();
			message.what = id;
			message.obj = param;
			handler.sendMessage(message);
		}
	}

	/**
	 * Stops the handler thread and waits for it to finish. On API 18 and later quitSafely lets
	 * already queued messages run first. On older versions a quit message is queued and the caller
	 * blocks until the handler reaches it, so earlier messages are processed before quit drops the
	 * rest.
	 */
	public void release()
	{
		released = true;
		if(handlerThread != null)
		{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				handlerThread.quitSafely();
			}
			else
			{
				synchronized(quitLock)
				{
					quitLock[0] = false;
					Message message = new Message();
					message.what = 0x7FFFFFFD;
					handler.sendMessage(message);
					while(!quitLock[0])
					{
						try
						{
							// A timed wait, so the loop checks the flag again at least every 5 s;
							// an interruption is logged and the wait goes on.
							quitLock.wait(5000L, 0);
						}
						catch(InterruptedException e)
						{
							Logger.logError("MediaPlayerMgr", e);
						}
					}
				}
				handlerThread.quit();
			}
			try
			{
				handlerThread.join();
			}
			catch(InterruptedException e)
			{
				Logger.logError("MediaPlayerMgr", e);
			}
			handlerThread = null;
		}
	}

	private void fillCommonParams(ReportParams params, int step)
	{
		// Each report uses one sequence number, including reports written to disk instead of sent.
		params.put("seq", sessionInfo.seq ++);
		params.put("step", step);
		
		params.put("loginid", sessionInfo.loginId);
	    params.put("loginex", sessionInfo.loginEx);
        params.put("logintype", sessionInfo.loginType);
        
        params.put("guid", sessionInfo.guid);
		params.put("uip", sessionInfo.uip);
		params.put("cdnuip", sessionInfo.cdnUip);
		params.put("cdnip", sessionInfo.cdnIp);
		
		params.put("longitude", String.valueOf(sessionInfo.longitude));
		params.put("latitude", String.valueOf(sessionInfo.latitude));

		params.put("vip", sessionInfo.vip);
		params.put("downloadkit", sessionInfo.downloadKit);
		params.put("online", sessionInfo.online);
		params.put("p2p", sessionInfo.p2p);
		params.put("freetype", sessionInfo.freeType);
		params.put("sstrength", sessionInfo.sstrength);

		Context context = this.context;
		int nwType = DeviceInfo.getNetworkType(context);
		int nwSubType = DeviceInfo.getNetworkSubType(context);
		// Network type 4, 3 or 2 is reported as is. Otherwise subtype 1 gives 1, subtype 5 gives
		// 10, and anything else gives 0. Example: type 0 with subtype 5 reports 10.
		int network = 0;					
		if(4 == nwType)
		{
			network = 4;
		}
		else if(3 == nwType)
		{
			network = 3;
		}
		else if(2 == nwType)
		{
			network = 2;
		}
		else if(1 == nwSubType)
		{
			network = 1;
		}
		else if(5 == nwSubType)
		{
			network = 10;
		}
		params.put("network", network);

		params.put("speed", sessionInfo.speed);
		
		params.put("device", sessionInfo.device);
		params.put("resolution", sessionInfo.resolution);
		params.put("osver", sessionInfo.osVer);
		
		params.put("testid", sessionInfo.testId);
		params.put("p2pver", sessionInfo.p2pVer);
		params.put("appver", sessionInfo.appVer);
		params.put("playerver", sessionInfo.playerVer);
		params.put("playertype", sessionInfo.playerType);
		
		params.put("confid", sessionInfo.confId);
		params.put("flowid", videoInfo.flowId);
		params.put("platform", DecoderSelector.getPlayerUid());
		
		params.put("dltype", videoInfo.dlType);
		params.put("vid", videoInfo.vid);
		params.put("fmt", videoInfo.fmt);
		params.put("rate", videoInfo.rate);
		params.put("clip", videoInfo.clip);
		params.put("status", videoInfo.status);
		params.put("type", videoInfo.type);
		params.put("duration", String.valueOf(videoInfo.duration));
		params.put("fastopen", fastOpenInfo.flag);			
	}

	/**
	 * Failures from the stat service are logged and not retried; the properties are logged in
	 * either case.
	 */
	private void trackEvent(Context context, String evId, Properties properties)
	{
		try
	    {
			StatServiceImpl.trackCustomKVEvent(context, evId, properties, StatInitializer.getReportedInfo());			    				    
		}
	    catch(Exception e)
	    {
	    	Logger.logError("MediaPlayerMgr", e);
	    }
		Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "Event Msg ==> (" + properties.toString() + ")");			    					
	}

	/**
	 * With diskWrite false the data goes out at once as a JSONObject. With true it is stored as a
	 * string in pendingEvents, and only when a flow id is set. The network fields are cleared
	 * after every report, so a value from updateNetInfo or updateCdnInfo reaches only the next
	 * report.
	 */
	private void sendReport(ReportParams params, Context context, JSONObject data, boolean diskWrite)
	{
		if(diskWrite)
		{
			params.put("data", data.toString());// stored as string for the disk cache
			if(pendingEvents == null)
			{
				pendingEvents = new ArrayList<Properties>();
			}
			if(!TextUtils.isEmpty(videoInfo.flowId))
			{
				pendingEvents.add(params.build());
				Logger.log("ReportMgr.java", 0, 40, "MediaPlayerMgr", "Write Disk Event Msg ==> (" + params.toString() + ")");					
			}			
		}
		else
		{
			params.put("data", data);
			trackEvent(this.context, "boss_cmd_player_quality_feitian", params.build());
		}
		resetDownloadInfo();
	}

	/**
	 * Prefixes the given code with 50 when hardware decoding was requested and with 10 otherwise.
	 * Example: code 1101 becomes 101101 in the second case.
	 */
	private String wrapCode(String givenCode)
    {
        String code;
        if(DecoderSelector.hwDecodeRequested)
        {
            code = String.format("%s%s", 50, givenCode);
        }
        else
        {
            code = String.format("%s%s", 10, givenCode);
        }
        return code;
    }
	
	/**
	 * Sends step 10 with ip and code taken unwrapped from the payload; stime is 0 if no ip start
	 * was seen since the last report.
	 */
	private void reportIpEvent(Context context, HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
				continue;
			if(entry.getKey().equalsIgnoreCase("ip"))
			{
				ipInfo.ip = (String)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("code"))
			{
				ipInfo.code = (String)entry.getValue();
			}
		}
		
		ReportParams params = new ReportParams();
		fillCommonParams(params, 10);
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("stime", ipInfo.startTime);
			json.put("etime", System.currentTimeMillis());
			json.put("ip", TextUtils.isEmpty(ipInfo.ip) ? "" : ipInfo.ip);
			json.put("code", TextUtils.isEmpty(ipInfo.code) ? "" : ipInfo.code);	
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
		}
		sendReport(params, context, json, false);
		resetIpInfo();
	}

	/**
	 * The CDN start time is stamped here, so the step-15 report measures from this message; the
	 * map must not be null.
	 */
	private void updateDownloadKit(HashMap<String, Object> map)
	{
		cdnInfo.startTime = System.currentTimeMillis();
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
				continue;
			if(entry.getKey().equalsIgnoreCase("downloadkit"))
			{
				sessionInfo.downloadKit = (Integer)entry.getValue();
			}
		}
	}

	/**
	 * Sends step 15 with the CDN ip and a wrapped code, timed from the stamp made by
	 * updateDownloadKit.
	 */
	private void reportCdnEvent(Context context, HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
				continue;
			if(entry.getKey().equalsIgnoreCase("ip"))
			{
				cdnInfo.ip = (String)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("code"))
			{
				cdnInfo.code = wrapCode((String)entry.getValue()); 
			}
		}
		
		ReportParams params = new ReportParams();
		fillCommonParams(params, 15);
		JSONObject json = new JSONObject();
		try
		{
			json.put("stime", cdnInfo.startTime);
			json.put("etime", System.currentTimeMillis());
			json.put("ip", TextUtils.isEmpty(cdnInfo.ip) ? "" : cdnInfo.ip);
			json.put("code", TextUtils.isEmpty(cdnInfo.code) ? "" : cdnInfo.code);
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
		}
		
		sendReport(params, context, json, false);
		resetCdnInfo();
	}

	/**
	 * Stores segment metadata under the payload's Index key (case-insensitive). A payload without
	 * an index, or with a negative one, is ignored, and a repeated index replaces the earlier
	 * entry.
	 */
	private void cacheSegmentInfo(Context context, HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		SegmentItem item = new SegmentItem();
		int idx = -1;
		
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
			{
				continue;
			}
			if(entry.getKey().equalsIgnoreCase("format"))
			{
				item.format = (Integer)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("duration"))
			{
				item.duration = (Float)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("vid"))
			{
				item.vid = (String)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("Index"))
			{
				idx = (Integer)entry.getValue();
			}			
		}

		if(idx >= 0)
		{
			segments.put(idx, item);
		}
	}

	/**
	 * Returns -1 without sending when there is no payload, no segment opened since the last reset
	 * (state 2), no metadata, the clock is behind lastTime, or no timing record. Otherwise it
	 * stamps pauseEnd, applies code and playduration, and sends step 25 with one array entry per
	 * metadata index, returning 0.
	 */
	private int reportSegments(Context context, HashMap<String, Object> map, boolean cacheFlag)
	{
		if(map == null || segmentInfo.items == null || segmentInfo.state == 2)
		{
			return -1;
		}
		
		if(segments.size() <= 0)
		{
			return -1;
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		if(currentTimeMillis < segmentInfo.lastTime)
		{
			return -1;
		}
		
		SegmentItem parent = segmentInfo.items.get(segmentInfo.items.size() - 1);
		if(parent == null)
		{
			return -1;
		}
		parent.pauseEnd = currentTimeMillis;
		
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
				continue;
			if(entry.getKey().equalsIgnoreCase("code"))
			{
				parent.code = wrapCode((String)entry.getValue());
			}
			else if(entry.getKey().equalsIgnoreCase("playduration"))
			{
			    parent.playDuration = (Float)entry.getValue();
			}
		}
		
		ReportParams params = new ReportParams();
		fillCommonParams(params, 25);
		JSONObject json = new JSONObject();
		
		try
		{
			JSONArray segArray = new JSONArray();
			JSONObject segJson = null;
			
			for(int i = 0; i < segments.size(); ++ i)
			{
				segJson = new JSONObject();
				SegmentItem item = segments.get(i);
				if(item != null)
				{
					segJson.put("vid", item.vid);
					segJson.put("format", item.format);
					segJson.put("duration", item.duration);
					
					// Only the first entry takes the timing record's times and code; later entries
					// use the timing fields of their own metadata item, which cacheSegmentInfo
					// does not set.
					if(i == 0)
					{
						segJson.put("stime", parent.startTime);
						segJson.put("letime", parent.lastEndTime);						
						segJson.put("pstime", parent.pauseStart);
						segJson.put("petime", parent.pauseEnd);
						segJson.put("playduration", parent.playDuration);
						segJson.put("code", TextUtils.isEmpty(parent.code) ? "" : parent.code);
					}
					else
					{
						segJson.put("stime", item.startTime);
						segJson.put("letime", item.lastEndTime);					
						segJson.put("pstime", item.pauseStart);
						segJson.put("petime", item.pauseEnd);
						segJson.put("playduration", item.playDuration);
						segJson.put("code", TextUtils.isEmpty(item.code) ? "" : item.code);
					}				
					segArray.put(segJson);
				}
			}
			json.put("val", segArray);
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
		}
		
		sendReport(params, context, json, cacheFlag);
		return 0;
	}

	/**
	 * Leaves state 2, which makes reportSegments refuse until the next segment start, and
	 * allocates a fresh items map so the handlers can put into it without a null check.
	 */
	private void resetSegments()
	{
		if(segmentInfo.items != null)
		{
			segmentInfo.items.clear();
			segmentInfo.items = null;
		}
		segmentInfo.state = 2;
		segmentInfo.lastTime = 0;
		segmentInfo.count = 0;
		segmentInfo.items = new HashMap<Integer, SegmentItem>();
		segments.clear();
	}

	/**
	 * Only the first stime of an open interval is kept; bufferingStarted becomes true even when
	 * the map has no stime key.
	 */
	private void updateStartTime(HashMap<String, Object> map)
	{
		if(!bufferingStarted)
		{
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("stime"))
				{
					bufferingInfo.startTime = (Long)entry.getValue();
				}
			}
			bufferingStarted = true;
		}
	}

	/**
	 * Sends step 30 only while a buffering interval is open. map supplies bufferduration, code and
	 * etime, and netInfo supplies network fields; a key missing from map leaves the earlier value.
	 */
	private void reportBufferingEnd(Context context, HashMap<String, Object> map, HashMap<String, Object> netInfo, boolean cacheFlag)
	{
		if(map == null)
		{
			return;
		}
		
		if(bufferingStarted)
		{
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("bufferduration"))
				{
					bufferingInfo.bufferDuration = (Integer)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("code"))
				{
					bufferingInfo.code = wrapCode((String)entry.getValue()); 
				}
				else if(entry.getKey().equalsIgnoreCase("etime"))
				{
					bufferingInfo.endTime = (Long)entry.getValue();
				}
			}
			
			updateNetInfo(netInfo);
			
			ReportParams params = new ReportParams();
			fillCommonParams(params, 30);
			
			// CDN fields come from the entry matched to the playing URL; with no match both are 0.
			if(currentCdnIndex >= 0)
			{
				bufferingInfo.vt = cdnUrls[currentCdnIndex].vt;
				bufferingInfo.urlIndex = currentCdnIndex;
			}
			else
			{
				bufferingInfo.vt = 0;
				bufferingInfo.urlIndex = 0;
			}
			sessionInfo.bufferVt = bufferingInfo.vt;
			JSONObject json = new JSONObject();
			
			try
			{
				json.put("stime", bufferingInfo.startTime);
				json.put("etime", bufferingInfo.endTime);
				json.put("bufferduration", bufferingInfo.bufferDuration);
				json.put("url", TextUtils.isEmpty(currentUrl) ? "" : currentUrl);
				json.put("vt", bufferingInfo.vt);
				json.put("urlindex", bufferingInfo.urlIndex);
				json.put("code", TextUtils.isEmpty(bufferingInfo.code) ? "" : bufferingInfo.code);
			}
			catch(Exception e)
			{
				Logger.logError("MediaPlayerMgr", e);
			}
			sendReport(params, context, json, cacheFlag);
			if(!cacheFlag)
			{
				resetBufferingInfo();
			}
		}
	}
	
	/**
	 * Only the first start of an interval records type and stime; a later start while one is open
	 * changes nothing here.
	 */
	private void startBufferInfo(HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		if(!bufferInfoStarted)
		{
			bufferInfoStarted = true;
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("type"))
				{
					bufferInfo.type = (Integer)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("stime"))
				{
					bufferInfo.startTime = (Long)entry.getValue();
				}
			}
		}
	}
	
	/**
	 * Sends step 31 only while a buffer-info interval is open; the same map provides the end
	 * fields and the network fields.
	 */
	private void reportBufferInfo(Context context, HashMap<String, Object> map, boolean cacheFlag)
	{
		if(map == null)
		{
			return;
		}
		
		if(bufferInfoStarted)
		{
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("bufferduration"))
				{
					bufferInfo.bufferDuration = (Integer)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("code"))
				{
					bufferInfo.code = wrapCode((String)entry.getValue());
				}
				else if(entry.getKey().equalsIgnoreCase("etime"))
				{
					bufferInfo.endTime = (Long)entry.getValue();
				}
			}
			
			updateNetInfo(map);
			
			ReportParams params = new ReportParams();
			fillCommonParams(params, 31);
			
			if(currentCdnIndex >= 0)
			{
				bufferInfo.vt = cdnUrls[currentCdnIndex].vt;
				bufferInfo.urlIndex = currentCdnIndex;
			}
			else
			{
				bufferInfo.vt = 0;
				bufferInfo.urlIndex = 0;
			}
			
			JSONObject json = new JSONObject();
			try
			{
				json.put("type", bufferInfo.type);
				json.put("stime", bufferInfo.startTime);
				json.put("etime", bufferInfo.endTime);
				json.put("bufferduration", bufferInfo.bufferDuration);
				json.put("url", TextUtils.isEmpty(currentUrl) ? "" : currentUrl);
				json.put("vt", bufferInfo.vt);
				json.put("urlindex", bufferInfo.urlIndex);
				json.put("code", TextUtils.isEmpty(bufferInfo.code) ? "" : bufferInfo.code);				
			}
			catch(Exception e)
			{
				Logger.logError("MediaPlayerMgr", e);
			}
			sendReport(params, context, json, cacheFlag);
			if(!cacheFlag)
			{
				resetBufferInfo();
			}
		}
	}	
	
	/**
	 * Closes the open pause. Nothing changes if there is no payload, no items, no open pause, or
	 * the clock is behind the pause start. The pause length is added to totalDuration and counted,
	 * and for the first 20 pauses the latest item gets the end time, current format, switch URL
	 * and payload fields. Example: a pause from 5000 to 5800 adds 800.
	 */
	private void updatePauseEnd(HashMap<String, Object> map)
	{
		long currentTimeMillis = System.currentTimeMillis();
		if(map == null || pauseStats.items == null || !pauseStats.paused || currentTimeMillis < pauseStats.pauseStart)
		{
			return;
		}
		
		PauseItem item = pauseStats.items.get(pauseStats.items.size() - 1);
		if(item == null)
		{
			return;
		}
		
		pauseStats.totalDuration += (currentTimeMillis - pauseStats.pauseStart);
		pauseStats.paused = false;
		if(autoSwitchStarted)
		{
			switchInfo.resumeTime = currentTimeMillis;
		}			
			
		++ pauseStats.count;
				
		if(pauseStats.count <= 20)
		{
			item.etime = currentTimeMillis;
			item.format = videoInfo.fmt;
			item.url = switchInfo.url;
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("reason"))
				{
					item.reason = (Integer)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("ptime"))
				{
					item.ptime = (Long)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("code"))
				{
					item.code = wrapCode((String)entry.getValue());
				}
			}
		}			
	}	
	
	/**
	 * Nothing is sent until at least one pause has ended. Count and total go out as strings, and a
	 * detail item includes its url only when it has a code.
	 */
	private void reportPauseStats(Context context, HashMap<String, Object> netInfo, boolean cacheFlag)
	{
		if(pauseStats.count == 0 || pauseStats.items == null)
		{
			return;
		}
		
		updateNetInfo(netInfo);
		
		ReportParams params = new ReportParams();
		fillCommonParams(params, 35);
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("tcount", String.valueOf(pauseStats.count));
			json.put("tduration", String.valueOf(pauseStats.totalDuration));

			JSONArray jsonArray = new JSONArray();
			JSONObject item = null;
			
			for(int i = 0; i < pauseStats.items.size(); ++ i)
			{
				item = new JSONObject();
				PauseItem pauseItem = pauseStats.items.get(i);
				if(pauseItem != null)
				{
					item.put("reason", pauseItem.reason);
					item.put("format", pauseItem.format);
					item.put("ptime", pauseItem.ptime);
					item.put("stime", pauseItem.stime);
					item.put("etime", pauseItem.etime);
					if(TextUtils.isEmpty(pauseItem.code))
					{
						item.put("url", "");
						item.put("code", "");
					}
					else
					{
						item.put("url", TextUtils.isEmpty(pauseItem.url) ? "" : pauseItem.url);
						item.put("code", pauseItem.code);
					}
					jsonArray.put(item);
				}
			}
			json.put("val", jsonArray);
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
		}
		
		sendReport(params, context, json, cacheFlag);
		if(!cacheFlag)
		{
			resetPauseStats();
		}
	}	
	
	/**
	 * Opens an interval only if none is open. A detail item, with pstime from the payload, is
	 * added only while fewer than 20 intervals have ended.
	 */
	private void startBufferStats(HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		if(!bufferStats.buffering)
		{
			bufferStats.buffering = true;
			if(bufferStats.items == null)
			{
				bufferStats.items = new HashMap<Integer, BufferItem>();
				bufferStats.count = 0;
				bufferStats.bufferCount = 0;
				bufferStats.bufferDuration = 0;
			}
			
			long currentTimeMillis = System.currentTimeMillis();
			bufferStats.startTime = currentTimeMillis;
			if(bufferStats.count < 20)
			{
				BufferItem item = new BufferItem();
				for(Map.Entry<String, Object> entry : map.entrySet())
				{
					if(TextUtils.isEmpty(entry.getKey()))
						continue;
					if(entry.getKey().equalsIgnoreCase("pstime"))
					{
						item.pauseStart = (Long)entry.getValue();
					}
				}
				bufferStats.items.put(bufferStats.items.size(), item);
			}
		}
	}	
	
	/**
	 * Closes the open interval. If a 5179 mark was set, the time from the mark to now is added and
	 * counted: a mark at 2000 and an end at 2600 add 600 and raise bufferCount by 1. Past the 20th
	 * interval only count grows.
	 */
	private void endBufferStats(HashMap<String, Object> map)
	{
		if(map == null || bufferStats.items == null || !bufferStats.buffering)
		{
			return;
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		if(currentTimeMillis < bufferStats.startTime)
		{
			return;
		}
		
		BufferItem item = bufferStats.items.get(bufferStats.items.size() - 1);
		if(item == null)
		{
			return;
		}
		
		bufferStats.buffering = false;
		++ bufferStats.count;
		
		if(bufferStats.count <= 20)
		{
			if(bufferStats.segmentStart > 0)
			{
				bufferStats.bufferDuration += (currentTimeMillis - bufferStats.segmentStart);
				++ bufferStats.bufferCount;
				item.lastEndTime = currentTimeMillis;
			}
			
			bufferStats.segmentStart = 0;
			item.format = videoInfo.fmt;
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("petime"))
				{
					item.pauseEnd = (Long)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("code"))
				{
					item.code = wrapCode((String)entry.getValue());
				}
			}
			
			// If no 5179 mark came during this interval, both last times become the end time, so
			// the item is not left at zero.
			if(item.lastEndTime == 0 && item.lastStartTime == 0)
			{
				item.lastStartTime = item.lastEndTime = currentTimeMillis;
			}
		}			
	}	

	/**
	 * Nothing is sent until at least one buffer interval has ended; counts and total duration go
	 * out as strings.
	 */
	private void reportBufferStats(Context context, HashMap<String, Object> netInfo, boolean cacheFlag)
	{
		if(bufferStats.count == 0 || bufferStats.items == null)
		{
			return;
		}
		
		updateNetInfo(netInfo);
		
		ReportParams params = new ReportParams();
		fillCommonParams(params, 40);
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("tcount", String.valueOf(bufferStats.count));
			json.put("tbcount", String.valueOf(bufferStats.bufferCount));
			json.put("tbduration", String.valueOf(bufferStats.bufferDuration));

			JSONArray jsonArray = new JSONArray();
			JSONObject item = null;
			
			for(int i = 0; i < bufferStats.items.size(); ++ i)
			{
				item = new JSONObject();
				BufferItem bufferItem = bufferStats.items.get(i);
				if(bufferItem != null)
				{
					item.put("format", bufferItem.format);
					item.put("pstime", bufferItem.pauseStart);
					item.put("petime", bufferItem.pauseEnd);
					item.put("lstime", bufferItem.lastStartTime);
					item.put("letime", bufferItem.lastEndTime);
					item.put("code", TextUtils.isEmpty(bufferItem.code) ? "" : bufferItem.code);
					jsonArray.put(item);
				}
			}
			json.put("val", jsonArray);			
		}
		catch(Exception e)
		{
			Logger.logError("MediaPlayerMgr", e);
		}
		
		sendReport(params, context, json, cacheFlag);
		if(!cacheFlag)
		{
			resetBufferStats();
		}
	}
	
	/**
	 * Only the first start of a switch records auto and pstime; a later start while one is open
	 * changes nothing here.
	 */
	private void startAutoSwitch(HashMap<String, Object> map)
	{
		if(map == null)
		{
			return;
		}
		
		if(!autoSwitchStarted)
		{
			autoSwitchStarted = true;
			for(Map.Entry<String, Object> entry : map.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("auto"))
				{
					switchInfo.auto = (Integer)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("pstime"))
				{
					switchInfo.pauseStart = (Long)entry.getValue();
				}
			}
		}
	}	
	
	/**
	 * Sends step 45 only while a switch is open. The format is the video format at report time,
	 * and lstime and letime both carry the current time.
	 */
	private void reportAutoSwitch(Context context, HashMap<String, Object> netInfo, boolean cacheFlag)
	{
		if(netInfo == null)
		{
			return;
		}
		
		if(autoSwitchStarted)
		{
			for(Map.Entry<String, Object> entry : netInfo.entrySet())
			{
				if(TextUtils.isEmpty(entry.getKey()))
					continue;
				if(entry.getKey().equalsIgnoreCase("petime"))
				{
					switchInfo.pauseEnd = (Long)entry.getValue();
				}
				else if(entry.getKey().equalsIgnoreCase("code"))
				{
					switchInfo.code = wrapCode((String)entry.getValue()); 
				}
			}
			
			updateNetInfo(netInfo);
			
			ReportParams params = new ReportParams();
			fillCommonParams(params, 45);
			
			switchInfo.format = videoInfo.fmt;
			if(currentCdnIndex >= 0)
			{
				switchInfo.vt = cdnUrls[currentCdnIndex].vt;
				switchInfo.urlIndex = currentCdnIndex;
			}
			else
			{
				switchInfo.vt = 0;
				switchInfo.urlIndex = 0;
			}
			
			JSONObject json = new JSONObject();
			try
			{
				json.put("reason", switchInfo.reason);
				json.put("auto", switchInfo.auto);
				json.put("format", switchInfo.format);
				json.put("pstime", switchInfo.pauseStart);
				json.put("petime", switchInfo.pauseEnd);
				json.put("lstime", System.currentTimeMillis());
				json.put("letime", System.currentTimeMillis());								
				json.put("url", TextUtils.isEmpty(currentUrl) ? "" : currentUrl);
				json.put("vt", switchInfo.vt);
				json.put("urlindex", switchInfo.urlIndex);
				json.put("code", TextUtils.isEmpty(switchInfo.code) ? "" : switchInfo.code);
			}
			catch(Exception e)
			{
				Logger.logError("MediaPlayerMgr", e);
			}
			sendReport(params, context, json, cacheFlag);
			if(!cacheFlag)
			{
				resetSwitchInfo();
			}
		}
	}
	
	/**
	 * Sends step 50. If the status is past PREPARED, the running stretch is closed and the total
	 * is reported; otherwise 0 is reported.
	 */
	private void reportPlayFinish(Context context, HashMap<String, Object> netInfo, boolean cacheFlag)
	{
		long playedTime = 0;
	    updateNetInfo(netInfo);

	    ReportParams params = new ReportParams();
	    fillCommonParams(params, 50);

	    if(playerStatus != PLAYER_STATUS.PRAPARING && playerStatus != PLAYER_STATUS.PREPARED)
	    {
	    	// Timing uses elapsedRealtime so the stretches are not affected by wall-clock changes.
	    	long currentTimeMillis = SystemClock.elapsedRealtime();		// SystemClock.elapsedRealtime keeps counting during deep sleep
	    	long duration = currentTimeMillis - playStartTime;
	    	if(duration > 0 && playStartTime > 0)
	    	{
	    		totalPlayDuration += duration;	    	
	    	}
	    	playStartTime = 0;
	    	playedTime = totalPlayDuration;
	    }
	    
	    // Milliseconds become seconds, e.g. 3500 ms is reported as 3.5.
	    playEndInfo.playDuration = playedTime / (float)1000;
	    
	    // A null map resets reason to 0, while a map without a reason key keeps the previous
	    // reason.
	    if(null != netInfo)
	    {
	        for(Map.Entry<String, Object> entry : netInfo.entrySet())
	        {
	            if(TextUtils.isEmpty(entry.getKey()))
	                continue;
	            if(entry.getKey().equalsIgnoreCase("reason"))
	            {
	                playEndInfo.reason = (Integer)entry.getValue();
	            }
	            else if(entry.getKey().equalsIgnoreCase("code"))
	            {
	                playEndInfo.code = wrapCode((String)entry.getValue());
	            }
	        }
	    }
	    else
	    {
	        playEndInfo.reason = 0;
	    }

	    JSONObject json = new JSONObject();
	    try
	    {
	        json.put("reason", playEndInfo.reason);
	        json.put("etime", System.currentTimeMillis());
	        json.put("playduration", String.valueOf(playEndInfo.playDuration));
	        json.put("code", TextUtils.isEmpty(playEndInfo.code) ? "" : playEndInfo.code);	        
	    }
	    catch(Exception e)
	    {
	        Logger.logError("MediaPlayerMgr", e);
	    }
	    sendReport(params, context, json, cacheFlag);
	    if(!cacheFlag)
	    {
	    	resetPlayEndInfo();
	    }
	}	

	/**
	 * Parses a JSON vinfo response only when s equals o. Formats come from the entries of fl.fi
	 * with sl equal to 1, and since this loop has no break, the last such entry wins. Only the
	 * first vi entry is read. dltype and ip are required, and a missing one throws to the caller,
	 * which logs it.
	 */
	private void parseVInfoJson(String reponse) throws Exception
    {
        int i = 0;
        JSONObject context = new JSONObject(reponse);
        String s = context.getString("s");
        if("o".equals(s))
        {
            JSONObject fl = context.getJSONObject("fl");
            JSONArray fi = fl.getJSONArray("fi");
            for(i = 0; i < fi.length(); ++i)
            {
                boolean master = fi.getJSONObject(i).optInt("sl") == 1;
                if(master)
                {
                    if(fi.getJSONObject(i).has("id")){
                        videoInfo.fmt = fi.getJSONObject(i).optInt("id");
                        this.switchInfo.format = this.videoInfo.fmt;
                    }
                    
                    if(fi.getJSONObject(i).has("br")){
                        videoInfo.rate = fi.getJSONObject(i).optInt("br");
                    }
                }
            }
            
            JSONObject vl = context.getJSONObject("vl");
            JSONArray vi = vl.getJSONArray("vi");
            if(vi.length() > 0){
                JSONObject video = vi.getJSONObject(0);
                if(video.has("td")){
                    videoInfo.duration = (float)video.optDouble("td");
                }
                if(video.has("type")){
                    videoInfo.type = video.optInt("type");
                }
                if(video.has("vst")){
                    videoInfo.status = video.optInt("vst");
                }
                if(video.has("cl")){
                    JSONObject cl = video.getJSONObject("cl");
                    videoInfo.clip = cl.optInt("fc");
                }
            }
            
            // tstid is optional; without it testId stays 0 from the start reset.
            if(context.has("tstid"))
                this.sessionInfo.testId = context.getInt("tstid");
            
            videoInfo.dlType = context.getInt("dltype");
            sessionInfo.uip = context.getString("ip");
            
            
            // cdnUrls is replaced only when the first vi entry has a non-empty ul.ui list;
            // otherwise it stays null from the caller's reset.
            JSONObject videoList = context.getJSONObject("vl");
            JSONArray viArr = videoList.getJSONArray("vi");
            if(viArr.length() > 0)
            {
                JSONObject cdns = viArr.getJSONObject(0);
                JSONArray ui = cdns.getJSONObject("ul").getJSONArray("ui");
                
                if(ui.length() > 0)
            	{
                    cdnUrls = new CdnUrlInfo[ui.length()];
                    for(i = 0; i < ui.length(); ++i)
                    {
                        CdnUrlInfo cui = new CdnUrlInfo();
                        if(ui.getJSONObject(i).has("url"))
                        {
                            cui.url = ui.getJSONObject(i).optString("url");
                        }
                        if(ui.getJSONObject(i).has("vt"))
                        {
                            cui.vt = ui.getJSONObject(i).optInt("vt");
                        }
                        cdnUrls[i] = cui;
                    }
            	}
            }
        }
    }

	/**
	 * Clears the values that the network-reporting paths fill from payloads, so each report starts
	 * from defaults.
	 */
	private void resetDownloadInfo()
	{
		sessionInfo.cdnUip = "";
		sessionInfo.cdnIp = "";
		sessionInfo.p2p = -1;
		sessionInfo.speed = 0;
	}

	/**
	 * Picks the login fields according to the hardware-decode flag and the login type; null user
	 * info changes nothing.
	 */
	private void updateUserInfo(TVK_UserInfo userInfo)
	{
	    if(null != userInfo)
	    {
            if(DecoderSelector.hwDecodeRequested)
            {
                if(TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userInfo.getLogintype())// QQ login
                {
                    sessionInfo.loginType = 1;
                    sessionInfo.loginId = userInfo.getOpenId();
                    sessionInfo.loginEx = "";
                }
                else if(TVK_UserInfo.LOGINTYPE.LOGIN_WX == userInfo.getLogintype() || TVK_UserInfo.LOGINTYPE.OTHERS == userInfo.getLogintype())// WX login or others
                {
                	// The login cookie is split on semicolons and then on equals signs, and the
                	// value of a vuserid pair becomes loginId. Example: a cookie vuserid=123;x=1
                	// gives loginId 123. Type OTHERS sets login type 5, and the other type sets 3.
                	int i;
                    if(TVK_UserInfo.LOGINTYPE.OTHERS == userInfo.getLogintype())
                    {
                        i = 0x05;
                    }
                    else
                    {
                        i = 0x03;
                    }
                    sessionInfo.loginType = i;
                    String loginCookie = userInfo.getLoginCookie();
                    String uin = null;
                    if(null != loginCookie)
                    {
                        try
                        {
                            String[] cookies = loginCookie.split(";");
                            if(cookies != null)
                            {
                                for(i = 0; i < cookies.length; ++i)
                                {
                                    String[] kv = cookies[i].split("=");
                                    if(kv != null)
                                    {
                                        if(kv[0].equalsIgnoreCase("vuserid"))
                                        {
                                            uin = kv[1];
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            Logger.logError("MediaPlayerMgr", e);
                        }
                    }
                    sessionInfo.loginId = TextUtils.isEmpty(uin) ? "" : uin;
                    sessionInfo.loginEx = "";
                }
            }
            else
            {
                if(TVK_UserInfo.LOGINTYPE.LOGIN_QQ == userInfo.getLogintype())// QQ login
                {
                    sessionInfo.loginType = 1;
                    sessionInfo.loginId = userInfo.getUin();
                    sessionInfo.loginEx = userInfo.getWx_openID();	
                }
                else if(TVK_UserInfo.LOGINTYPE.LOGIN_WX == userInfo.getLogintype())// WX login
                {
                    sessionInfo.loginType = 3;
                    sessionInfo.loginId = userInfo.getWx_openID();
                    sessionInfo.loginEx = userInfo.getUin();
                }
                else
                {
                    // Joins the open id and the uin with a semicolon when both exist, e.g. o and u
                    // give o;u. loginType becomes 0, and loginId keeps its previous value.
                    StringBuffer ex = new StringBuffer();
                    if(!TextUtils.isEmpty(userInfo.getWx_openID()))
                    {
                        ex.append(userInfo.getWx_openID());
                    }
                    if(!TextUtils.isEmpty(ex))
                    {
                        ex.append(";");
                    }
                    if(!TextUtils.isEmpty(userInfo.getUin()))
                    {
                        ex.append(userInfo.getUin());
                    }
                    sessionInfo.loginType = 0;
                    sessionInfo.loginEx = ex.toString();
                }
            }
			sessionInfo.vip = userInfo.isVip() ? 1 : 0;
			// A non-empty unicomtype maps 0, 1 and 2 to 10, 11 and 12, and any other number to 0.
			// Only when it is empty does a non-empty telcom value give 20. With no request map,
			// freeType keeps its value.
			if(TencentVideo.mFreeNetFlowRequestMap != null)
			{
				String unicomtype = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
	            if(unicomtype == null || TextUtils.isEmpty(unicomtype))
	            {
	            	String teltype = TencentVideo.mFreeNetFlowRequestMap.get("telcom");
	                if(teltype != null && !TextUtils.isEmpty(teltype))           
	                {
		                sessionInfo.freeType = 20;
	                }
	            }
	            else
	            {
	                int value = Util.nullToInt(unicomtype, -1);
	                int convertedType = 0;
	                switch(value)
	                {
	                    case 0:
	                    {
	                        convertedType = 10;
	                        break;
	                    }
	                    case 1:
	                    {
	                        convertedType = 11;
	                        break;
	                    }
	                    case 2:
	                    {
	                        convertedType = 12;
	                        break;
	                    }
	                    default:
	                    {
	                    	
	                    }
	                }
	                sessionInfo.freeType = convertedType;
	            }
			}
		}
	}	

	/**
	 * Fills device, OS, resolution and guid only when empty, so they stay the same across
	 * playbacks; the resolution has the form width*height, e.g. 1080*1920.
	 */
	private void fillDeviceInfo()
	{
		if(TextUtils.isEmpty(sessionInfo.device))
		{
			sessionInfo.device = Build.MODEL;
		}
		if(TextUtils.isEmpty(sessionInfo.osVer))
		{
			sessionInfo.osVer = String.format("android %s", Build.VERSION.RELEASE);
		}
		if(TextUtils.isEmpty(sessionInfo.resolution))
		{
			sessionInfo.resolution = String.format("%d*%d", DeviceInfo.getScreenWidth(context), DeviceInfo.getScreenHeight(context));
		}
		if(TextUtils.isEmpty(sessionInfo.guid))
		{
			sessionInfo.guid = TencentVideo.getStaGuid();
		}
        // confId is read again on every call, unlike the fields above.
        sessionInfo.confId = TencentVideo.getConfid();
	}
	
	/**
	 * Fills version strings only when empty and removes every V, or every P2P. prefix, from them;
	 * e.g. V3.2 becomes 3.2 and P2P.1.0 becomes 1.0.
	 */
	private void fillVersionInfo()
	{
		if(TextUtils.isEmpty(sessionInfo.playerVer))
		{
			sessionInfo.playerVer = DecoderSelector.getVersionName();
			if(!TextUtils.isEmpty(sessionInfo.playerVer) && sessionInfo.playerVer.contains("V"))
			{
				sessionInfo.playerVer = sessionInfo.playerVer.replace("V", "");
			}
		}
		if(TextUtils.isEmpty(sessionInfo.appVer))
		{
			sessionInfo.appVer = DeviceInfo.getAppVersion(context);
			if(!TextUtils.isEmpty(sessionInfo.appVer) && sessionInfo.appVer.contains("V"))
			{
				sessionInfo.appVer = sessionInfo.appVer.replace("V", "");
			}
		}
		// The P2P version is read only when a play manager exists; otherwise it stays empty and is
		// tried again on the next call.
		if(TextUtils.isEmpty(sessionInfo.p2pVer) && FactoryManager.getPlayManager() != null)
		{
			sessionInfo.p2pVer = FactoryManager.getPlayManager().getCurrentVersion();
			if(!TextUtils.isEmpty(sessionInfo.p2pVer) && sessionInfo.p2pVer.contains("P2P."))
			{
			    sessionInfo.p2pVer = sessionInfo.p2pVer.replace("P2P.", "");
			}
		}
	}	

	/**
	 * Stores the player type and the wrapped code that the step-5 report sends; the two keys are
	 * checked independently for each entry.
	 */
	private void updatePlayerType(HashMap<String, Object> map) {
		if (map == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (TextUtils.isEmpty(entry.getKey()))
				continue;
			if (entry.getKey().equalsIgnoreCase("playertype")) {
				sessionInfo.playerType = (Integer) entry.getValue();
			}

			if (entry.getKey().equalsIgnoreCase("code")) {
				prepareInfo.code = wrapCode((String) entry.getValue());
			}
		}
	}	
	
	/**
	 * Copies cdn addresses and p2p as given, including empty values, unlike updateNetInfo, which
	 * ignores empty and all-zero addresses.
	 */
	private void updateCdnInfo(HashMap<String, Object> map) {
		if (map == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (TextUtils.isEmpty(entry.getKey()))
				continue;
			if (entry.getKey().equalsIgnoreCase("cdnuip")) {
				sessionInfo.cdnUip = (String) entry.getValue();
			} else if (entry.getKey().equalsIgnoreCase("cdnip")) {
				sessionInfo.cdnIp = (String) entry.getValue();
			} else if (entry.getKey().equalsIgnoreCase("p2p")) {
				sessionInfo.p2p = (Integer) entry.getValue();
			}
		}
	}

    /**
     * Translates external event codes into the internal ids handled by MessageHandler; unknown
     * codes return without posting. Several cases write a time or reason into the caller's map
     * before posting, so that map must be a mutable HashMap and is then read on the handler
     * thread. Stamping here records when the event happened, not when the queue reached it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(int event, int arg1, int arg2, String tag, Object msg)
    {
        int what = -1;
        switch(event)
        {
        	case 0:
            {
                what = 4097;
                break;
            }
        	case 10:
            {
                what = 5095;
                break;
            }
            case 11:
            {
                what = 4098;
                break;
            }
            case 12:
            {
                what = 4102;
                break;
            }
            case 13:
            {
                what = 5136;
                break;
            }
            case 14:
            {
                what = 14097;
                break;
            }
            case 15:
            {
                what = 4103;
                break;
            }
            case 16:
            {
            	((HashMap<String, Object>)msg).put("reason", 2);
            	what = 14116;
            	break;
            }
            case 100:
            {
                what = 5097;
                break;
            }
            case 101:
            {
                what = 5098;
                break;
            }
            case 102:
            {
            	((HashMap<String, Object>)msg).put("etime", System.currentTimeMillis());
            	what = 5147;
            	break;
            }
            case 103:
            {
                what = 14100;
                break;
            }
            case 104:
            {
                what = 14098;
                break;
            }
            case 105:
            {
                what = 14099;
                break;
            }
            case 107:
            {
            	((HashMap<String, Object>)msg).put("reason", 1);
            	what = 5196;
            	break;
            }
            case 108:
            {
                what = 5196;
                break;
            }
            case 109:
            {
                what = 5176;
                break;
            }
            case 110:
            {
                what = 5177;
                break;
            }
            case 111:
            {
                what = 5166;
                break;
            }
            case 112:
            {
                what = 5167;
                break;
            }
            case 113:
            {
                what = 5196;
                break;
            }
            case 114:
            {
                what = 5179;
                break;
            }
            case 115:
            {
                what = 5180;
                break;
            }
            case 200:
            {
                what = 5116;
                break;
            }
            case 201:
            {
                what = 5117;
                break;
            }
            case 300:
            {
                what = 5106;
                break;
            }
            case 301:
            {
                what = 5108;
                break;
            }
            case 400:
            {
                what = 5126;
                break;
            }
            case 401:
            {
                what = 5127;
                break;
            }
            case 500:
            {
                what = 5137;
                break;
            }
            case 501:
            {
                what = 5138;
                break;
            }
            case 502:
            {
                what = 5139;
                break;
            }
            case 503:
            {
                what = 5140;
                break;
            }
            case 600:
            {
				// Buffering start ignores the caller's payload and posts a fresh map holding only
				// the start time.
				what = 5146;
				HashMap<String, Object> dummy = new HashMap<String, Object>();
				msg = dummy;
				dummy.put("stime", System.currentTimeMillis());
                break;
            }
            case 601:
            {
            	what = 5147;
            	break;
            }
            case 700:
            {
            	((HashMap<String, Object>)msg).put("stime", System.currentTimeMillis());
            	what = 5156;
            	break;
            }
            case 701:
            {
            	((HashMap<String, Object>)msg).put("etime", System.currentTimeMillis());
            	what = 5157;
            	break;
            }
            case 800:
            {
                what = 5186;
                break;
            }
            case 801:
            {
                what = 5187;
                break;
            }
            case 900:
            {
            	((HashMap<String, Object>)msg).put("optime", System.currentTimeMillis());
            	what = 14106;
            	break;
            }
            case 901:
            {
            	((HashMap<String, Object>)msg).put("optime", System.currentTimeMillis());
            	what = 14107;
            	break;
            }
            case 1000:
            {
            	// Replays cached events on the shared pool instead of the handler thread, so the
            	// replay is not ordered with queued messages and does not check initPending.
            	ThreadPools.executor.execute(new Runnable()
            	{
            		@Override
            		public void run()
            		{
            			sendCachedEvents(context, "boss_cmd_player_quality_feitian");
            		}
            	});
            	break;
            }
            default:
            	return;
        }
        
        if(what > 0)
        {
            postMessage(what, msg);
        }
    }
	
	/**
	 * Empty values and the all-zero address string do not overwrite the cdn addresses, while p2p
	 * and speed are copied as given; a null map changes nothing.
	 */
	private void updateNetInfo(HashMap<String, Object> map)
	{
		if(map == null)
			return;
		
		for(Map.Entry<String, Object> entry : map.entrySet())
		{
			if(TextUtils.isEmpty(entry.getKey()))
				continue;
			if(entry.getKey().equalsIgnoreCase("cdnuip"))
			{
				String value = (String)entry.getValue();
				if(!TextUtils.isEmpty(value))
				{
					if(!value.equalsIgnoreCase("0.0.0.0"))
						sessionInfo.cdnUip = value;
				}
			}
			else if(entry.getKey().equalsIgnoreCase("cdnip"))
			{
				String value = (String)entry.getValue();
				if(!TextUtils.isEmpty(value))
				{
					if(!value.equalsIgnoreCase("0.0.0.0"))
						sessionInfo.cdnIp = value;
				}
			}
			else if(entry.getKey().equalsIgnoreCase("p2p"))
			{
				sessionInfo.p2p = (Integer)entry.getValue();
			}
			else if(entry.getKey().equalsIgnoreCase("speed"))
			{
				sessionInfo.speed = (Integer)entry.getValue();
			}
		}	
	}
	
	private void resetRetryInfo()
	{
		retryInfo.reason = 0;
		retryInfo.optime = 0;
		retryInfo.ptime = 0;
	}

	private void resetSwitchRetryInfo()
	{
		switchRetryInfo.reason = 0;
		switchRetryInfo.optime = 0;
		switchRetryInfo.ptime = 0;
	}

	/**
	 * Acts once per retry. It saves seq for the retry-end report, runs the full stop sequence in
	 * cache mode so its reports collect in pendingEvents, writes them to the disk cache under the
	 * flow id and drops the list. Without a flow id nothing is reported or written, yet
	 * diskWritten is still set.
	 */
	private void cacheRetryInfo(HashMap<String, Object> map)
	{
		if(!diskWritten)
		{
			lastSeq = sessionInfo.seq;
			String flowId = videoInfo.flowId;
			
			if(!TextUtils.isEmpty(flowId))
			{
				reportPlayStop(map, true);
				
				if(pendingEvents != null && pendingEvents.size() > 0)
				{
					ReportDiskCache.save(flowId, pendingEvents);
				}
				pendingEvents = null;
			}
			
			diskWritten = true;
		}
	}
	
	/**
	 * Adds the running stretch to the total and stops timing, but only past PREPARED and while a
	 * stretch is running. Example: a stretch from 10000 closed at 13500 adds 3500 ms.
	 */
	private void pauseTiming()
	{
		if(playerStatus != PLAYER_STATUS.PRAPARING && playerStatus != PLAYER_STATUS.PREPARED && playStartTime > 0)
		{
			long currentTimeMillis = SystemClock.elapsedRealtime();
			long duration = currentTimeMillis - playStartTime;
			if(duration > 0)
			{
				totalPlayDuration += duration;
			}
			playStartTime = 0;
		}
	}
	
	/**
	 * Starts a stretch from now in PREPARED only when none is running, and in PLAYING, PAUSE or
	 * BUFFERING on every call.
	 */
	private void resumeTiming()
	{
		if((playerStatus == PLAYER_STATUS.PREPARED && playStartTime <= 0) || playerStatus == PLAYER_STATUS.PLAYING || playerStatus == PLAYER_STATUS.PAUSE || playerStatus == PLAYER_STATUS.BUFFERING)
		{
			playStartTime = SystemClock.elapsedRealtime();
		}		
	}
}
