/*
 * Keeps the last known video size for each stream id. When a reported size differs from it, raises
 * event 2009 through TXRtmpApi.onPushEvent. Updates, reads and removals all lock the shared map,
 * so the compare-then-store in onVideoSizeChanged cannot interleave with another call. Each method
 * ignores a null or empty id.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;

public final class StreamInfo {

    /**
     * Width and height pair stored per stream. Each change stores a new object rather than editing
     * the old one.
     */
    public static final class VideoSize {
        public int width = 0;
        public int height = 0;
        public VideoSize(final int width, final int height) {
            this.width = width;
            this.height = height;
            return;
        }
    }

    private static ConcurrentHashMap<String, VideoSize> sizeMap = new ConcurrentHashMap<>();

    public static void onVideoSizeChanged(final String id, final int width, final int height) {
        if (id != null && !id.isEmpty()) {
            VideoSize value = null;

            synchronized (StreamInfo.sizeMap) {
                // An unknown id is compared against 0 by 0. Its first nonzero size raises the
                // event, while a first report of 0 by 0 stores nothing and raises nothing.
                int oldWidth = 0;
                int oldHeight = 0;
                if (StreamInfo.sizeMap.containsKey(id)) {
                    value = StreamInfo.sizeMap.get(id);
                    if (value == null) {
                        return;
                    }
                    oldWidth = value.width;
                    oldHeight = value.height;
                }
                // Example: with 640 by 360 stored, a report of 1280 by 720 logs the change, stores
                // the new size and sends the event with EVT_PARAM1 1280 and EVT_PARAM2 720. A
                // repeat of 1280 by 720 then does nothing.
                if (oldWidth != width || oldHeight != height) {
                    TXLog.i("com.tencent.rtmp.TXVideoSizeChangeObserver", "video size change. old:[" + oldWidth + "*" + oldHeight + "], new:[" + width + "*" + height + "]");
                    StreamInfo.sizeMap.put(id, new VideoSize(width, height));
                    final Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION", "\u5206\u8fa8\u7387\u6539\u53d8");
                    bundle.putInt("EVT_PARAM1", width);
                    bundle.putInt("EVT_PARAM2", height);
                    TXRtmpApi.onPushEvent(id, false, 2009, bundle);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty id, or for a stream with no recorded size.
     */
    public static VideoSize getVideoSize(final String id) {
        VideoSize value = null;
        if (id != null && !id.isEmpty()) {
            synchronized (StreamInfo.sizeMap) {
                value = StreamInfo.sizeMap.get(id);
            }
        }
        return value;
    }

    public static void removeVideoSize(final String id) {
        if (id != null && !id.isEmpty()) {
            synchronized (StreamInfo.sizeMap) {
                StreamInfo.sizeMap.remove(id);
            }
        }
    }

}
