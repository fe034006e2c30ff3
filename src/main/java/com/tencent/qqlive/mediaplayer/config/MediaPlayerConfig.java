/*
 * Holds the media player's and the ads' tunable settings as static fields with defaults, and
 * refreshes them from JSON that is cached locally and also fetched from the server. Each of the
 * two async update methods is gated to one accepted call per 8 seconds and runs its work on a
 * shared thread pool: it applies the stored copy first, then fetches, stores and applies a fresh
 * one. Player settings are copied by reflection from a "player_config" object onto PlayerConfig
 * fields with the same names. Ad settings come from an "adver_list" array whose entries fill one
 * global AdConfig or add per-cid AdConfigs. getAdConfigForCid picks between them, and it shares
 * the class lock with parseAdConfig.
 */
package com.tencent.qqlive.mediaplayer.config;

import android.text.TextUtils;

import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.logic.StrategyParser;
import com.tencent.qqlive.mediaplayer.report.HttpReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerConfig {
	// whether adConfig has load.
	private static boolean adConfigLoaded = false;
	
	public static class CacheStamp {
		public static String cacheKey;
		public static long expireTime = 0L;
		public static long lastSyncTime = 0L;
	}

	/**
	 * Static fields here are shared by every AdConfig, and reflection also sees them, so any ad
	 * entry's gController can change them for all configs. Instance fields belong to one config
	 * and keep the defaults below for any key the server omits.
	 */
	public static class AdConfig {
		public static String pre_ad_player = "self";
		public static String postroll_ad_player = "self";
		public static String mid_ad_player = "self";
		public static boolean use_joint_play = true;
		
		public String cid;
		public boolean use_ad = true; 
		public boolean pre_ad_on = true;
		public boolean offline_video_use_ad = true;
		public boolean pause_use_ad = true;
		public boolean ivb_use_ad = true;
		public boolean super_ivb_use_ad = true;
		public boolean loop_ad_on = false;
		public boolean postroll_use_ad = true;
		public boolean mid_ad_on = true;
		
		public int get_ad_timeout = 4;
		public int offline_get_ad_timeout = 2;
		
		public int num_of_ad_for_one_video = -1;
		public int ad_times_one_day = -1;
		public int min_interval_ad = 0;
		public int min_interval_thesame_ad = 0;
		
		public int min_videosize_for_show_skip_button = 36000;
		public boolean is_show_ad_detail = true;
		public int show_ad_detail_time = 0;
		
		public int show_ad_mode = 1;
		public int min_videosize_for_play_ad = 0;
		public int min_videosize_for_can_skip_video = 0;
		
		public boolean full_screen_can_click = true;
		public boolean is_use_mma = true;
		public boolean isSpecielDealForSkipWarner = true;
		
		public int max_adplay_timeout = 3;
		public int max_adretry_times = 1;
		public boolean is_use_download = true;
		public int get_postroll_ad_time = 4;
		
		public int preload_nextad_beforetimes = 120;
		
		public int get_mid_ad_active_time = 15;
		public int play_mid_ad_countdown_time = 10;
		public int get_ivb_ad_active_time = 10;
		
		public String skip_ad_text = "";
		
		public boolean show_return = true;
		public boolean show_countdown = true;
		public boolean show_skip = true;
		public boolean show_outputmute = true;
		public boolean show_detail = true;
		public boolean show_fullscreen = true;
		public boolean use_fullscreen_click_detail = false;
		public int pause_ad_captureimage_timeout = 3;
		public int url_list_type = 0;
		/**
		 * Filled from an entry's gDL regexList. A List is not one of the reflected types, so a
		 * gController key with this name is logged and ignored.
		 */
		public List<String> url_list = new ArrayList<String>();
		

		public void printAdConfig() {

		}
	}

	/**
	 * globalConfig is replaced by a fresh default AdConfig on each parse that passes validation.
	 * singleConfigs stays null until the first per-cid entry is added, and later parses clear it
	 * rather than nulling it.
	 */
	public static class AdPlayerConfig {
		public static AdConfig globalConfig = new AdConfig();
		public static List<AdConfig> singleConfigs;
	}
	
	/**
	 * Every field is public static, so applyPlayerConfig can list it with getFields and set it
	 * with a null target. A server key takes effect only if it equals a field name exactly and the
	 * field is long, int, boolean, String or double.
	 */
	public static class PlayerConfig {

		public static String live_fmt = "hls";
		public static String vod_fmt = "auto";
		
		public static String live_player = "self";
		public static String vod_player = "auto";
		public static String loop_player = "system";
		public static String hevc_player = "self";
		public static boolean is_ad_on = true;

		public static boolean player_use_C_Version = false;
		public static int vod_device_level = 0;
		
		public static int buffer_pool_avgSize = 100;
		public static int buffer_pool_higSize = 300;
		public static int buffer_pool_liveStreaming = 250;
		public static int buffer_pool_ad = 600;
		public static int preload_buffer_size_livestreaming = 20;

		public static int post_seek_search_range = 12;
		public static int ad_post_seek_search_range = 100;
		public static boolean is_allow_seek_report = false;

		public static int max_retry_times = 5;
		public static int max_play_timeout = 5;
		public static boolean is_force_ha = false;
		public static String ha_test_list = "ha_auto";

		public static String ha_omx_blacklist = "";
		public static String ha_stagefright_blacklist = "";
		public static String ha_mediacodec_blacklist = "";
		public static int ha_crash_retry_interval = 30;
		public static int ha_crash_retry_count = 2;
		public static int ha_crash_reset_interval = 100;

		public static boolean is_ad_use_ha = true;
		public static boolean is_mid_ad_use_ha = true;

		public static int min_buffering_time = 0;
		public static int max_buffering_time = 8000;
		public static int encrypt_ver = 66;
		public static int mediacodec_inputbuffer_timeout = 20;
		public static int mediacodec_outputbuffer_timeout = 20;
		public static int ha_max_err = 30;
		public static int report_db_max_store_num = 1000;

		public static int primary_url_retry_times = 1;
		public static int bak_url_retry_times = 1;
		public static int max_retry_times_once = 2;
		
		public static int ad_primary_url_retry_times = 0;
		public static int ad_bak_url_retry_times = 0;
		public static int ad_max_retry_times_once = 0;

		public static boolean is_allow_new_report = false;
		public static boolean is_allow_preload_video = true;
		public static boolean is_allow_preload_postrollad = true;
		public static boolean is_allow_system_2_self = true;
		public static boolean is_allow_self_2_system = false;

		public static int live_process_report_sample = 100;

		public static int log_auto_upload_sample = 0;
		public static int log_auto_update_error_code = 0;
		
		public static int download_type = 3;
		public static boolean is_dolby_on = true;
		
		public static int least_buffer_size_for_seeking = 0;
		
		public static boolean is_use_aac_ha = false;
		public static boolean is_use_dolby_ha = true;

		public static boolean use_proxy = false;
		public static boolean live_use_proxy = false;
		public static boolean pre_check_time = false;
		public static int start_delay_time = 0;
		
		public static int captureMode = 3;
		
		public static int on_completion_threshold = 60000;
		
		public static String crash_upload_log_keys = "PlayerCore,TxCodec,MediaCodec,stagefright,HWDec,qqlive.mediaplayer";

		public static int cgi_duration_report_sample = 10;
		public static boolean check_buffer_by_position = true;
		
		public static boolean is_use_neonso_for_arch64 = true;
		
		public static int java_cgi_fenpian_size = 10;
		public static boolean java_cgi_fenpian = true;
		
		public static boolean sys_player_asyn_stop = true;
		public static boolean is_need_stop_on_dec_err = true;
		public static boolean is_need_release_mcodec_on_dec_err = true;
		
		public static boolean is_use_hevc = true;
		public static int hevclv = 0;
		
		public static int mediacodec_retry_times = 0;
		public static int get_targetid_mode =1;
		
		public static int use_self_max_retry = 2;
		
		public static boolean is_need_update_crash_log = true;
		public static String update_log_endtime = "1546721986";
		public static String update_log_duration = "";
		public static String update_log_starttime = "0";
		public static int audio_render_queue_size = 8;
		public static int audio_render_type = 0;
		public static boolean android40_stop_hw = true;

		public static boolean is_allow_switch_2_soft_in_ffmpeg = true;
		public static boolean is_allow_switch_2_soft_in_mgr = false;
		public static boolean set_display_mul_times_surfaceCreate = true;
		public static boolean set_display_mul_times_surfacechange = false;
		public static boolean system_player_set_surface_on_open = true;
		
		public static boolean hls_keep_alive = false;
		public static boolean is_calculate_sample_diff = true;
		public static boolean reset_del_view = false;
		public static boolean is_deal_eof = true;
		
		public static boolean is_not_stop_on_early_stage = false;
		public static boolean is_use_cgi_cache_for_vod = true;
		public static int cgi_cache_save_time_for_vod = 7200;
		
		public static boolean is_use_cgi_cache_for_live = false;
		public static int cgi_cache_save_time_for_live = 600;
		
		public static boolean is_use_new_def_switch = true;
		
		public static int duration_error_ignore_ratio = 15;
		public static int report_log = 0;
		
		public static int report_log_first_loading_time_max = 30000;
		public static int report_log_second_buffering_times_max = 1;
		
		public static int need_take_sample = 0;
		public static int mta_report_strategy = 1;
		
		public static boolean is_force_proxy_self_player_bind = false;
		
		public static int hevc_device_level = 0;
		public static boolean mediacodec_set_input_buffer_size = false;
		public static boolean is_mediacodec_use_opengl = false;
		public static boolean ha_stop_call_flush = false;
		public static int shd_least_core_num = 4;
		public static boolean enable_multi_decode_thread = true;
		
		public static int fetch_loop_vinfo_delay_time = 3000;

		public static String hevc_use_player = "system";
		public static int system_max_retry = 2;
		public static int system_max_retry_hevc = 2;
		
		public static boolean omit_https_verify = true;
		public static int buffer_timeout_1080 = 50000;
		public static int buffer_timeout_1080_below = 35000;
		public static long start_auto_seek_delay_time = 2000;
		public static int time_interval_checkpreparing = 25000;
		
		public static boolean hls_v3_2_v2 = false;
		public static boolean is_allow_load_proxy = true;
		
		public static int proxy_check_exception_player_retry_times = 1;
		public static boolean is_allow_proxy_check_exception = true;
		
		public static String force_definition = "";
		public static boolean cgi_keep_alive = false;
		public static boolean is_allow_decreases_definition = false;
		public static boolean is_allow_load_local_strategy = false;
		
		public static String self_soft_hevc_definition = "hd";
		public static int self_soft_hevc_least_level = 16;
		
		public static String preload_download_folder = "tencent_sdk_download";
		public static int log_print_level= 40;
		
		public static int player_buffer_min_size = 100;
		public static int cache_default_service_type = 20160511;
		public static String preload_default_url ="http://test:test/test.mp4";
		public static int preload_default_time = 10;
		public static boolean is_shouq = false;
		public static String first_try_back_player = "";
		public static boolean is_updata_install_info = false;
		
		public static boolean is_split_h264_bitstream = false;
		
		public static boolean is_use_codec_config = false;
		public static boolean render_multi_view = false;
		public static int socket_timeout = 10000;
		public static int http_retry_times = 3;
		
		public static int play_info_error_retry_times = 0;
		
		public static boolean is_cache_video_fenpian = true;
		public static boolean volley_log_print = true;
		
		public static boolean remove_drm_request = false;
		public static int hd_hevc_least_mem = 1024;
		public static int hd_hevc_least_cores = 4;
		public static int shd_hevc_qualcomm_index = 30;
		public static int hd_hevc_qualcomm_index = 20;
		public static int shd_hevc_mtk_index = 10;
		public static int hd_hevc_mtk_index =8;
		public static int shd_hevc_hisi_index = 5;
		public static int hd_hevc_hisi_index = 3;
		public static int shd_hevc_sumsing_index =8;
		public static int hd_hevc_sumsing_index = 5;
		
		public static int self_player_crash_count_to_switch = 2;
		public static int self_player_crash_turn_off_count = 20;
		public static boolean use_ratio = true;
		public static boolean use_new_view_logic = true;
		
		public static boolean is_use_cache_hwlevel = true;
		public static boolean is_allow_add_view_to_parent= true;
		public static int buffer_report_interval = 0;
		public static String force_player_list = "";
		public static boolean is_use_logo = true;
		public static int equal_max_times = 3;
		public static int check_buffing_time= 400;
		public static boolean is_only_audio_support = true;
		public static boolean is_allow_reset_logo = false;
		public static boolean is_recommend_on = false;
		
		public static void printPlayerConfig() {

		}
	}

	/**
	 * Time in ms of the last call that passed the 8-second gate in updateAdConfigAsync. It is set
	 * before the task runs, so a failed fetch still blocks new attempts for 8 seconds.
	 */
	private static long lastAdUpdate = 0L;
	
	/**
	 * Synchronized on the class, as is getAdConfigForCid, so a lookup cannot interleave with a
	 * parse. Input that fails isValidAdJson leaves the current configs untouched; input that
	 * passes resets them all before adver_list is read.
	 */
	public static synchronized void parseAdConfig(String param)
	{
		Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "ParseAdConfig : " + param);
		try{
			if(!isValidAdJson(param)){
				Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "ParseAdConfig not valid: ");
				return;
			}
			// Strips the fixed prefix so the rest parses as a plain JSON object; isValidAdJson
			// stripped only its own copy.
			if(param.startsWith("QZOutputJson=")){
				param = param.replace("QZOutputJson=", "");
			}
			JSONObject json = new JSONObject(param);			
			// Defaults are restored before adver_list is checked, so a valid reply without
			// adver_list leaves only default ad settings and no per-cid configs.
			AdPlayerConfig.globalConfig = new AdConfig();
			if(AdPlayerConfig.singleConfigs != null)AdPlayerConfig.singleConfigs.clear();
			
			if(!json.has("adver_list")){
				Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "ParseAdConfig not adver list ");
				return ;
			}
			JSONArray albums = json.getJSONArray("adver_list");
			// Null entries and entries without a cid key are skipped. An empty cid merges into the
			// global config, so several such entries apply in order, with later keys overriding
			// earlier ones and regex lists appending. A non-empty cid adds a separate config, even
			// when that cid is already listed.
			for (int i = 0; i < albums.length(); i++) {
				JSONObject adver = (JSONObject) albums.opt(i);
				if(adver == null ) continue;
				if(!adver.has("cid"))continue;
				if (TextUtils.isEmpty(adver.getString("cid"))) {
					addAdGlobalConfig(adver);
				} else {
					addAdSingleConfig(adver);
				}
			}
		} catch (JSONException e) {
			Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "ParseAdConfig exception: " + e.toString());
		}
	}

	/**
	 * Returns at once and leaves the work to the shared pool. A call within 8 seconds of the last
	 * accepted one is dropped: calls at t=0, 5000 and 9000 ms start tasks only at 0 and 9000,
	 * since 5000 - 0 <= 8000 but 9000 - 0 > 8000.
	 */
	public static void updateAdConfigAsync() 
	{
		try
		{			
			long currentTime = System.currentTimeMillis();
			if((currentTime - lastAdUpdate) <= 8000)
			{
				return;
			}
			lastAdUpdate = currentTime;
			ThreadPools.executor.execute(new Runnable() {
	
				@Override
				public void run() {
					// The stored copy is applied only once per process and before the network
					// fetch, so its settings hold even if the fetch fails. The flag is set only
					// when a context exists, so a run without one tries again next time.
					if (!adConfigLoaded && TencentVideo.getApplicationContext() != null) {
						String sp = AdConfigStore.getAdConfig(TencentVideo.getApplicationContext());
						Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "[getAdConfig]localAdConfig = " + sp);
						if (!TextUtils.isEmpty(sp)) {
							try {
								parseAdConfig(sp);
							} catch (Throwable t) {
								Logger.logException("MediaPlayerMgr", t);
							}
						}
						adConfigLoaded = true;
					}
	
					String adConfigUrl = TencentVideo.UrlBuilder.getAdConfigUrl();
					Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "adConfigUrl = " + adConfigUrl);
					String result = "";
					try {
						// The reply is stored as fetched, before parseAdConfig validates it, and
						// is then applied, replacing the settings from the stored copy if it
						// passes validation.
						result  = CgiClient.fetch(309,adConfigUrl);
						Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "adConfigUrl result= " + result);
						if (!TextUtils.isEmpty(result) && TencentVideo.getApplicationContext() != null) {
							AdConfigStore.saveAdConfig(TencentVideo.getApplicationContext(), result);
							parseAdConfig(result);
						}
	
					} catch (Throwable t) {
						// Only a JSONException is reported over HTTP; any other throwable is only
						// logged.
						if (t instanceof JSONException) {
							HttpReporter.reportThrowable(310, adConfigUrl, t, true, 1);
						}
						Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "throw exception while update ad config. adConfigUrl = " + adConfigUrl);
					}
	
				}
	
			});
		}
		catch (Throwable t) {
			Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "throw exception while asyn update ad config, " + t.toString());
		}
	}

	
	/**
	 * Same 8-second gate as lastAdUpdate, kept separately so ad and player updates do not block
	 * each other.
	 */
	private static long lastPlayerUpdate = 0;
	public static void updatePlayerConfigAsync()
	{
		try
		{
			long currentTime = System.currentTimeMillis();
			if((currentTime - lastPlayerUpdate) <= 8000)
			{
				return;
			}
			lastPlayerUpdate = currentTime;
			ThreadPools.executor.execute(new Runnable() {

				@Override
				public void run() {
					
					try{
					// Unlike the ad path, the stored player config is read on every run. Only
					// is_allow_load_local_strategy is taken from it first, so that flag decides
					// within this same run whether local strategies are parsed before the full
					// stored config is applied.
					String sp = AdConfigStore.getPlayerConfig(TencentVideo.getApplicationContext());
					Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "[PlayerConfig]localPlayerConfig = " + sp);
					if(!TextUtils.isEmpty(sp)){
						try{
							JSONObject json = new JSONObject(sp);
							if(json.has("player_config") ){
								JSONObject controller = json.optJSONObject("player_config");		
								// A key with a non-boolean value sets false, because the fallback
								// passed to optBoolean here is false and not the current value.
								if(controller != null && controller.has("is_allow_load_local_strategy")){
									PlayerConfig.is_allow_load_local_strategy = controller.optBoolean("is_allow_load_local_strategy",false);
								}
							}
							
						}catch (Exception e) {
							Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "is_allow_load_local_strategy, " + e.toString());
						}
					}
					// If the stored copy is empty or lacks this key, the flag keeps its current
					// value, which may come from an earlier run's parsePlayerConfig.
					if(PlayerConfig.is_allow_load_local_strategy){
						try{
							Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr","is_allow_load_local_strategy ");
							StrategyParser.parseStrategies(DeviceInfo.readLocalStrategies(TencentVideo.getApplicationContext()));
							
						}catch (Throwable t) {
							Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "parseStrategys(), " + t.toString());
						}
					}
					
					if(!TextUtils.isEmpty(sp)){
					// A JSONException from the stored copy goes to the outer handler, and the
					// network fetch below still runs.
					parsePlayerConfig(sp);
					}
					}
					catch (Throwable t) {
						Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "throw exception while update player config,  " + t);
					}

					String playerConfigUrl = TencentVideo.UrlBuilder.getPlayerConfigUrl();
					Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "playerConfigUrl = " + playerConfigUrl);
					String result = "";
					try {
						// The reply is applied even when there is no context to store it with. It
						// is stored before parsing, so a reply that fails to parse is still saved
						// and is read again on the next run.
						result  = CgiClient.fetch(243,playerConfigUrl);
						Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "playerConfigUrl result= " + result);
						if(!TextUtils.isEmpty(result)){
							if (TencentVideo.getApplicationContext() != null) {
								AdConfigStore.savePlayerConfig(TencentVideo.getApplicationContext(), result);
							}
							parsePlayerConfig(result);
						}
					} catch (Exception e) {
						// Only JSON errors, such as one thrown by parsePlayerConfig, are reported;
						// other exceptions are only logged.
						if (e instanceof JSONException) {
							HttpReporter.reportThrowable(244, playerConfigUrl, e, true, 1);
						}
						Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "throw exception while update player config. playerConfigUrl = " + playerConfigUrl);
					}
				}
			});
		}
		catch (Throwable e) 
		{
			Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "throw exception while asyn update player config, " + e.toString());
		}
	}

	/**
	 * Throws JSONException before any setting is applied if the text is not a JSON object or if
	 * player_confid is not an int. After player_config is applied, the raw text goes to the
	 * library updater and the CGI server config, so those two steps run only if nothing earlier
	 * threw.
	 */
	public static void parsePlayerConfig(String param) throws JSONException
	{
		JSONObject json = new JSONObject(param);
		if(json.has("guid")){
			String guid = json.getString("guid");
			// A server guid that differs from the current one replaces it and is saved to the
			// device; an equal one changes nothing.
			if(!guid.equals(TencentVideo.getStaGuid())){
				TencentVideo.setStaGuid(guid, false);
				DeviceInfo.saveGuid(TencentVideo.getApplicationContext(), guid);
				Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "[synGetPlayerConfig] guid = " + guid);
			}
		}
		
		if(json.has("player_confid")){
			TencentVideo.setPlayerConfId(json.getInt("player_confid"));
		}
		
		if(json.has("need_take_sample")){
			PlayerConfig.need_take_sample = json.optInt("need_take_sample");
		}
		
		applyPlayerConfig(json);
		UpdateLibHelper.setServerConfig(param, TencentVideo.getApplicationContext());
		CgiServerConfig.onConfigUpdated(param);
	}
	
	/**
	 * A missing player_config, or one that is not an object, leaves every setting as it was.
	 */
	public static void applyPlayerConfig(JSONObject json) {
		Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "ParsePlayerConfig ");
		if(json.has("player_config") ){
			JSONObject controller = json.optJSONObject("player_config");			
			if(controller != null){

				// copy each JSON value onto the PlayerConfig field of the same name
				try {
					Class playerConfigClass = Class.forName("com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$PlayerConfig");
					Field[] fields = playerConfigClass.getFields();
					if(fields!=null&&fields.length>0) {
						for(int i =0;i<fields.length;i++) {							
							Class<?> fieldTypeClass = fields[i].getType();
							String name = fields[i].getName();
							fields[i].setAccessible(true);
							// Keys without a matching field are ignored, and fields without a key
							// keep their values. Each opt call falls back to the current value, so
							// a value that cannot be converted leaves the field unchanged: with
							// max_retry_times at 5, "7" gives 7 but "abc" keeps 5.
							if(controller.has(name)){
								
								if (fieldTypeClass.equals(long.class)) {
									long tmp = fields[i].getLong(null);
									fields[i].setLong(null, controller
											.optLong(name, tmp));
								} else if (fieldTypeClass.equals(int.class)) {
									int tmp = fields[i].getInt(null);
									fields[i].setInt(null, controller
											.optInt(name, tmp));
								} else if (fieldTypeClass.equals(boolean.class)) {
									boolean tmp = fields[i].getBoolean(null);
									fields[i].setBoolean(null, controller
											.optBoolean(name, tmp));
								} else if (fieldTypeClass.equals(String.class)) {
									String tmp = (String) fields[i].get(null);
									fields[i].set(null,
											controller.optString(name, tmp));
								} else if (fieldTypeClass.equals(double.class)) {
									double tmp = fields[i].getDouble(null);
									fields[i].setDouble(null, controller
											.optDouble(name, tmp));
								}else{
									Logger.log("MediaPlayerConfig.java", 0, 50, "MediaPlayerMgr", "ParsePlayerConfig this type is not parsed:"+fieldTypeClass);
								}
							}
						}
					}

				} catch (Exception e) {
					Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "parsePlayerConfig()"
							+ e.toString());
				}
			}
		}
		
		PlayerConfig.printPlayerConfig();
	}

	/**
	 * Writes onto the current globalConfig rather than onto a new object, so it relies on
	 * parseAdConfig having reset that object first.
	 */
	private static void addAdGlobalConfig(JSONObject json) 
	{
		Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "addAdGlobalConfig");
		
		if(json != null && json.has("gController")){
			JSONObject controller = json.optJSONObject("gController");			
			if(controller != null){

				try {
					Class playerConfigClass = Class.forName("com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$AdConfig");
					Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "addAdGlobalConfig() (playerConfigClass == null):" + (playerConfigClass == null));
					Field[] fields = playerConfigClass.getFields();
					if(fields!=null&&fields.length>0) {
						for(int i =0;i<fields.length;i++) {							
							Class<?> fieldTypeClass = fields[i].getType();
							String name = fields[i].getName();
							fields[i].setAccessible(true);
							if(controller.has(name)){
								if (fieldTypeClass.equals(long.class)) {
									// Passing the instance reads and writes its instance fields.
									// For AdConfig's static fields the instance argument is
									// ignored, so those values change for every AdConfig.
									long tmp = fields[i].getLong(AdPlayerConfig.globalConfig);
									fields[i].setLong(AdPlayerConfig.globalConfig, controller
											.optLong(name, tmp));
								} else if (fieldTypeClass.equals(int.class)) {
									int tmp = fields[i].getInt(AdPlayerConfig.globalConfig);
									fields[i].setInt(AdPlayerConfig.globalConfig, controller
											.optInt(name, tmp));
								} else if (fieldTypeClass.equals(boolean.class)) {
									boolean tmp = fields[i].getBoolean(AdPlayerConfig.globalConfig);
									fields[i].setBoolean(AdPlayerConfig.globalConfig, controller
											.optBoolean(name, tmp));
								} else if (fieldTypeClass.equals(String.class)) {
									String tmp = (String) fields[i].get(AdPlayerConfig.globalConfig);
									fields[i].set(AdPlayerConfig.globalConfig,
											controller.optString(name, tmp));
								} else if (fieldTypeClass.equals(double.class)) {
									double tmp = fields[i].getDouble(AdPlayerConfig.globalConfig);
									fields[i].setDouble(AdPlayerConfig.globalConfig, controller
											.optDouble(name, tmp));
								}else{
									Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "addAdGlobalConfig() this type is not parsed:"+fieldTypeClass);
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "parsePlayerConfig()"
							+ e.toString());
				}
			}
		}
		
		// The regexes are appended to globalConfig's list, and an error part way through keeps the
		// entries added so far. A gDL that is not an object throws; the error is caught and logged
		// and does not undo the gController values set above.
		try {
			if(json != null && json.has("gDL")){
				
				if(json.getJSONObject("gDL").has("type")) AdPlayerConfig.globalConfig.url_list_type = json.getJSONObject("gDL").getInt("type");
				if(json.getJSONObject("gDL").has("regexList")){
					JSONArray array = json.getJSONObject("gDL").getJSONArray("regexList");
					for(int i=0;i<array.length();i++){
						AdPlayerConfig.globalConfig.url_list.add(array.getString(i));
					}
				}
			}
		} catch (Exception e) {
			Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "addAdGlobalConfig exception: " + e.toString());
			Logger.logException("MediaPlayerMgr", e);
		}
	}
	
	/**
	 * Builds a fresh AdConfig from defaults for one cid and appends it to singleConfigs only if
	 * the whole try completes. A gController reflection error is caught inside, so the entry is
	 * still added, but a bad cid or gDL value drops the entry.
	 */
	private static void addAdSingleConfig(JSONObject json) {
		Logger.log("MediaPlayerConfig.java", 0, 40, "MediaPlayerMgr", "addAdSingleConfig");
		
		try 
		{
			AdConfig singleConfig = new AdConfig();
			if(json.has("cid")) singleConfig.cid = json.getString("cid");
			if(json != null && json.has("gController")){
				
				JSONObject controller = json.optJSONObject("gController");			
				if(controller != null){

					try {
						Class playerConfigClass = Class.forName("com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig$AdConfig");
						
						Field[] fields = playerConfigClass.getFields();
						if(fields!=null&&fields.length>0) {
							for(int i =0;i<fields.length;i++) {							
								Class<?> fieldTypeClass = fields[i].getType();
								String name = fields[i].getName();
								fields[i].setAccessible(true);
								if(controller.has(name)){
									if (fieldTypeClass.equals(long.class)) {
										long tmp = fields[i].getLong(singleConfig);
										fields[i].setLong(singleConfig, controller
												.optLong(name, tmp));
									} else if (fieldTypeClass.equals(int.class)) {
										int tmp = fields[i].getInt(singleConfig);
										fields[i].setInt(singleConfig, controller
												.optInt(name, tmp));
									} else if (fieldTypeClass.equals(boolean.class)) {
										boolean tmp = fields[i].getBoolean(singleConfig);
										fields[i].setBoolean(singleConfig, controller
												.optBoolean(name, tmp));
									} else if (fieldTypeClass.equals(String.class)) {
										String tmp = (String) fields[i].get(singleConfig);
										fields[i].set(singleConfig,
												controller.optString(name, tmp));
									} else if (fieldTypeClass.equals(double.class)) {
										double tmp = fields[i].getDouble(singleConfig);
										fields[i].setDouble(singleConfig, controller
												.optDouble(name, tmp));
									}else{
										Logger.log("MediaPlayerConfig.java", 0, 20, "MediaPlayerMgr", "addAdSingleConfig() this type is not parsed:"+fieldTypeClass);
									}
								}
							}
						}
					} catch (Exception e) {
						Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "parsePlayerConfig()"
								+ e.toString());
					}
				}
			}
			if(json.has("gDL"))
			{
				if(json.getJSONObject("gDL").has("type")) singleConfig.url_list_type = json.getJSONObject("gDL").getInt("type"); 
				if(json.getJSONObject("gDL").has("regexList")){
					JSONArray array = json.getJSONObject("gDL").getJSONArray("regexList");
					for(int i=0;i<array.length();i++){
						singleConfig.url_list.add(array.getString(i));
					}
				}
			}
			// Created on first use, so the list stays null until a per-cid entry is added.
			if (AdPlayerConfig.singleConfigs == null) {
				AdPlayerConfig.singleConfigs = new ArrayList<AdConfig>();
			}
			AdPlayerConfig.singleConfigs.add(singleConfig);
		} catch (Exception e) {
			Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "addAdSingleConfig exception: " + e.toString());
			Logger.logException("MediaPlayerMgr", e);
		}
	}
	
	/**
	 * The do-while(false) lets break skip setting the result. A missing ret counts as valid:
	 * {"ret":0} and {} pass, {"ret":-1} fails. Null, text that is not a JSON object and a
	 * non-numeric ret all throw, are caught and give false.
	 */
	private static boolean isValidAdJson(String adJson)
	{
		boolean bres = false;
		do{
			try{
				// Strips only this method's own copy of the string, so parseAdConfig strips the
				// prefix again.
				if(adJson.startsWith("QZOutputJson=")){
					adJson = adJson.replace("QZOutputJson=", "");
				}
				JSONObject jsonroot = new JSONObject(adJson);
				if(jsonroot.has("ret")){
					int ret = jsonroot.getInt("ret");
					if(ret != 0) break;
				}
				
				bres = true;
			}catch (Exception e) {
				Logger.log("MediaPlayerConfig.java", 0, 10, "MediaPlayerMgr", "isValidJsonData json exception: " + e.toString());
				Logger.logException("MediaPlayerMgr", e);
			}
		}while(false);
		
		return bres;
		
	}
	
	/**
	 * Falls back to globalConfig for a null or empty cid, when singleConfigs is null, or when
	 * nothing matches. Matching ignores case and the first match wins: with entries for "abc" and
	 * "ABC", a lookup of "Abc" returns the "abc" entry.
	 */
	public static synchronized AdConfig getAdConfigForCid(String cid) {
		AdConfig res = null;
		if(TextUtils.isEmpty(cid)||AdPlayerConfig.singleConfigs == null)
		{
			res = MediaPlayerConfig.AdPlayerConfig.globalConfig;
		}
		else
		{
			for(int i=0;i<AdPlayerConfig.singleConfigs.size();i++)
			{
				res = AdPlayerConfig.singleConfigs.get(i);
				if(cid.equalsIgnoreCase(res.cid)) return res;
			}
			res = MediaPlayerConfig.AdPlayerConfig.globalConfig;
		}
		return res;
	}
}
