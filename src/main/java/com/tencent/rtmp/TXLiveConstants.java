package com.tencent.rtmp;

/**
 * Event codes of the pusher and player listeners.
 */
public class TXLiveConstants {
    public static final int PUSH_EVT_CONNECT_SUCC        = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN          = 1002;

    public static final int PLAY_EVT_CONNECT_SUCC        = 2001;
    public static final int PLAY_EVT_PLAY_BEGIN          = 2004;
    public static final int PLAY_EVT_PLAY_END            = 2006;

}
