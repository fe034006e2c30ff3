package com.tencent.rtmp;

/**
 * Event codes of the pusher and player listeners.
 */
public class TXLiveConstants {
    public static final int PUSH_EVT_CONNECT_SUCC        = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN          = 1002;
    public static final int PUSH_EVT_OPEN_CAMERA_SUCC    = 1003;
    public static final int PUSH_ERR_OPEN_CAMERA_FAIL    = -1301;
    public static final int PUSH_ERR_OPEN_MIC_FAIL       = -1302;
    public static final int PUSH_ERR_NET_DISCONNECT      = -1307;
    public static final int PUSH_WARNING_NET_BUSY        = 1101;
    public static final int PUSH_WARNING_HW_ACCELERATION_FAIL = 1103;

    public static final int PLAY_EVT_CONNECT_SUCC        = 2001;
    public static final int PLAY_EVT_RTMP_STREAM_BEGIN   = 2002;
    public static final int PLAY_EVT_RCV_FIRST_I_FRAME   = 2003;
    public static final int PLAY_EVT_PLAY_BEGIN          = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS       = 2005;
    public static final int PLAY_EVT_PLAY_END            = 2006;
    public static final int PLAY_EVT_PLAY_LOADING        = 2007;
    public static final int PLAY_EVT_CHANGE_RESOLUTION   = 2009;
    public static final int PLAY_ERR_NET_DISCONNECT      = -2301;
    public static final int PLAY_ERR_GET_RTMP_ACC_URL_FAIL = -2302;

    public static final String EVT_DESCRIPTION           = "EVT_DESCRIPTION";
    public static final String EVT_PARAM1                = "EVT_PARAM1";
    public static final String EVT_PARAM2                = "EVT_PARAM2";
}
