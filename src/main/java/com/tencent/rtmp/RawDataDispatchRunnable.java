/*
 * Delivers the pending raw video buffer for one stream to its registered listener, with the width,
 * height and rotation given when the task was made. VideoRawDataManager.dispatchRawData posts it
 * to the main looper, so the listener is called on the main thread.
 */
package com.tencent.rtmp;

import java.lang.ref.WeakReference;

final class RawDataDispatchRunnable implements Runnable {

    final String streamId;
    final int width;
    final int height;
    final int rotation;

    RawDataDispatchRunnable(final String id, final int width, final int height, final int rotation) {
        streamId = id;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        return;
    }

    @Override
    public final void run() {
        if (VideoRawDataManager.rawDataMap != null && VideoRawDataManager.rawDataMap.containsKey(streamId)) {
            // The buffer is taken out of the map, so each stored buffer is handed out at most
            // once. It is dropped when no listener is registered.
            final byte[] buffer = VideoRawDataManager.rawDataMap.remove(streamId);
            if (VideoRawDataManager.listenerMap != null && VideoRawDataManager.listenerMap.containsKey(streamId)) {
                final WeakReference<TXLivePlayer.ITXVideoRawDataListener> ref = VideoRawDataManager.listenerMap.get(streamId);
                final TXLivePlayer.ITXVideoRawDataListener listener = ref.get();
                if (listener != null) {
                    listener.onVideoRawDataAvailable(buffer, this.width, this.height, this.rotation);
                } else {
                    // The two-argument remove drops the entry only if it still holds this cleared
                    // reference, so a listener set again in the meantime stays.
                    VideoRawDataManager.listenerMap.remove(streamId, ref);
                }
            }
        }
        return;
    }
}
