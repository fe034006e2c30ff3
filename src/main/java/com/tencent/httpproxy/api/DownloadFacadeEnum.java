package com.tencent.httpproxy.api;

/**
 * Constant table where ints within a group are compared by value, so a new code must not reuse a
 * value in its group unless it is meant as an alias.
 */
public class DownloadFacadeEnum
{
    /**
     * This name, and ERROR＿INVALID_M3U8 below, contain a full-width underscore, so references must
     * use that exact character. A name typed with an ASCII underscore will not resolve.
     */
    public static final int ERROR＿DOWNLOAD_FAILED = 10011;

    /**
     * DRM detail codes 100001-100004 lie in their own range, apart from the general ERROR_DRM
     * 10010.
     */
    public static final int DRM_ERR_FailedLoaded = 100004;
    public static final int DRM_ERR_InvalidULR = 100003;
    public static final int DRM_ERR_NoLicense = 100002;
    public static final int DRM_ERR_NoToken = 100001;
    public static final int ERROR_DRM = 10010;

    public static final int ERROR_PLAYDATA_NOT_FOUND = 10003;

    //ERROR_INVALID_M3U8
    public static final int ERROR＿INVALID_M3U8 = 10009;

    /**
     * Download state notifications, numbered 1-4.
     */
    public static final int DOWNLOAD_STARTDOWNLOAD = 1;
    public static final int DOWNLOAD_STOPDOWNLOAD = 2;
    public static final int DOWNLOAD_FINISHEDDONLOAD = 3;
    public static final int DOWNLOAD_ERROR_CHANGE = 4;

    // download_and_play
    public static final String DOWNLOAD_AND_PLAY = "download_and_play";

    // TV up
    public static final String TV_TASK_TYPE = "tv_task_type";
    public static final String TV_FIRST_PRE_COUNT = "tv_first_pre_count";

    // Hls task types
    public static final int eDOWNLOAD_TASK_TYPE_HLS_VOD = 0;
    public static final int eDOWNLOAD_TASK_TYPE_HLS_VOD_LOOP = 1;
    public static final int eDOWNLOAD_TASK_TYPE_HLS_ADV = 2;
    public static final int eDOWNLOAD_TASK_TYPE_HLS_ADV_LOOP = 3;
    public static final int eDOWNLOAD_TASK_TYPE_HLS_DETAIL_PREPARE = 4;
    public static final int eDOWNLOAD_TASK_TYPE_HLS_NEXT_PREPARE = 5;
    public static final int eDOWNLOAD_TASK_TYPE_HLS_HOT_SPOT_PREPARE = 6;
    /**
     * Live uses 9999, far outside the 0-6 block, so range checks on task type leave it out.
     */
    public static final int eDOWNLOAD_TASK_TYPE_HLS_LIVE = 9999;

    public static final int eDOWNLOAD_TASK_TYPE_HLS_OFFLINE_DOWNLOAD = 100;

    //QQ Intent
    public static final String QQ_IS_VIP = "qq_is_vip";

    /**
     * These strings are keys in a shared parameter map, and readers look values up by this exact
     * text.
     */
    public static final String USER_QQ = "QQ";

    public static final String USER_GUID = "GUID";

    public static final String USER_SIGNAL = "signal_strength";

    public static final String USER_SSTRENGTH = "sstrength";

    public static final String USER_SSID = "SSID";

    public static final String USER_BSSID = "BSSID";

    public static final String USER_MCC = "MCC";

    public static final String USER_MNC = "MNC";

    public static final String USER_PFVERSION = "pfversion";

    public static final String USER_MDVERSION = "mdversion";

    public static final String USER_APP_VERSION_CODE = "app_version_code";

    public static final String USER_APP_VERSION = "app_version_name";

    public static final String USER_APP_PRIVATEKEY = "app_private_key";

    public static final String USER_NETWORK_TYPE = "network_type";

    public static final String USER_MAC = "mac";

    public static final String USER_DEVICE_MODEL = "device_model";

    public static final String USER_PLATFORM = "platform";

    public static final String USER_LATITUDE = "latitude";

    public static final String USER_DEVICE_ID = "device_id";

    public static final String USER_LONGITUDE = "longitude";

    public static final String USER_OS_VERSION = "os_version";

    public static final String USER_UPC = "carrier_pesudo_code";

    public static final String USER_ONLINE_SDTFROM = "sdtfrom_online";

    public static final String USER_ONLINE_SDTFROM_2_FD = "sdtfrom_online_2_fd";

    public static final String USER_OFFLINE_SDTFROM = "sdtfrom_offline";

    public static final String USER_OFFLINE_SDTFROM_2_FD = "sdtfrom_offline_2_fd";

    public static final String SDTFROM_2_FD_OFFLINE = "fcgg";

    public static final String SDTFROM_2_FD_PLAY = "fceg";

    public static final String SDTFROM_OFFLINE = "v5020";

    public static final String SDTFROM_PLAY = "v5000";

    /**
     * Same value as SDTFROM_PLAY, so either constant yields an identical parameter.
     */
    public static final String SDTFROM_PLAY_DF = "v5000";

    public static final String Play_CAPACITY_LEVEL = "play_capacity_level";

    public static final String DLNA_PROJECTION = "projection";

    public static final String WX_OPEN_ID = "wx_open_id";


    public static final String PLAY_CDN_SERVER_IP = "play_cdn_serverIp";

    public static final String PLAY_CDN_CLIENT_IP = "play_cdn_clientIp";

    public static final String PLAY_CURRENT_SPEED = "play_currentSpeed";

    public static final String PLAY_SWITCH_P2P = "play_switch_p2p";

    public static final String PLAY_SEQUENCE_ID = "play_sequence_id";

    public static final String PLAY_EXT_PARAM = "play_request_param";

    public static final String PLAY_START_TIME = "play_start_time";

    public static final String PLAY_END_TIME = "play_end_time";

    // drm platform
    public static final int platForm_AndroidPhoneApp = 10300 + 3;

    //NotifyType
    public static final int EVENT_NETWORK_OFF = 1;
    public static final int EVENT_NETWORK_ON = 2;
    public static final int EVENT_OFFLINE_FORBIDDEN = 3;
    public static final int EVENT_OFFLINE_ALLOWED = 4;
    public static final int EVENT_PLAY_FORBIDDEN = 5;
    public static final int EVENT_PLAY_ALLOWED = 6;
    public static final int EVENT_PLAYBUFFER = 7; //正在缓冲
    public static final int EVENT_PLAYERROR = 8; //播放错误
    public static final int EVENT_PLAYSTOP = 9; //播放停止
    /**
     * Shares 9 with EVENT_PLAYSTOP, so a receiver cannot tell them apart by code. A switch with
     * both as case labels does not compile.
     */
    public static final int EVENT_NETWORK_ISWIFION = 9; //网络变化至wifi
    public static final int EVENT_NETWORK_ISWIFIOFF = 10; //网络变化至非wifi
    public static final int EVENT_DOWNLOAD_PAUSE = 11; //任务暂停
    public static final int EVENT_DOWNLOAD_RESUME = 12; //任务恢复
    public static final int EVENT_APPTOBACK = 13; //app退后台
    public static final int EVENT_APPTOFRONT = 14; //app返回前台
    public static final int EVENT_ON_PLAYING = 15; //正在播放
    public static final int EVENT_NOT_PLAYING = 16; //暂停播放
    public static final int EVENT_P2PUPLOAD_ON = 17; //打开p2p上传
    public static final int EVENT_P2PUPLOAD_OFF = 18; //关闭p2p上传
    public static final int EVENT_SCREEN_ON = 19; //亮屏
    public static final int EVENT_SCREEN_OFF = 20; //灭屏
    public static final int EVENT_BUFFER_MORE_DATA = 21; //buffer缓冲更多数据
    /**
     * EVENT_PLAYPAUSE and EVENT_PLAYRESUME reuse 5 and 6, the values of EVENT_PLAY_FORBIDDEN and
     * EVENT_PLAY_ALLOWED.
     */
    public static final int EVENT_PLAYPAUSE = 5; //暂停播放
    public static final int EVENT_PLAYRESUME = 6; //恢复播放

    /**
     * General errors use the 100xx range, alongside ERROR_PLAYDATA_NOT_FOUND 10003, ERROR_DRM
     * 10010 and the two full-width-named codes.
     */
    public static final int ERROR_NETWORK = 10001;

    public static final int ERROR_OUT_OF_MEMORY = 10002;

    public static final int ERROR_FORMAT_NOT_FOUND = 10004;

    public static final int ERROR_HTTP_ERROR = 10005;

    public static final int ERROR_CGI = 10006;

    public static final int ERROR_INVALID_VIDEO_INFO = 10007;

    public static final int ERROR_INVALID_JSON = 10008;

    // proxy server failed
    public static final int ERROR_LOCALSERVER_FAILED = 10012;

    /**
     * Storage, URL and offline-task errors use the 2xxxx range.
     */
    public static final int ERROR_STORAGE = 20001;
    public static final int ERROR_REC_NOT_FOUND = 20002;
    public static final int ERROR_INVAL_URL = 20004;

    public static final int ERROR_INVAL_IP = 20005;

    public static final int ERROR_INVAL_GETKEY = 20006;

    public static final int ERROR_OFFLINE_NOTFOUNTRECORD = 21248;
    public static final int ERROR_OFFLINE_MCSISNULL = 21276;
    public static final int ERROR_OFFLINE_TASKISEXIST = 21279;
    public static final int ERROR_OFFLINE_DBDELETEFAIL = 21285;
    public static final int ERROR_SWITCHVIDEO_PATHEMPTY = 21287;
    public static final int ERROR_SWITCHVIDEO_CREATEFAILED = 21288;

    public static final int ERROR_UNKNOWN = 40000;

    /**
     * Despite the hex notation, these are plain codes. PLAY is 0, so it can never be tested as a
     * bit, and CAST is 0x10 (16), not 0x02.
     */
    public static final int REQUEST_URL_TARGET_TYPE_PLAY = 0x00000000;
    public static final int REQUEST_URL_TARGET_TYPE_DLNA = 0x00000001;
    public static final int REQUEST_URL_TARGET_TYPE_CAST = 0x00000010;
    public static final int REQUEST_URL_TARGET_TYPE_DOWNLOAD = 0x00000008;


    // 云点播错误码定义

    // 如果接口请求失败，或者数据解析异常、错误等都设置为非http访问错误
    public static final int CGI_REQUEST_ERROR_TYPE_NON_HTTP_ERROR = 0;

    // http 访问错误（http_code != 200）
    public static final int CGI_REQUEST_ERROR_TYPE_HTTP_ERROR = 1;

    // 业务逻辑错误 （errcode != 0）
    public static final int CGI_REQUEST_ERROR_TYPE_CGI_ERROR = 2;


    /**
     * The text is mixed case and differs from the constant name. Lookups must use the string, not
     * the name.
     */
    public static final String OfflineDownloadMultCount = "offlineDownloadmultCount";

    // HttpDns Config File
    public static final String HOST =
            "{\"httpproxy_config\":{"
                    + "\"time_cgi_host\":\"http://vv.play.ott.video.qq.com/checktime\","
                    + "\"time_cgi_host_bk\":\"http://vv.play.ott.video.qq.com/checktime\","
                    + "\"vkey_cgi_host\":\"http://vv.play.ott.video.qq.com/getvkey\","
                    + "\"vkey_cgi_host_bk\":\"http://vv.play.ott.video.qq.com/getvkey\","
                    + "\"bkey_cgi_host\":\"http://vv.play.ott.video.qq.com/getvbkey\","
                    + "\"bkey_cgi_host_bk\":\"http://vv.play.ott.video.qq.com/getvbkey\","
                    + "\"vinfo_cgi_host\":\"http://vv.play.ott.video.qq.com/getvinfo\","
                    + "\"vinfo_cgi_host_bk\":\"http://vv.play.ott.video.qq.com/getvinfo\","
                    + "\"btrace_boss_cgi\":\"http://btrace.play.ott.video.qq.com/kvcollect\","
                    + "\"tpt_server_address\":\"http://downloadtpt.play.ott.video.qq.com\","
                    + "\"tpt_server_address_bk\":\"http://bk-downloadtpt.play.ott.video.qq.com\","
                    + "\"redirect_server_address\":\"http://ps-p2p.play.ott.video.qq.com\","
                    + "\"redirect_server_address_bk\":\"http://bk-ps.play.ott.video.qq.com\","
                    + "\"stun_server_address\":\"http://stun.play.ott.video.qq.com\","
                    + "\"stun_server_address_bk\":\"http://bk-stun.play.ott.video.qq.com\","
                    + "\"punch_server_address\":\"http://punch-p2p.play.ott.video.qq.com\","
                    + "\"punch_server_address_bk\":\"http://bk-punch.play.ott.video.qq.com\","
                    + "\"uptest_server_address\":\"http://uptest.play.ott.video.qq.com\","
                    + "\"video_dispatch\":\"http://video-dispatch.play.ott.video.qq.com\","
                    + "\"mdevstat_address\":\"mdevstat.conn.ott.video.qq.com\"}}";
    /**
     * Must match the top-level key inside HOST, or the server table cannot be found in that JSON.
     */
    public static final String HTTPPROXY_CONFIG = "httpproxy_config";

    public static final String OPEN_VINFO_SERVER = "https://graph.qq.com/v3/video/get_v_info";
    public static final String OPEN_VKEY_SERVER = "https://graph.qq.com/v3/video/get_v_key";
    // HttpDns CGI end

    public static final int CGI_REQUEST_TYPE_ONLINE = 0;
    public static final int CGI_REQUEST_TYPE_OFFLINE = 1;

    // CKEY_VERSION
    public static final String CKEY_VERSION = "ckey_version";

    public static final String MAX_USE_MEMORY = "max_use_memory";

    //HLS视频类型
    public static final int AUTO = 0;
    public static final int HTTP = 1;
    public static final int HLS_VOD = 2;
    public static final int HLS = 3;
    public static final int HLS_LIVE = 3;
    public static final int HLS_MULTI = 8;;

    // MP4视频类型
    public static final int MP4_VOD = 0;
    public static final int MP4_LIVE = 1;
    public static final int MP4_5MIN = 4 ;
    public static final int MP4_20MIN = 5;

    /**
     * Cache modes, where 0 leaves the choice to the default.
     */
    public static final int CACHE_DEFAULT = 0;
    public static final int CACHE_USE = 1;
    public static final int CACHE_NO_USE = 2;
    public static final int CACHE_NEED_VINFO = 3;
    // hevc
    public static final int MP4_PLAY_DOWNLOAD = 6;
    /**
     * Continues the MP4 type numbering after MP4_20MIN (5). MP4_PLAY_DOWNLOAD takes 6 and MP4_HEVC
     * takes 7.
     */
    public static final int MP4_HEVC = 7;
    public static final String PLAY_HEVC = "play_hevc";
    public static final String PLAY_HEVC_KEY = "hevclv";

    public static final int CGI_TYPE_CHECKTIME = 0;
    public static final int CGI_TYPE_VINFO = 1;
    public static final int CGI_TYPE_VKEY = 2;
    public static final int CGI_TYPE_VINFO_ALL = 3;

    //offline video type
    public static final int OFFLINE_TYPE_AUTO = 0;
    public static final int OFFLINE_TYPE_MP4 = 1;
    public static final int OFFLINE_TYPE_HLS = 2;
    public static final int OFFLINE_TYPE_HLS_5MIN = 3;
    public static final int OFFLINE_TYPE_HLS_20MIN = 4;

    public static final int PLAYING_STATE_ON_PLAYING = 0;
    public static final int PLAYING_STATE_IN_SEEKING = 1;
    public static final int PLAYING_STATE_ON_BLOCKING = 2;
    public static final int PLAYING_STATE_ON_PLAYERROR = 3;
    /**
     * 10100 is distinct from ERROR_DRM 10010. Compare with the intended constant, not the digits.
     */
    public static final int ERROR_CHINA_DRM = 10100;

    /**
     * Interface errors use the 300xx range.
     */
    public static final int ERROR_CODE_QQOPEN_ERROR = 30001; ///腾讯视频QQopen账号错误
    public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 30004; ///用户调用接口错误
    public static final int ERROR_CODE_SWTICH_ORIGNAL_URL = 30005;

    /**
     * Each value is taken once, when this class is initialized. Later changes to the
     * CgiServerConfig fields do not appear in these constants.
     */
    public static final String VINFO_SERVER = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vinfoServer;
    public static final String VINFO_BK_SERVER = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vinfoBkServer;
    public static final String VKEY_SERVER = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vkeyServer;
    public static final String VKEY_BK_SERVER = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vkeyBkServer;
    public static final String CHECK_TIEM_SERVER = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.checkTimeServer;
    public static final String CHECK_TIEM_BK_SERVER = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.checkTimeBkServer;
    public static final String VBKEY_SERVER_NEW = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vbkeyServerNew;
    public static final String VBKEY_BK_SERVER_NEW = com.tencent.qqlive.mediaplayer.config.CgiServerConfig.vbkeyBkServerNew;

    //add for ePlayerError_NoRequest
    public static final int ePlayerError_RequestRepeatTs = 1;
    public static final int ePlayerError_NoRequest = 2;

}
