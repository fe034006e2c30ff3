package com.tencent.gamehelper.ui.chat.liveroom;

import java.util.Locale;

/**
 * Small helpers of the live room screens.
 */
public class LiveRoomUtils {

    /** A live duration as "HH:MM:SS", e.g. 3725 seconds give "01:02:05". */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * A slider's progress (0..range) as a level of the pusher's filter (0..max), rounded down,
     * e.g. progress 50 of 100 is level 4 of 9.
     */
    public static int toBeautyParam(int max, int range, int progress) {
        if (range <= 0) {
            return 0;
        }
        int clamped = Math.max(0, Math.min(range, progress));
        return clamped * max / range;
    }
}
