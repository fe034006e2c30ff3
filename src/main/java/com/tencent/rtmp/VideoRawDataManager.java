/*
 * Static registry that links a stream id to a raw video data listener and to its latest raw
 * buffer, and triggers delivery on the main thread. A caller stores a buffer with addRawData and
 * then calls dispatchRawData. The RawDataDispatchRunnable it posts takes that buffer and passes it
 * to the listener. The maps and the handler are created on first use.
 */
package com.tencent.rtmp;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class VideoRawDataManager {

    private static Handler mainHandler;
    static ConcurrentHashMap<String, byte[]> rawDataMap;
    /**
     * Listeners are held weakly, so registering one does not keep it alive. A cleared reference is
     * removed at dispatch.
     */
    static ConcurrentHashMap<String, WeakReference<TXLivePlayer.ITXVideoRawDataListener>> listenerMap;

    public static void setListener(final String id, final TXLivePlayer.ITXVideoRawDataListener listener) {
        if (id != null && !id.isEmpty() && listener != null) {
            if (listenerMap == null) {
                listenerMap = new ConcurrentHashMap<>();
            }
            listenerMap.put(id, new WeakReference<>(listener));
        }
    }

    public static void removeListener(final String key) {
        if (key != null && !key.isEmpty() && listenerMap != null && listenerMap.containsKey(key)) {
            listenerMap.remove(key);
        }
    }

    public static void addRawData(final String id, final byte[] data) {
        if (id != null && !id.isEmpty() && data != null && data.length != 0) {
            if (rawDataMap == null) {
                rawDataMap = new ConcurrentHashMap<>();
            }
            // Only the latest buffer per id is kept, so a buffer not yet dispatched is replaced.
            // Null or empty data is ignored.
            rawDataMap.put(id, data);
            TXRtmpApi.addVideoRawData(id, data);
        }
    }

    public static void dispatchRawData(final String id, final int width, final int height, final int rotation) {
        if (id != null && !id.isEmpty()) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            // Nothing is checked here. When it runs, a dispatch with no stored buffer for the id
            // does nothing.
            mainHandler.post(new RawDataDispatchRunnable(id, width, height, rotation));
        }
    }

}
