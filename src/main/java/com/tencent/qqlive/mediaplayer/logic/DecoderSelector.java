/*
 * Decides, for each playback, which player implementations to try and in what order, and which
 * hardware decoding paths the native player should attempt. selectPlayers returns an ordered list
 * of player types (1 system, 2 self player, 3 self player with software decoding) and hands
 * non-HEVC choices to selectPlayersByConfig when hardware decoding is requested; both read
 * PlayerConfig, per-video config-map values and device probes. getHaStrategy builds a separate
 * list of decoding methods from a configured string via parseHaList, or from local OS and
 * blacklist checks when that string is "ha_auto". Device probes (crash blacklist, hardware
 * blacklist, MediaCodec and E-AC3 support) are memoized in static fields on first use, while crash
 * counters live in CgiCache and SharedPreferences, so results carry across calls and sessions. The
 * remaining methods map format and stream codes, resolve the requested definition and supply
 * identity strings.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.AdConfigStore;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.identity.PlayerIdentity;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.DecoderCapability;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.CgiCache;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * All members are static, so every memo and flag below is process-wide: a probe answered once is
 * reused by every later caller until the field is reset.
 */
public class DecoderSelector {
	private static final String TAG = "PlayerStrategy";
	public static boolean enabled = true;
	/**
	 * Switches selection to the hardware-oriented paths: selectPlayers hands non-HEVC choices to
	 * selectPlayersByConfig, getHaStrategy and parseHaList leave out the leading software entry,
	 * and isHwDecodeBlacklisted adds a MediaCodec check on its first run.
	 */
	public static boolean hwDecodeRequested = false;
	/**
	 * Tri-state memo for the crash blacklist: -1 not yet evaluated, 0 usable, 1 blacklisted. Once
	 * it is set, isSelfPlayerBlacklisted returns from it without reading or resetting the cache
	 * again.
	 */
	private static int selfPlayerCrashState = -1;
	private static int cachedDecoderState = -1;
	/**
	 * Same tri-state scheme, filled lazily inside getHaStrategy the first time the OpenGL render
	 * path is considered.
	 */
	private static int openGlBlacklistState = -1;
	/**
	 * Same tri-state scheme, filled by the first call to isHwDecodeBlacklisted, so the checks
	 * there run once per process.
	 */
	private static int hwBlacklistState = -1;
	/**
	 * Result code left by the HA strategy builders: 0 after a fresh getHaStrategy call, 1 on an
	 * exception, 3 when only software decoding remains or the device is blacklisted, 4 when
	 * hardware decoding is switched off, 5 for an unsupported OS, 8 when the error budget is
	 * spent, 9 when the runtime OS differs from the reported one.
	 */
	private static int haStrategyCode = 0;
	/**
	 * When non-empty, getHaStrategy skips every local check and returns getCachedHaStrategy
	 * instead.
	 */
	private static String cloudHaList = "";
	/**
	 * Set by getChannelId; while false, getVersionName rebuilds its cached string on every call.
	 */
	private static boolean channelIdValid = false;

	private static int cachedLevel = -1;
	private static boolean sDolbyChecked = false;
	private static boolean sIsDolbySupported = false;
	private static boolean sDdsChecked = false;
	private static boolean sIsDdsHaSupported = false;
	/**
	 * Public memo pair for isMediaCodecSupported; once the checked flag is true the codec scan is
	 * not repeated unless a caller clears it.
	 */
	public static boolean sMediaCodecChecked = false;
	public static boolean sIsMediaCodecSupported = false;

	/**
	 * 根据配置和机型能力选择播放器列表。
	 * 播放器类型：1 系统播放器(ANDROID)，2 自用播放器(FFMPEG)，3 自用播放器软解。
	 */
	public static ArrayList<Integer> selectPlayers(Context context, TVK_PlayerVideoInfo info,
                                        String curDef, int format, boolean isHevc,
                                        TVK_NetVideoInfo netVideoInfo, int playerRetryType, int level) {
		ArrayList<Integer> players;
		// HEVC content has its own path that ignores play type and the retry options used below.
		if(isHevc){
			boolean hwRequested = hwDecodeRequested;
			players = new ArrayList<Integer>();
			if(hwRequested){
				// With hardware decoding requested, a level below 16 leaves the list empty, levels
				// 16 to 27 may choose software decoding, and 28 or more always get the system
				// player entries.
				if (level >= 16) {
					players.clear();
					// Software decoding is chosen only for a non-empty curDef that equals the
					// configured soft-HEVC definition or passes isHigherDefinition against it,
					// with HEVC enabled, a sufficient soft-decode level and a usable self player.
					if (!TextUtils.isEmpty(curDef)
							&& (ParamConverter.isHigherDefinition(PlayerConfig.self_soft_hevc_definition, curDef) || PlayerConfig.self_soft_hevc_definition.equalsIgnoreCase(curDef))
							&& PlayerConfig.is_use_hevc && DeviceInfo.getSoftDecodeLevel() >= PlayerConfig.self_soft_hevc_least_level
							&& isSelfPlayerAvailable(context) && level < 28) {
						players.add(3);
					} else {
						// One system entry per allowed HEVC retry: system_max_retry_hevc of 2
						// gives [1,1]; 0 gives an empty list.
						for (int i = 0; i < PlayerConfig.system_max_retry_hevc; ++i) {
							players.add(1);
						}
					}
				}
			}else if (!isSelfPlayerAvailable(context)) { // so库不存在，则一直使用系统播放器
				// The list holds only system entries, system_max_retry of them, so 0 here also
				// yields an empty list.
				for (int i=0; i < PlayerConfig.system_max_retry; ++i) {
					players.add(1);
				}
			}else{
				// An app-set "player_forcetype" wins over configuration; a missing or non-numeric
				// value reads as 0, meaning no override.
				int type = ParamConverter.optInt(info.getConfigMapValue("player_forcetype", String.valueOf(0)), 0);
				if (1 == type) {
					players.add(1);
				} else if (2 == type) {
					players.add(2);
				} else if ( "system".equalsIgnoreCase(PlayerConfig.hevc_player)){
					players.add(1);
				} else if ( "self".equalsIgnoreCase(PlayerConfig.hevc_player)){
					players.add(2);
				} else if ( "self_soft".equalsIgnoreCase(PlayerConfig.hevc_player)){
					players.add(3);
				}else if (DecoderCapability.getHevcHardwareLevel() >= DeviceInfo.getDefinitionLevel(curDef)) {
					players.add(2);
				} else if (DeviceInfo.getSoftDecodeLevel() >= DeviceInfo.getDefinitionLevel(curDef)) {
					players.add(3);
				}else {
					players.add(2);
				}
				// External video output replaces whatever was chosen with the software-decoding
				// player alone.
				if("extern_video_output".equalsIgnoreCase(info.getConfigMapValue("playmode", ""))){
					players.clear();
					players.add(3);
				}
			}

			// The list is built fresh above, so it is never null here; the loop only logs a
			// comma-joined form such as "2,".
			if(players != null){
				StringBuffer buff =new StringBuffer();
				for (Integer player : players) {
					buff.append((player+","));
				}
				Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[selectPlayer], players:"+buff.toString() );
			}
		}else if(hwDecodeRequested){
			// Non-HEVC playback with hardware decoding requested uses the configuration-driven
			// rules instead of the ones below.
			players = selectPlayersByConfig(context, info, curDef, format, isHevc, netVideoInfo, playerRetryType);
		}else{
			players = new ArrayList<Integer>();
			// Type 2 is the default when no rule below matches.
			int playerType = 2;
			String reason = "FFMPEG by default";
			if (info == null) {
				Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "videoInfo is null");
				// A blank info object keeps the later getConfigMapValue and getPlayType calls from
				// dereferencing null; it has no config-map entries, so no forced type or play mode
				// applies.
				info = new TVK_PlayerVideoInfo();
			}
			if (!isSelfPlayerAvailable(context)) { // so库不存在，则一直使用系统播放器
				// The first entry plus system_max_retry more, so a retry setting of 2 yields
				// [1,1,1].
				playerType = 1;
				reason = "ANDROID, Force SysPlayer, selfpalyer not support";
				players.add(playerType);
				for (int i=0; i < PlayerConfig.system_max_retry; ++i) {
					players.add(1);
				}
			} else {
				// Forced type 1 repeats the system player like the unavailable case; forced type 2
				// yields just [2] with no fallbacks.
				int type = ParamConverter.optInt(info.getConfigMapValue("player_forcetype", String.valueOf(0)), 0);
				if (1 == type) {
					playerType = 1;
					reason = "ANDROID, Force SysPlayer, app force";
					players.add(playerType);
					for (int i=0; i < PlayerConfig.system_max_retry; ++i) {
						players.add(1);
					}
				} else if (2 == type) {
					playerType = 2;
					reason = "FFMPEG, Force self Player, app force";
					players.add(playerType);
				} else { //使用系统播放器或ffmpeg播放器
					if(isHevc){
						if ( "system".equalsIgnoreCase(PlayerConfig.hevc_player)){
							playerType = 1;
							reason = "ANDROID, SysPlayer for config,hevc_use_player = "+PlayerConfig.hevc_player;
						} else if ( "self".equalsIgnoreCase(PlayerConfig.hevc_player)){
							playerType = 2;
							reason = "FFMPEG, SelfPlayer for config,hevc_use_player = "+PlayerConfig.hevc_player;
						}else if ( "self_soft".equalsIgnoreCase(PlayerConfig.hevc_player)){
							playerType = 3;
							reason = "FFMPEG, SelfPlayer soft dec for config,hevc_use_player = "+PlayerConfig.hevc_player;
						}else {
							playerType = 2;
							reason = "FFMPEG, SelfPlayer for default,hevc_use_player = "+PlayerConfig.hevc_player;
						}
					} else {
						// Play type 1 is live; an unrecognized live_player value leaves the
						// default type 2.
						if (1 == info.getPlayType()) { // 直播
							if (PlayerConfig.live_player.equalsIgnoreCase("system")) {
								playerType = 1;
								reason = "ANDROID for live config";
							} else if (PlayerConfig.live_player.equalsIgnoreCase("self")) {
								playerType = 2;
								reason = "FFMPEG for live config";
							} else if (PlayerConfig.live_player.equalsIgnoreCase("auto")) {
								// In "auto" mode both HLS and FLV live streams go to the self
								// player; only the logged reason differs.
								if (PlayerConfig.live_fmt.equalsIgnoreCase("hls")) {
									playerType = 2;
									reason = "FFMPEG for live hls";
								} else {
									playerType = 2;
									reason = "FFMPEG for live flv";
								}
							}
						} else if (8 == info.getPlayType()) { // 轮播
							if (PlayerConfig.loop_player.equalsIgnoreCase("system")) {
								playerType = 1;
								reason = "ANDROID for loop config";
							} else if (PlayerConfig.loop_player.equalsIgnoreCase("self")) {
								playerType = 2;
								reason = "FFMPEG for loop config";
							} else if (PlayerConfig.loop_player.equalsIgnoreCase("auto")) {
								playerType = 2;
								reason = "FFMPEG for loop default";
							}
						}else if (2 == info.getPlayType()
								|| 3 == info.getPlayType()) { // 点播，离线等
							// Play types 2 and 3 are on-demand and offline, which consult
							// vod_player and then format support.
							if (PlayerConfig.vod_player.equalsIgnoreCase("system")) {
								playerType = 1;
								reason = "ANDROID for vod config";
							} else if (PlayerConfig.vod_player.equalsIgnoreCase("self")) {
								playerType = 2;
								reason = "FFMPEG for vod config";
							} else if (isFormatSupported(2, format)) {
								playerType = 2;
								reason = "FFMPEG for mediaFormat:" + format;
							} else if (isFormatSupported(1, format)) {
								playerType = 1;
								reason = "ANDROID for mediaFormat:" + format;
							} else {
								playerType = 2;
								reason = "FFMPEG for None players support mediaFormat:" + format;
							}
						}else if (4 == info.getPlayType()) {// 本地文件
							playerType = 2;
							reason = "FFMPEG for local files";
						} else if (5 == info.getPlayType()) {// 外部标准url
							playerType = 2;
							reason = "FFMPEG for external url";
						} else {
							playerType = 2;
							reason = "FFMPEG for Unknown playbackType:" + info.getPlayType();
						}
					}
					// The chosen type always comes first; later entries are fallbacks tried in
					// order.
					players.add(playerType);
					if(hwDecodeRequested && isFormatSupported(1, format)){
						players.add(1);
					}
					Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "first player id:"
							+ playerType
							+ ", is_allow_system_2_self:"
							+ PlayerConfig.is_allow_system_2_self
							+ ", is_allow_switch_2_soft_in_ffmpeg:"
							+ MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
							+ ", is_allow_switch_2_soft_in_mgr:"
							+ MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr
							+ ", player retry type:"
							+ playerRetryType);
					// Fallbacks for a system-first list: the self player when configured, then
					// software decoding.
					if (playerType == 1) {
						if (PlayerConfig.is_allow_system_2_self) {
							players.add(2); //允许系统播放器切自用播放器
						}
						if(PlayerConfig.is_allow_switch_2_soft_in_mgr && !PlayerConfig.is_allow_switch_2_soft_in_ffmpeg){
							// Software decoding is appended only for retry types 0 and 3, and only
							// when the manager rather than the native player owns the switch to
							// software decoding. Example: system first, switching allowed, retry
							// type 0 gives [1,2,3].
							if(info != null  && (3 == playerRetryType || playerRetryType == 0)) {
								players.add(3);
							}
						}
					} else if (playerType == 2) {
						// The system player becomes a fallback only if it can play this format;
						// e.g. on-demand format 2 on Android 4.0 or later, with both switches
						// allowed and retry type 0, gives [2,1,3].
						if (PlayerConfig.is_allow_self_2_system && isFormatSupported(1, format)) {// 允许自用播放器切换到系统播放器
							players.add(1);
						}
						if(PlayerConfig.is_allow_switch_2_soft_in_mgr && !PlayerConfig.is_allow_switch_2_soft_in_ffmpeg ){
							if(info != null  && (3 == playerRetryType || playerRetryType == 0)) {
								players.add(3);
							}
						}
					}
				}
				// This override sits inside the self-player-available branch, so it never applies
				// when the list is system entries only.
				if("extern_video_output".equalsIgnoreCase(info.getConfigMapValue("playmode", ""))){
					players.clear();
					players.add(3);
				}
			}
			// Logs the chosen reason with the CPU ABIs and architecture.
			Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[selectPlayer]:" + reason + ", chip:" + Build.CPU_ABI + ", chip2: " + Build.CPU_ABI2
					+ ", arch: " + DeviceInfo.getCpuArch());
		}
		return players;
	}

	/**
	 * 请求硬解码时根据配置选择播放器列表。
	 */
	private static ArrayList<Integer> selectPlayersByConfig (Context context, TVK_PlayerVideoInfo info,
			String curDef, int format, boolean isHevc, TVK_NetVideoInfo netVideoInfo, int playerRetryType) {
		ArrayList<Integer> players;
		// A non-empty force_player_list replaces every other rule, including the HEVC
		// low-definition override and the final logging at the end of this method.
		if(!TextUtils.isEmpty(PlayerConfig.force_player_list)){
			Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "force player list:"+PlayerConfig.force_player_list);
			players =new ArrayList<Integer>();
			// Tokens are matched case-insensitively as given; unknown or empty tokens are dropped,
			// so "self,foo,system" gives [2,1] and a list of only unknown tokens gives an empty
			// list.
			String[] playerArray = PlayerConfig.force_player_list.split(",");
			if(playerArray != null && playerArray.length >0){
				for(int i=0; i < playerArray.length; i++){
					if(!TextUtils.isEmpty(playerArray[i])){
						int playerType = -1;
						if(playerArray[i].equalsIgnoreCase("self")){
							playerType = 2;
						}else if(playerArray[i].equalsIgnoreCase("system")) {
							playerType = 1;
						}else if(playerArray[i].equalsIgnoreCase("self_soft")) {
							playerType = 3;
						}
						if(playerType != -1){
							players.add(playerType);
						}
					}
				}
			}
		}else{
			// Unlike selectPlayers, this path defaults to the system player.
			int playerType = 1;
			String reason = "ANDROID by default";
			players = new ArrayList<Integer>();
			if (info == null) {
				Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "videoInfo is null");
				info = new TVK_PlayerVideoInfo();
			}
			// Same as in selectPlayers: a missing native player leaves only system entries,
			// system_max_retry plus one of them.
			if (!isSelfPlayerAvailable(context)) { // so库不存在，则一直使用系统播放器
				playerType = 1;
				reason = "ANDROID, Force SysPlayer, selfpalyer not support";
				players.add(playerType);
				for (int i=0; i < PlayerConfig.system_max_retry; ++i) {
					players.add(1);
				}
			} else {
				// Here a forced type 3 is accepted as well, giving [3] alone.
				int type = ParamConverter.optInt(info.getConfigMapValue("player_forcetype", String.valueOf(0)), 0);
				if (1 == type) {
					playerType = 1;
					reason = "ANDROID, Force SysPlayer, app force";
					players.add(playerType);
					for (int i=0; i < PlayerConfig.system_max_retry; ++i) {
						players.add(1);
					}
				} else if (2 == type) {
					playerType = 2;
					reason = "FFMPEG, Force self Player, app force";
					players.add(playerType);
				} else if (3 == type) {
					playerType = 3;
					reason = "FFMPEG_SOFT, Force self Player, app force";
					players.add(playerType);
				} else { //使用系统播放器或ffmpeg播放器
					// A user-stored choice comes before HEVC and play-type configuration.
					String choice = AdConfigStore.getUserConfig(context, "player_choice");

					if ("system".equalsIgnoreCase(choice)) {
						playerType = 1;
						reason = "ANDROID, Force SysPlayer, user choice";
					} else if ("self".equalsIgnoreCase(choice)){
						// Choosing the self player only holds if a non-software AVC MediaCodec
						// decoder exists or the native player can fall back to software decoding
						// itself; otherwise the system player is used.
						if(isMediaCodecSupported() || MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg){
							playerType = 2;
							reason = "FFMPEG, Force self, user choice";
						}else{
							playerType = 1;
							reason = "ANDROID,  user chose self, but MediaCodec aren't supported,";
						}
					} else if ("self_soft".equalsIgnoreCase(choice)){
						playerType = 3;
						reason = "FFMPEG, Force self, force solfware dec, user choice";
					}else if ( isHevc ) {
						if (  "system".equalsIgnoreCase(PlayerConfig.hevc_player)){
							playerType = 1;
							reason = "ANDROID, SysPlayer for config,hevc_use_player = "+PlayerConfig.hevc_player;
						} else if ( "self".equalsIgnoreCase(PlayerConfig.hevc_player)){
							playerType = 2;
							reason = "FFMPEG, SelfPlayer for config,hevc_use_player = "+PlayerConfig.hevc_player;
						}else if ( "self_soft".equalsIgnoreCase(PlayerConfig.hevc_player)
							&& !TextUtils.isEmpty(curDef)
								&& (ParamConverter.isHigherDefinition(PlayerConfig.self_soft_hevc_definition, curDef) || PlayerConfig.self_soft_hevc_definition
										.equalsIgnoreCase(curDef))) {
							playerType = 3;
							reason = "FFMPEG, SelfPlayer soft dec for config,hevc_use_player = "+PlayerConfig.hevc_player + ", self_soft_hevc_definition = " + PlayerConfig.self_soft_hevc_definition + " mLastPlaybackDef = " + curDef;
						}else {
							playerType = 1;
							reason = "ANDROID, SysPlayer for config,hevc_use_player =  "+PlayerConfig.hevc_player ;
						}
						// After hevc_player is applied, a definition at or under the configured
						// soft-HEVC definition forces type 3 regardless of that setting.
						if(ParamConverter.isHigherDefinition(PlayerConfig.self_soft_hevc_definition, curDef) || PlayerConfig.self_soft_hevc_definition.equalsIgnoreCase(curDef)){
							playerType = 3;
							reason = "Force hevc 480P, hevc_use_player =  "+PlayerConfig.hevc_player ;
						}
					} else {
						// Same play-type dispatch as selectPlayers, with a "self_soft" option
						// added for live, loop and on-demand.
						if (1 == info.getPlayType()) { // 直播
							if (PlayerConfig.live_player.equalsIgnoreCase("system")) {
								playerType = 1;
								reason = "ANDROID for live config";
							} else if (PlayerConfig.live_player.equalsIgnoreCase("self")) {
								playerType = 2;
								reason = "FFMPEG for live config";
							} else if (PlayerConfig.live_player.equalsIgnoreCase("self_soft")) {
								playerType = 3;
								reason = "FFMPEG soft for live config";
							} else if (PlayerConfig.live_player.equalsIgnoreCase("auto")) {
								if (PlayerConfig.live_fmt.equalsIgnoreCase("hls")) {
									playerType = 2;
									reason = "FFMPEG for live hls";
								} else {
									playerType = 2;
									reason = "FFMPEG for live flv";
								}
							}
						} else if (8 == info.getPlayType()) { // 轮播
							if (PlayerConfig.loop_player.equalsIgnoreCase("system")) {
								playerType = 1;
								reason = "ANDROID for loop config";
							} else if (PlayerConfig.loop_player.equalsIgnoreCase("self")) {
								playerType = 2;
								reason = "FFMPEG for loop config";
							} else if (PlayerConfig.loop_player.equalsIgnoreCase("self_soft")) {
								playerType = 3;
								reason = "FFMPEG soft for loop config";
							} else if (PlayerConfig.loop_player.equalsIgnoreCase("auto")) {
								playerType = 2;
								reason = "FFMPEG for loop default";
							}
						}else if (2 == info.getPlayType()
								|| 3 == info.getPlayType()) { // 点播，离线等
							if (PlayerConfig.vod_player.equalsIgnoreCase("system")) {
								playerType = 1;
								reason = "ANDROID for vod config";
							} else if (PlayerConfig.vod_player.equalsIgnoreCase("self")) {
								playerType = 2;
								reason = "FFMPEG for vod config";
							}else if (PlayerConfig.vod_player.equalsIgnoreCase("self_soft")) {
								playerType = 3;
								reason = "FFMPEG soft for vod config";
							}else if (isFormatSupported(1, format)) {
								playerType = 1;
								reason = "ANDROID for mediaFormat:" + format;
							}  else if (isFormatSupported(2, format)) {
								playerType = 2;
								reason = "FFMPEG for mediaFormat:" + format;
							} else {
								playerType = 2;
								reason = "FFMPEG for None players support mediaFormat:" + format;
							}
						}else if (4 == info.getPlayType()) {// 本地文件
							playerType = 2;
							reason = "FFMPEG for local files";
						} else if (5 == info.getPlayType()) {// 外部标准url
							playerType = 2;
							reason = "FFMPEG for external url";
						} else {
							playerType = 2;
							reason = "FFMPEG for Unknown playbackType:" + info.getPlayType();
						}
						// The stored self-player retry count (0 if absent or non-numeric) demotes
						// a self-player choice to the system player once it exceeds
						// use_self_max_retry; e.g. a limit of 3 and 4 retries gives type 1. This
						// check covers only the non-HEVC play-type branch.
						int soft_retry_times = ParamConverter.optInt(AdConfigStore.getConfig(TencentVideo.getApplicationContext(), "self_player_retry_times"), 0);
						Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "selectPlayer(),selfPlayerRetryTimes=" + soft_retry_times + "use_self_max_retry=" + MediaPlayerConfig.PlayerConfig.use_self_max_retry);

						// 自用播放器重试次数超限则改用系统播放器
						if(2 == playerType  && soft_retry_times > MediaPlayerConfig.PlayerConfig.use_self_max_retry)
						{
							playerType = 1;
							reason = "ANDROID, FFMPEG beyond max try";
						}
					}

					// The system player is appended whenever it supports the format, even if it is
					// already first, so a system-first list starts [1,1].
					players.add(playerType);
					if(isFormatSupported(1, format)){
						players.add(1);
					}
					Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "first player id:"
							+ playerType
							+ ", is_allow_system_2_self:"
							+ PlayerConfig.is_allow_system_2_self
							+ ", is_allow_switch_2_soft_in_ffmpeg:"
							+ MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
							+ ", is_allow_switch_2_soft_in_mgr:"
							+ MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr
							+ ", player retry type:"
							+ playerRetryType + ", isMediaCodecSupported:"
							+ isMediaCodecSupported());
					// For a system-first list, the self player is added only when switching is
					// allowed, the native player does not handle software fallback and MediaCodec
					// is usable; otherwise another system entry is added if the format allows.
					if (playerType == 1) {
						if (PlayerConfig.is_allow_system_2_self && !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg && isMediaCodecSupported()) {
							players.add(2); //允许系统播放器切自用播放器
						}else{
							if(isFormatSupported(1, format)){
								players.add(1);
							}
						}
						if (PlayerConfig.is_allow_switch_2_soft_in_mgr && !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg) {
							// Besides retry types 0 and 3, software decoding is also added when
							// curDef is not ranked above "hd" and the CPU level is at least 4.
							if (info != null && (3 == playerRetryType || playerRetryType == 0
									|| ((!ParamConverter.isHigherDefinition(curDef, "hd")) && (DeviceInfo.getCpuLevel() >= 4)))) {
								players.add(3);
							} 
						}
					} else {
						// A type 3 first choice gets no extra fallbacks here.
						if (playerType == 2) {
							if (PlayerConfig.is_allow_self_2_system && isFormatSupported(1, format)) {// 允许自用播放器切换到系统播放器
								players.add(1);
							}
							if (PlayerConfig.is_allow_switch_2_soft_in_mgr && !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg) {
								if (info != null && (3 == playerRetryType || playerRetryType == 0
										|| ((!ParamConverter.isHigherDefinition(curDef, "hd"))&& (DeviceInfo.getCpuLevel() >= 4)))) {
									players.add(3);
								}
							}
						} 
					}
					Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "is_allow_decreases_definition:" + PlayerConfig.is_allow_decreases_definition);
					// Definition lowering only concerns on-demand (2) and live (1) playback and
					// only when the config allows it.
					if ( (2 == info.getPlayType() || 1 == info.getPlayType())
							&& PlayerConfig.is_allow_decreases_definition) {
						// Without netVideoInfo the index is -1, which takes the first branch
						// below.
						int definitionIndex = netVideoInfo != null ? StrategyParser.indexOfDefinition(netVideoInfo.getCurDefinition(), netVideoInfo.getDefinitionList()) : -1;
						// An index of 0 or less means there is no lower definition to step down
						// to, so software decoding is added instead if it is missing and allowed.
						if (definitionIndex <= 0 ) {
							if (netVideoInfo != null) {
								Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "definitionList.size = " + netVideoInfo.getDefinitionList().size());
							}
							Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "ignore decrease definition");
							if ( !players.contains((Integer) 3) && isSelfPlayerAvailable(context)
									&& PlayerConfig.is_allow_switch_2_soft_in_mgr && !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg) {
								Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "add soft_dec player");
								players.add((Integer) 3);
							}
						} else if (info != null) {
							// The first entry is kept as the primary before the list is rebuilt.
							Integer playerTypeCopy = players.get(0);
							// Retry type 1 rebuilds the list as the primary plus each other type
							// already present, once each, dropping duplicates.
							if(1 == playerRetryType)
							{
								if (playerType == 1) {
									boolean selfIn = false;
									boolean softIn = false;
									if(players.contains((Integer) 2))
									{
										selfIn = true;
									}
									if(players.contains((Integer) 3))
									{
										softIn = true;
									}
									// Example: [1,1,2,3] with curDef "sd" becomes [1,2,3]; with a
									// definition above "hd" the software entry is dropped, giving
									// [1,2].
									players.clear();
									players.add(playerTypeCopy);
									if(selfIn == true)
									{
										players.add((Integer) 2);
									}
									if(softIn == true && (!ParamConverter.isHigherDefinition(curDef, "hd")))
									{
										players.add((Integer) 3);
									}
								}
								else if (playerType == 2) {
									boolean systemIn = false;
									boolean softIn = false;
									if(players.contains((Integer) 1))
									{
										systemIn = true;
									}
									if(players.contains((Integer) 3))
									{
										softIn = true;
									}
									players.clear();
									players.add(playerTypeCopy);
									if(systemIn == true)
									{
										players.add((Integer) 1);
									}
									if(softIn == true && (!ParamConverter.isHigherDefinition(curDef, "hd")))
									{
										players.add((Integer) 3);
									}
								}
								else {
									boolean systemIn = false;
									boolean selfIn = false;
									if(players.contains((Integer) 1))
									{
										systemIn = true;
									}
									if(players.contains((Integer) 2))
									{
										selfIn = true;
									}
									players.clear();
									players.add(playerTypeCopy);
									if(systemIn == true)
									{
										players.add((Integer) 1);
									}
									if(selfIn == true)
									{
										players.add((Integer) 2);
									}
								}
								// Configured back players are appended after the rebuilt list,
								// filtered by what this device can use.
								if(!TextUtils.isEmpty(MediaPlayerConfig.PlayerConfig.first_try_back_player))
								{
									ArrayList<Integer> backPlayers = getFirstTryBackPlayers();
									if(backPlayers != null)
									{
											// Without the native player only system entries may be
											// appended.
											if (!isSelfPlayerAvailable(context)) {
												backPlayers.remove((Integer) 2);
												backPlayers.remove((Integer) 3);
											} else {
												// Self player back entries survive only under the
												// same conditions that allow a system-to-self switch
												// above; software entries additionally need
												// manager-side switching.
												if(PlayerConfig.is_allow_system_2_self &&  MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg == false && isMediaCodecSupported() == true){
													if (!PlayerConfig.is_allow_switch_2_soft_in_mgr || MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg == true) {
														backPlayers.remove((Integer) 3);
													}
												} else {
													backPlayers.remove((Integer) 2);
												}
											}
									 // Appending can repeat types already in the list.
									 players.addAll(backPlayers);
									}
								}
							}
						}
					}
				}
			}

			Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr","isHevc="+isHevc+",self_soft_hevc_definition = " + PlayerConfig.self_soft_hevc_definition + " mLastPlaybackDef = " + curDef);
			// hevc低清晰度时强制使用软解码
			if (isHevc) {
				if(!TextUtils.isEmpty(curDef)
						&& (ParamConverter.isHigherDefinition(PlayerConfig.self_soft_hevc_definition, curDef) || PlayerConfig.self_soft_hevc_definition.equalsIgnoreCase(curDef))
						&& PlayerConfig.is_use_hevc && DeviceInfo.getSoftDecodeLevel() >= PlayerConfig.self_soft_hevc_least_level && isSelfPlayerAvailable(context)){
					players.clear();
					players.add((Integer) 3);
					reason = "isHevc&low definition, force use self_soft";
				}
			}

		// The list is built in every branch above, so this check never skips; the loop only builds
		// a log string.
		if(players != null){
			StringBuffer buff =new StringBuffer();
			for (Integer player : players) {
				buff.append((player+","));
			}
			Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr","[selectPlayer], players:"+buff.toString() );
		}
		Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[selectPlayer]:" + reason + ", chip:" + Build.CPU_ABI + ", chip2: " + Build.CPU_ABI2
				+ ", arch: " + DeviceInfo.getCpuArch());
		}
		return players;
	}

	/**
	 * Runs the crash bookkeeping at most once per process: the first call reads the crash flag and
	 * count from CgiCache, decides, and writes them back; later calls return the memo.
	 */
	public static boolean isSelfPlayerBlacklisted(Context context) {
		if (selfPlayerCrashState != -1) return selfPlayerCrashState != 0;

		// The memo is set to 0 before the cache is read, so any exception below leaves the self
		// player treated as usable.
		selfPlayerCrashState = 0;
		try {
			CgiCache cgiCache = CgiCache.getInstance(context);
			Integer cacheCrashState = (Integer) cgiCache.getObject("qqlive_selfplayer_crash_state");
			Integer cacheCrashCount = (Integer) cgiCache.getObject("qqlive_selfplayer_crash_count");
			int crashState = 0;
			if (cacheCrashState != null) crashState = cacheCrashState;

			int crashCount = 0;
			if (cacheCrashCount != null) crashCount = cacheCrashCount;

			// A crash flag of 1 means the previous self-player session did not clear it. Example:
			// a threshold of 2 and a stored count of 2 give 3, which exceeds it, so the player is
			// blacklisted and the count is stored as 0.
			if(crashState == 1) { //上次自用播放器是否发生崩溃
				crashCount += 1;
				if(crashCount > MediaPlayerConfig.PlayerConfig.self_player_crash_count_to_switch){//连续超过crashCount次崩溃则切换至系统播放器
					selfPlayerCrashState = 1;
					Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "isBlackListForSelfPlayerByCrash, crashCountInt: "+crashCount);
					crashCount = 0;
				}else{
					selfPlayerCrashState = 0;
				}
				cgiCache.put("qqlive_selfplayer_crash_count", Integer.valueOf(crashCount));
			}else{
				// A session without a crash restarts the consecutive-crash count.
				selfPlayerCrashState = 0;
				cgiCache.put("qqlive_selfplayer_crash_count", Integer.valueOf(0));
			}
			// The crash flag is cleared on every first call, whatever the outcome.
			cgiCache.put("qqlive_selfplayer_crash_state", Integer.valueOf(0)); //状态初始置为0
		}catch(Exception e){
			Logger.e("MediaPlayerMgr", e);
		}
		return selfPlayerCrashState != 0;
	}

	/**
	 * 判断机型是否在硬件解码黑名单中
	 *
	 * @return true, 在黑名单中; false, 不在
	 */
	public static boolean isHwDecodeBlacklisted(Context context) {
		// Every check below runs only on the first call; later calls, including ones made after
		// hwDecodeRequested changes, return the memo.
		if (hwBlacklistState != -1) return hwBlacklistState != 0;

		hwBlacklistState = 0;

		// Device identifiers are compared against a fixed list; a match blacklists hardware
		// decoding outright.
		String deviceIMEI = DeviceInfo.getImei(context);
		if (!TextUtils.isEmpty(deviceIMEI)) {
			if (deviceIMEI.equals("862374021679556")
					|| deviceIMEI.equals("352107063035304")
					|| deviceIMEI.equals("359950061442003")
					|| deviceIMEI.equals("352514063538981")
					|| deviceIMEI.equals("864052022167536")
					|| deviceIMEI.equals("864821021284769")
					|| deviceIMEI.equals("863738029867885")
					|| deviceIMEI.equals("359950063519113")
					|| deviceIMEI.equals("353360060459642")
					|| deviceIMEI.equals("354765050577808")
					) {
				Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "isBlackListForHardwareDec, deviceIMEI: " + deviceIMEI);
				hwBlacklistState = 1;
				return true;
			}
		}

		// Exact, case-sensitive comparison of Build.MODEL against a fixed list of model names.
		String deviceName = Build.MODEL;
		if (!TextUtils.isEmpty(deviceName)) {
			if (deviceName.equals("SM-J7008")
					|| deviceName.equals("SM-J5008")
					|| deviceName.equals("TCL i806")
					|| deviceName.equals("NX511J")
					|| deviceName.equals("vivo Y11i T")
					|| deviceName.equals("长虹智能电视")
					|| deviceName.equals("MI 1S")
					|| deviceName.equals("SP9832A")
					|| deviceName.equals("SP9830A")
					||deviceName.equals("VOTO GT17")
					){
				Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "isBlackListForHardwareDec, deviceName: " + deviceName);
				hwBlacklistState = 1;
				return true;
			}
		}
		// Only with hardware decoding requested does a missing non-software AVC decoder count as a
		// blacklist entry.
		if (hwDecodeRequested) {
			if(!isMediaCodecSupported()) {
				Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "isBlackListForHardwareDec, MediaCodec is not supported");
				hwBlacklistState = 1;
				return true;
			} else {
				Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "isBlackListForHardwareDec, MediaCodec is supported");	
			}
		}
		return false;
	}

	/**
	 * 判断是否可以使用dolby音频
	 */
	public static boolean isDolbyAudioUsable(Context context, boolean isHevc) {
		// When the gating config flag is off, this returns true without checking codec support;
		// otherwise the enable flag, an E-AC3 decoder and a non-HEVC stream are all required.
		if(!PlayerConfig.is_use_dolby_ha) return true;
		return PlayerConfig.is_dolby_on && isEac3Supported(context) && !isHevc;
	}

	public static boolean isSelfPlayerAvailable(Context context) {
		// A null native player instance means the native library cannot be used, so only the
		// system player remains.
		if (PlayerNativeWrapper.GetPlayerInstance(context) == null) { // so不存在，则一直使用系统播放器
			return false;
		}
		boolean crashed;
		if (selfPlayerCrashState != -1) {
			crashed = selfPlayerCrashState != 0;
		} else {
			crashed = isSelfPlayerBlacklisted(context);
		}
		// Both terms come from the same memoized crash state, so the result is the negated
		// blacklist flag.
		return !crashed && !isSelfPlayerBlacklisted(context);
	}

	public static boolean isSameResolutionPrefix(String nextDefinition, String oldDefinition) {
		if(TextUtils.isEmpty(nextDefinition) || TextUtils.isEmpty(oldDefinition)) return false;
		// Compares the first four characters ignoring case; regionMatches returns false when
		// either string is shorter than four, so "hd" and "hd" give false, while "fhd1" and "FHD2"
		// give true.
		return nextDefinition.regionMatches(true, 0, oldDefinition, 0, 4);
	}


	public static ArrayList<Integer> getHaStrategy(Context context) {
		// Resets the result code on every call; the branches below set it again when a fallback
		// applies.
		haStrategyCode = 0;
        ArrayList<Integer> haList;

        if (!TextUtils.isEmpty(cloudHaList)) {
            haList = getCachedHaStrategy(context);
        } else {
            haList = new ArrayList<Integer>();
            // Software decoding (1) leads the default list unless hardware decoding was requested,
            // in which case the list may end up empty.
            if(!hwDecodeRequested) {
                haList.add(1); //首先要加入软解码的策略
            }
            String haTestList = PlayerConfig.ha_test_list;

            Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getHarewareAccelerationStrategy] HA_test_list: " + haTestList);

            if (TextUtils.isEmpty(haTestList)) {
                haStrategyCode = 3;
            } else if (!PlayerConfig.is_force_ha && !isHwDecodeEnabled(context)) {
                haStrategyCode = 4;
            } else if (DeviceInfo.getRuntimeOsVersion() != DeviceInfo.getOsVersion()) {
                haStrategyCode = 9;
            } else if (DecoderSelector.isHwDecodeBlacklisted(context)) {
                Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getHarewareAccelerationStrategy] Force S/W decoding for IMEI:" + DeviceInfo.getImei(context));
                haStrategyCode = 3;
            } else if (PlayerConfig.ha_max_err <= 0) {
                Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "Has reach HA max error count!!");
                haStrategyCode = 8;
            } else {
                // An explicit method list is used as is; only "ha_auto" makes parseHaList return
                // true and lets device checks below decide.
                try {
                    ArrayList<Integer> cloudStrategy = new ArrayList<>();
                    if (!parseHaList(cloudStrategy, haTestList)) {
                        Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getHarewareAccelerationStrategy] using cloud strategy");
                        haList = cloudStrategy;                       //用回云端下发的策略
                    } else {
                        haList.clear();                            //清除软件解码的策略
                        int policyHa;
                        //当4.1以上系统且启用mediacodec硬解时
                        if (DeviceInfo.getOsVersion() >= 16 && !isHaBlacklisted(4)) {
                            Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getHarewareAccelerationStrategy] local mediacodec");
                            if(PlayerConfig.is_mediacodec_use_opengl) {
                                boolean isInBlacklist = false;
                                // The OpenGL blacklist is a single model check, memoized like the
                                // other tri-states.
                                if (openGlBlacklistState != -1) {
                                    isInBlacklist = openGlBlacklistState != 0;
                                } else {
                                    openGlBlacklistState = 0;

                                    String deviceName = Build.MODEL;
                                    if (!TextUtils.isEmpty(deviceName)) {
                                        if (deviceName.equals("R7Plus")) {
                                            Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "isBlackListForHardwareDec, deviceName: " + deviceName);
                                            openGlBlacklistState = 1;
                                            isInBlacklist = true;
                                        }
                                    }
                                }
                                if(true != isInBlacklist) {
                                    haList.add(5);    //支持opengl 就加入opengl渲染
                                }
                            }
                            policyHa = 4;
                          //当4.0以上系统且启用stagefright硬解时
                        } else if (DeviceInfo.getOsVersion() >= 14 && PlayerNative.isCanTryHwDec() && !isHaBlacklisted(3)) {
                            if (PlayerConfig.android40_stop_hw) {
                                Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getHarewareAccelerationStrategy] local stagefright,config close");
                                policyHa = 1;
                            } else {
                                Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getHarewareAccelerationStrategy] local stagefright");
                                policyHa = 3;
                            }
                        } else {
                            Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getHarewareAccelerationStrategy] unsupported OS");
                            haStrategyCode = 5;
                            policyHa = 1;
                        }
                        haList.add(policyHa);
                        // With hardware decoding requested, a software-only result is removed,
                        // leaving an empty list.
                        if(hwDecodeRequested && 1 == policyHa) {
                            haList.remove((Integer) policyHa);
                        }
                        // A hardware method is followed by software (1) only when the native
                        // player handles the switch itself.
                        if(policyHa != 1 && PlayerConfig.is_allow_switch_2_soft_in_ffmpeg == true) {
                            haList.add(1);
                        }
                    }
                } catch(Exception e) {
                    // Any exception falls back to software decoding alone, with code 1.
                    Logger.e(TAG, e);
                    haStrategyCode = 1;
                    haList.clear();
                    haList.add(1);
                }
            }
        }
        return haList;
    }

    /**
     * Builds the list from cloudHaList: an explicit list is used as parsed, while "ha_auto" maps
     * to fixed per-OS lists without the blacklist checks getHaStrategy applies.
     */
    public static ArrayList<Integer> getCachedHaStrategy(Context context) {
        ArrayList<Integer> strategyList = new ArrayList<Integer>();
        // Software (1) is the starting list and the only entry left on an empty string or an
        // exception.
        strategyList.add(1); //首先要加入软解码的策略

        if(TextUtils.isEmpty(cloudHaList) ) {
            haStrategyCode = 3;
        } else {
            try {
                ArrayList<Integer> cloudStrategy = new ArrayList<Integer>();
                if(!parseHaList(cloudStrategy, cloudHaList)) {
                    strategyList = cloudStrategy;
                } else {
                    // OS 16 or later gives [4,1]; otherwise native hardware support gives [3,2,1];
                    // otherwise [1] with code 5.
                    if (DeviceInfo.getOsVersion() >= 16) {
                        strategyList.clear();
                        strategyList.add(4);
                        strategyList.add(1);
                    } else if(PlayerNative.isCanTryHwDec()) {
                        strategyList.clear();
                        strategyList.add(3);
                        strategyList.add(2);
                        strategyList.add(1);
                    } else {
                        haStrategyCode = 5;
                        strategyList.clear();
                        strategyList.add(1);
                    }
                }
            } catch(Exception e) {
                Logger.e(TAG, e);
                haStrategyCode = 1;
                strategyList.clear();
                strategyList.add(1);
            }
        }

        return strategyList;
    }

	/**
	 * 解析硬解策略配置，配置为ha_auto时返回true，由本地决定策略
	 */
	private static boolean parseHaList(ArrayList<Integer> haList, String strcfg) {
	    boolean bRet = false;
	    // The caller's list is cleared first, so it reflects only this parse.
	    haList.clear();
	    try {
	        // An empty string yields software (1), or an empty list when hardware decoding is
	        // requested.
	        if(TextUtils.isEmpty(strcfg)) {
	            if(!hwDecodeRequested) {
	                haList.add(Integer.valueOf(1));//软解码
                }
	        } else if(TextUtils.equals("ha_auto", strcfg)){
	            bRet = true;
	        } else {
	        	// Tokens are matched case-insensitively but not trimmed, so " ha_omx" is ignored.
	        	// Example: "ha_mediacodec,ha_software" gives [4,1] and returns false.
	        	String[] arr = strcfg.split(",");
	    	    if(arr == null) {
					haList.add(Integer.valueOf(1));//软解码
	        	} else {
	                for(int i = 0; i < arr.length; i++) {
	                    if("ha_omx".equalsIgnoreCase(arr[i])) {
	                        haList.add(Integer.valueOf(2));//omx
	                    } else if("ha_stagefright".equalsIgnoreCase(arr[i])) {
	                        haList.add(Integer.valueOf(3));//stagefright
	                    } else if("ha_mediacodec".equalsIgnoreCase(arr[i])) {
	                        haList.add(Integer.valueOf(4));//mediacodec
	                    } else if("ha_software".equalsIgnoreCase(arr[i])) {
	                        haList.add(Integer.valueOf(1));//软解码
	                    }
	                }
	        	}
	        }
	    } catch(Exception e) {
	        Logger.e(TAG, e);
	        haList.clear();
	        haList.add(Integer.valueOf(1));
	    }
	    // A parse that leaves only software decoding records code 3, the same code as a missing
	    // list.
	    if(! bRet && 1 == haList.size() && Integer.valueOf(1).equals(haList.get(0))) {
	        haStrategyCode = 3;
	    }
	    return bRet;
	}

	/**
	 * Types 2, 3 and 4 select the OMX, stagefright and MediaCodec model lists; any other type
	 * reads an empty list and returns false.
	 */
	private static boolean isHaBlacklisted(int type) {
	    String blacklist = "";

	    if(2 == type) {
	        blacklist = MediaPlayerConfig.PlayerConfig.ha_omx_blacklist;
	    } else if(3 == type) {
	        blacklist = MediaPlayerConfig.PlayerConfig.ha_stagefright_blacklist;
	    } else if(4 == type) {
	        blacklist = MediaPlayerConfig.PlayerConfig.ha_mediacodec_blacklist;
	    }

	    Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[isInvolvedInBlacklist] blacklist: " + blacklist);

	    if (!TextUtils.isEmpty(blacklist)) {
	        try{
	            // Each comma token is compared to Build.MODEL ignoring case but without trimming;
	            // an exception while splitting counts as not blacklisted.
	            String blarr[] = blacklist.split(",");
	            if (blarr != null) {
	                for (int i = 0; i < blarr.length; i++) {
	                    if (Build.MODEL.equalsIgnoreCase(blarr[i])) {
	                        return true;
	                    }
	                }
	            }
	        } catch(Exception e) {
	            Logger.e(TAG, e);
	        }
	    }
	    return false;
	}

	/**
	 * Codes: 2 by default and for every non-live or HLS live stream, 1 for FLV live when the self
	 * player is usable and not overridden to system, 0 for other live formats with a usable self
	 * player. videoInfo must not be null.
	 */
	public static int getLiveFormatType(Context context, TVK_PlayerVideoInfo videoInfo) {
		int format = 2;
		if (1 == videoInfo.getPlayType() && !MediaPlayerConfig.PlayerConfig.live_fmt.equalsIgnoreCase("hls")) {
			if (MediaPlayerConfig.PlayerConfig.live_fmt.equalsIgnoreCase("flv") && isSelfPlayerAvailable(context)
					&& !MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("system")) { // 自用播放器可用
				format = 1;
			} else if (isSelfPlayerAvailable(context)) {
				format = 0;
			}
		}
		return format;
	}

	@SuppressLint("DefaultLocale")
	public static int getVodFormatType(Context context, TVK_PlayerVideoInfo videoInfo, String curDef) {
		// Stays 0 when the self player path sees an empty or unrecognized vod_fmt.
		int format = 0;
		Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "Phone information: MODEL=" + Build.MODEL + " | MANUFACTURER=" + Build.MANUFACTURER + " | VERSION.RELEASE=" + Build.VERSION.RELEASE);
		String vodFmt = MediaPlayerConfig.PlayerConfig.vod_fmt;
		Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "player_config|vod_fmt=" + vodFmt + ", vod_player=" + MediaPlayerConfig.PlayerConfig.vod_player
			+ ", isSelfPlayerAvailable=" + isSelfPlayerAvailable(context));
		if (isSelfPlayerAvailable(context) && !MediaPlayerConfig.PlayerConfig.vod_player.equalsIgnoreCase("system")) { // 自用播放器可用
			// Unless cached video is segmented, the three cache and external-output play modes
			// force MP4 (1) ahead of vod_fmt.
			if ( (!MediaPlayerConfig.PlayerConfig.is_cache_video_fenpian && videoInfo != null && (videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video") || videoInfo.getConfigMapValue("playmode", "").equals("extern_video_output") || videoInfo.getConfigMapValue("playmode", "").equals("cache_video")))) {
				format = 1;
			} else if (!TextUtils.isEmpty(vodFmt)) {
				if (vodFmt.equalsIgnoreCase("hls")) {
					format = 3; // hls格式
				} else if (vodFmt.equalsIgnoreCase("mp4")) { // mp4格式
					format = 1;
				} else if (vodFmt.equalsIgnoreCase("5min_mp4")) { // 5分钟mp4格式
					format = 4;
				} else if (vodFmt.equalsIgnoreCase("20min_mp4")) { // 20分钟mp4格式
					format = 5;
				}
			}
		} else { //使用系统播放器
			// The system player gets HLS (3) only on Android 4.0 or later; anything else,
			// including an empty vod_fmt, becomes MP4 (1).
			if (!TextUtils.isEmpty(vodFmt)) {
				if (vodFmt.equalsIgnoreCase("hls") && isIcsOrLater()) {
					format = 3;
				} else {
					format = 1;
				}
			}else{
				format = 1;
			}
		}
		return format;
	}

	public static String resolveDefinition(Context context, TVK_PlayerVideoInfo videoInfo, String lastDefinition) {
		String curDef;
		// A configured forced definition replaces the last one when
		// isHigherDefinition(lastDefinition, force_definition) holds.
		if (!TextUtils.isEmpty(PlayerConfig.force_definition) && ParamConverter.isHigherDefinition(lastDefinition, PlayerConfig.force_definition)) {
			curDef = PlayerConfig.force_definition;
			Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "openMediaPlayer force to set def:" + curDef);
		} else if (TextUtils.isEmpty(lastDefinition)) {
			curDef = "";
		} else {

			// An "hd" request for on-demand or offline playback becomes "mp4" when
			// getVodFormatType picks MP4 (1), so that call's own checks and logging run here too.
			if (lastDefinition.equalsIgnoreCase("hd")
					&& videoInfo != null
					&& (videoInfo.getPlayType() == 2 || videoInfo.getPlayType() == 3)
					&& (DecoderSelector.getVodFormatType(context, videoInfo, lastDefinition) == 1)) {
				curDef = "mp4";
			} else {
				curDef = lastDefinition;
			}
		}

		return curDef;
	}

	static public int getVodStreamType( VideoInfo videoInfo)
	{
		// Mapping: format 3 or 8 gives 5, 1 gives 6, 4 gives 7, 5 keeps the default 8, and any
		// other format gives 0.
		int type = 8;

		if(3 == videoInfo.getFormat() || 8 == videoInfo.getFormat())
		{
			type = 5;
		}else if(1 == videoInfo.getFormat())
		{
			type = 6;
		}else if(4 == videoInfo.getFormat())
		{
			type = 7;
		}else if(5 != videoInfo.getFormat())
		{
			type = 0;
		}

		return type;
	}

	static public int getLiveStreamType (LiveProgInfo liveInfo)
	{
		// Formats 2 and 1 map to themselves; every other format gives 0.
		int type = 0;
		if(2 == liveInfo.getFormat())
		{
			type = 2;
		}else if(1 == liveInfo.getFormat())
		{
			type = 1;
		}

		return type;

	}

	private static boolean isIcsOrLater() {
        // ICE_CREAM_SANDWICH is API level 14, Android 4.0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        } else {
            return false;
        }
    }

	public static boolean isFormatSupported(int playerType, int format) {
		boolean ret = false;
		// The system player accepts formats 2 and 5 only from Android 4.0 on and format 6 on any
		// version; types 2 and 3 accept every format; any other type accepts none.
		if (1 == playerType) {
			if (isIcsOrLater() && (5 == format || 2 == format)) {
				ret = true;
			} else if (6 == format) {
				ret = true;
			}
		} else if (2 == playerType || 3 == playerType) {
			ret = true;
		}
		return ret;
	}

	public static String getPlayerUid() {//如果没有获取到user id，返回空字符串
		// Normalizes a null or empty uid to ""; the getter is called twice, so both calls must
		// agree.
		return TextUtils.isEmpty(PlayerIdentity.getUid())?"":PlayerIdentity.getUid();
	}

	public static String getPlayerGuid() {
		return TextUtils.isEmpty(PlayerIdentity.getGuid())?"":PlayerIdentity.getGuid();
	}

	public static String getChannelId() {
		String channelId;
		// An empty channel id becomes "000" and marks it invalid, so getVersionName will try again
		// on its next call.
		if (TextUtils.isEmpty(PlayerIdentity.getChannelId())) {
			channelIdValid = false;
			Logger.log("PlayerStrategy.java", 0, 20, "MediaPlayerMgr", "channel id is empty, return \"000\" instead");
			channelId = "000";
		} else {
			channelIdValid = true;
			channelId = PlayerIdentity.getChannelId();
		}
		return channelId;
	}

	public static String getPlatformId() {
		return TextUtils.isEmpty(PlayerIdentity.getPlatformId())?"":PlayerIdentity.getPlatformId();
	}

	private static String cachedVersionName;
	/**
	 * Splits the built-in four-part version string on dots and replaces the third part with the
	 * channel id, so A.B.C.D becomes A.B.<channel>.D; until a real channel id appears, the string
	 * is rebuilt each call.
	 */
	public static String getVersionName() {
		if (TextUtils.isEmpty(cachedVersionName) || !channelIdValid) {
			String[] nameArray = "V5.1.000.11441".split("\\.");
			if (4 == nameArray.length) {
				cachedVersionName = nameArray[0] + "."
						+ nameArray[1] + "."
						+ getChannelId() + "."
						+ nameArray[3];
			} else {
				cachedVersionName = "V5.1.000.11441";
			}
		}
		return cachedVersionName;
	}

	public static SharedPreferences getPlayerPreferences(Context context) {
	    SharedPreferences preferences = null;
		try {
	        Log.i("MediaPlayerMgr", "getSharedPreferences, name = _preferences");
	        // The store name is the package name plus "_preferences", opened in private mode; on
	        // failure this returns null and callers fall back to defaults.
	        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	    } catch (Exception e) {
	        Logger.e("MediaPlayerMgr", e);
	        Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[getSharedPreferences] Failed to get SharedPreferences");
	    }
		return preferences;
	}
    /**
     * Returns whether hardware decoding may be tried, updating crash counters in preferences on
     * every call, so each call acts as one session step. Missing preferences or any exception mean
     * enabled.
     */
    public static boolean isHwDecodeEnabled(Context context) {
        boolean isEnabled = true;

        SharedPreferences preferences = getPlayerPreferences(context);
        if (preferences == null) {
            Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[isEnabledHWDec] Failed to get SharedPreferences");
        } else {
            try {
                boolean isUserInHwAcc = preferences.getBoolean("hardware_accelerate_state", true);
                // A user setting of false disables hardware decoding and leaves the counters
                // untouched.
                if (!isUserInHwAcc) {
                    isEnabled = false;
                    Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[isEnabledHWDec] HA user setting: "+ isEnabled);
                } else {

                    boolean isCrash = preferences.getBoolean("hardware_accelerate_crash", false);
                    int turnOffCount = preferences.getInt("ha_turn_off_count", 0);
                    int crashCount = preferences.getInt("ha_crash_count", 0);

                    // A crash flag left set by the previous session starts a cool-down of
                    // ha_crash_retry_interval steps. Example: interval 3 and retry count 2 give
                    // one crash: turnOffCount 3, disabled; later calls see 2, 1 (disabled) and
                    // then 0 (enabled).
                    if (isCrash) {
                        turnOffCount = PlayerConfig.ha_crash_retry_interval;
                        crashCount++;
                        // Exceeding the allowed crashes turns the user setting off in preferences,
                        // which disables hardware decoding until that setting changes.
                        if (crashCount > PlayerConfig.ha_crash_retry_count) {
                            crashCount = 0;
                            turnOffCount = 0;
                            isEnabled = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                // apply() exists from API 9 (GINGERBREAD) and writes
                                // asynchronously; older systems use the blocking commit().
                                preferences.edit().putBoolean("hardware_accelerate_state", false).apply();
                            } else {
                                preferences.edit().putBoolean("hardware_accelerate_state", false).commit();
                            }
                        } else {
                            isEnabled = !(turnOffCount > 0);
                        }
                        // The crash flag is cleared so the next call counts down instead of
                        // counting the same crash again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            preferences.edit().putBoolean("hardware_accelerate_crash", false).apply();
                        } else {
                            preferences.edit().putBoolean("hardware_accelerate_crash", false).commit();
                        }
                    } else {
                        // The counter keeps falling below 0; after ha_crash_reset_interval
                        // crash-free steps past zero both counters reset. Example: a reset
                        // interval of 10 resets when turnOffCount reaches -11.
                        turnOffCount--;
                        if (turnOffCount < -PlayerConfig.ha_crash_reset_interval) {
                            crashCount = 0;
                            turnOffCount = 0;
                        }
                        isEnabled = !(turnOffCount > 0);
                    }

                    Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[isEnabledHWDec]isCrash:" + isCrash + ", crashCount:" + crashCount +
                            ", turnOffCount:" + turnOffCount + ", HA enabled:" + isEnabled +
                            ", ha_crash_retry_interval:" + PlayerConfig.ha_crash_retry_interval +
                            ", ha_crash_retry_count:" + PlayerConfig.ha_crash_retry_count +
                            ", ha_crash_reset_interval:" + PlayerConfig.ha_crash_reset_interval);

                    // Both counters are written back on every call outside the user-disabled case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        preferences.edit().putInt("ha_crash_count", crashCount).apply();
                        preferences.edit().putInt("ha_turn_off_count", turnOffCount).apply();
                    } else {
                        preferences.edit().putInt("ha_crash_count", crashCount).commit();
                        preferences.edit().putInt("ha_turn_off_count", turnOffCount).commit();
                    }
                }
            } catch (Exception e) {
                Logger.e("MediaPlayerMgr", e);
                Logger.log("PlayerStrategy.java", 0, 40, "MediaPlayerMgr", "[isEnabledHWDec] failed to get user setting: true by default");
                isEnabled = true;
            }
        }

        return isEnabled;
    }

	public static int getDefaultStatus(Context context) {

		return 0;
	}

	public static void reportPlayerEvent(Context context, int event) {
	}

	public static boolean isEac3Supported(Context context) {
		// Memoized: the first answer, including a false caused by an error, is kept for the
		// process.
		if (sDolbyChecked) {
			return sIsDolbySupported;
		}
		// A hardware-blacklisted device is recorded as lacking E-AC3 support without scanning
		// codecs.
		if (isHwDecodeBlacklisted(context))	 {
			sDolbyChecked = true;
			sIsDolbySupported = false;
			return sIsDolbySupported;
		}

		boolean isEac3 = false;
		try {
			// MediaCodecList is reached by reflection, so a missing class or method lands in the
			// catch and counts as unsupported.
			Class<?> mediaCodecListClass = Class.forName("android.media.MediaCodecList");
			Method getCodecCount = mediaCodecListClass.getDeclaredMethod("getCodecCount");
			Method getCodecInfoAt = mediaCodecListClass.getDeclaredMethod("getCodecInfoAt", int.class);
			Method getSupportedTypes = Class.forName("android.media.MediaCodecInfo").getDeclaredMethod("getSupportedTypes");
			int codecCount = (Integer) getCodecCount.invoke(null);
			isEac3 = false;
			// Scans encoders and decoders alike and stops at the first one listing "audio/eac3" or
			// "audio/ec3".
			for (int i = 0; i < codecCount && !isEac3; i++) {
				for (String type : (String[]) getSupportedTypes.invoke(getCodecInfoAt.invoke(null, i))) {
					if (type.equals("audio/eac3") || type.equals("audio/ec3")) {
						isEac3 = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			// 反射失败则视为不支持
		}
		sIsDolbySupported = isEac3;
		sDolbyChecked = true;
		return sIsDolbySupported;
	}

	public static boolean isDolbySupported(Context context) {//判断是否有杜比的解码

		boolean isDolbySupported = false;
		// Not memoized: the blacklist memo is checked first, then DecoderCapability is asked on
		// every call; an exception there reads as unsupported.
		if (isHwDecodeBlacklisted(context)) {

			return false;

		}
		try {
			isDolbySupported = DecoderCapability.isDolbySupported();
		} catch (Exception e) {
			// 异常时视为不支持
		}
		return isDolbySupported;
	}

	//是否支持杜比处理
	public static boolean isDdsHaSupported() {
		// Memoized in both directions; the log line repeats only for a positive result.
		if (sDdsChecked) {
			if (sIsDdsHaSupported) {
				Logger.log("", 0, 40, "MediaPlayerMgr", "dds ha suported " + sIsDdsHaSupported);
			}
			return sIsDdsHaSupported;
		}
		String value = null;
		try {
			// The system property is read reflectively; a failure leaves value null and the result
			// false.
			Class sp = Class.forName("android.os.SystemProperties");
			Method get = sp.getMethod("get", String.class);
			value = (String) get.invoke(sp, "dolby.ds.state");
		} catch (Exception e) {
			Logger.e("MediaPlayerMgr", e);
		}
		if (value != null) {
			// Any non-blank property value counts as supported.
			if (value != null && !value.trim().equals("")) {
				sIsDdsHaSupported = true;
			}
		} 
		sDdsChecked = true;
		if (sIsDdsHaSupported) {
			Logger.log("", 0, 40, "MediaPlayerMgr", "dds ha suported " + sIsDdsHaSupported);
		}
		return sIsDdsHaSupported;
	}

	public static boolean isMediaCodecSupported() {
		if(sMediaCodecChecked) {
			return sIsMediaCodecSupported;
		}
		// The checked flag is set before probing, so an OS below 16 or a failed scan is remembered
		// as unsupported.
		sMediaCodecChecked = true;
		if (DeviceInfo.getOsVersion() < 16) {
			return false;
		}else{
			try {
				Class MediaCodecListClass = Class.forName("android.media.MediaCodecList");
				Method MediaCodeCcount = MediaCodecListClass.getDeclaredMethod("getCodecCount");
				Method MediaCodecInfoAt = MediaCodecListClass.getDeclaredMethod("getCodecInfoAt", Integer.TYPE);

				Class MediaCodecInfoClass = Class.forName("android.media.MediaCodecInfo");
				Method MediaCodeTypes = MediaCodecInfoClass.getDeclaredMethod("getSupportedTypes");
				Method MediaCodeGetName = MediaCodecInfoClass.getDeclaredMethod("getName");
				Method MediaCodeIsEncoder = MediaCodecInfoClass.getDeclaredMethod("isEncoder");
				int infoAtCount = (Integer)(MediaCodeCcount.invoke(null));
				// Decoders only: encoders and codecs whose lowercase name contains ".google" are
				// skipped, and the first remaining one listing "video/avc" ends the scan.
				for(int i = 0; i < infoAtCount && !sIsMediaCodecSupported; i++) {
					Object MediaCodecInfo = MediaCodecInfoAt.invoke(null, i);
					boolean isEncoder = (Boolean)MediaCodeIsEncoder.invoke(MediaCodecInfo);
					if(isEncoder) {
						continue;
					}
					String name = (String)MediaCodeGetName.invoke(MediaCodecInfo);
					boolean isGoole = name.toLowerCase().contains(".google"); 
					if(isGoole) {
						continue;
					}
					
					String[] codes = (String[])MediaCodeTypes.invoke(MediaCodecInfo);
					for(String code : codes) {
						if(code.equalsIgnoreCase("video/avc")) {
							//非google的avc解码器
							sIsMediaCodecSupported = true;
							break;
						}
					}
				}
			}catch(Exception e) {
				Logger.e("MediaPlayerMgr", e);
			}
		}
		return sIsMediaCodecSupported;
	}
	private static ArrayList<Integer> firstTryBackPlayers = null;
	/**
	 * Built once from first_try_back_player and then reused, so later changes to that config are
	 * not seen. Tokens that are not integers 1 to 3 are dropped; 1 is always kept, and 2 or 3 only
	 * when the self player is usable, system-to-self switching is allowed and MediaCodec is
	 * supported. Example: "1,3,x" with those conditions false gives [1].
	 */
	private static ArrayList<Integer> getFirstTryBackPlayers()
	{
		if(firstTryBackPlayers != null)
		{
			return firstTryBackPlayers;
		} else {
			firstTryBackPlayers = new ArrayList<Integer>();
			if(!TextUtils.isEmpty(PlayerConfig.first_try_back_player))
			{
				try{
				String[] playerArray = PlayerConfig.first_try_back_player.split(",");
				int defValue = -1;
				if(playerArray != null)
				{
					for(String player : playerArray)
					{
						int playerNum = ParamConverter.optInt(player, defValue);
						Logger.i("MediaPlayerMgr", " jdoe player = " + playerNum);
						if(playerNum >= 1 && playerNum <= 3) {
							if((1 == playerNum) || (isSelfPlayerAvailable(TencentVideo.getApplicationContext()) && (PlayerConfig.is_allow_system_2_self == true && true == DecoderSelector.isMediaCodecSupported())))
							{
								if((1 == playerNum) || isSelfPlayerAvailable(TencentVideo.getApplicationContext()))
									firstTryBackPlayers.add(playerNum);
							}
								
						}
					}
				}
				}catch(Exception e)
				{
					// 配置解析失败时忽略
				}
			}
			return firstTryBackPlayers;
		}
	}

	// Player identity and platform values that the CGIs and reports send along.

	/** Same flag as hwDecodeRequested, under the name the render views read. */
	public static boolean isHwDecodeRequested = false;
	/** Whether the surface view is kept opaque; set by the app for views under other content. */
	public static boolean keepOpaqueSurface = false;

	private static final String PLATFORM = "10201";
	private static final String SDTFROM = "v5000";
	private static final String SDK_VERSION = "V5.1.000.11441";
	private static final String PLAYER_VERSION = "V5.1.000.11441";

	public static String getPlatform() {
		// Falls back to the built-in platform constant when the identity holds no platform id,
		// unlike getPlatformId, which returns "".
		return TextUtils.isEmpty(PlayerIdentity.getPlatformId()) ? PLATFORM : PlayerIdentity.getPlatformId();
	}

	public static String getSdtfrom() {
		return SDTFROM;
	}

	/** The module update's name for getSdtfrom. */
	public static String getSdtform() {
		return getSdtfrom();
	}

	public static String getAppId() {
		return PlayerIdentity.getAppId();
	}

	public static String getAppVer() {
		return DeviceInfo.getAppVersionName(TencentVideo.getApplicationContext());
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	public static String getPlayerVersion() {
		return PLAYER_VERSION;
	}

	public static int getBizType() {
		return 0;
	}

	public static int getChid() {
		return 0;
	}

	public static String getConfigId() {
		// The configuration id is returned as text.
		return String.valueOf(TencentVideo.getConfid());
	}

	/** Decoders to try, best first: the hardware strategy of this device. */
	public static ArrayList<Integer> getDecoderList(Context context) {
		// Shares getHaStrategy's side effects, including resetting haStrategyCode and possibly
		// stepping the crash counters in preferences.
		return getHaStrategy(context);
	}

	/** Decoder try level that worked last on this device (0 when none). */
	public static int getTryLevel(Context context) {
		SharedPreferences sp = getPlayerPreferences(context);
		// Returns 0 both when preferences cannot be opened and when no level was stored.
		return sp == null ? 0 : sp.getInt("qqlive_decoder_try_level", 0);
	}

	public static void setTryLevel(Context context, int level) {
		SharedPreferences sp = getPlayerPreferences(context);
		if (sp != null) {
			// Written with apply(), so the value is visible in memory at once but saved later;
			// with no preferences the level is dropped.
			sp.edit().putInt("qqlive_decoder_try_level", level).apply();
		}
	}

	/** Whether Dolby Digital Plus audio may go through MediaCodec. */
	public static boolean isDdpHaSupported(Context context) {
		// Uses the same memoized E-AC3 scan, so a hardware-blacklisted device always reports false
		// here.
		return isEac3Supported(context);
	}
}
