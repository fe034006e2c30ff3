package com.tencent.rtmp;

import java.lang.ref.WeakReference;

final class RawDataDispatchRunnable implements Runnable {

    final String __streamId;
    final int __width;
    final int __height;
    final int __rotation;

    RawDataDispatchRunnable(final String id, final int width, final int height, final int rotation) {
        __streamId = id;
        __width = width;
        __height = height;
        __rotation = rotation;
        return;
    }

    @Override
    public final void run() {
        if (VideoRawDataManager.rawDataMap != null && VideoRawDataManager.rawDataMap.containsKey(__streamId)) {
            // Removed so each frame is delivered at most once; with no listener the frame is
            // discarded.
            final byte[] buffer = VideoRawDataManager.rawDataMap.remove(__streamId);
            if (VideoRawDataManager.listenerMap != null && VideoRawDataManager.listenerMap.containsKey(__streamId)) {
                final WeakReference<TXLivePlayer.ITXVideoRawDataListener> ref = VideoRawDataManager.listenerMap.get(__streamId);
                final TXLivePlayer.ITXVideoRawDataListener listener = ref.get();
                if (listener != null) {
                    listener.onVideoRawDataAvailable(buffer, this.__width, this.__height, this.__rotation);
                } else {
                    // The two-argument remove deletes only this stale reference and leaves a
                    // listener registered in the meantime.
                    VideoRawDataManager.listenerMap.remove(__streamId, ref);
                }
            }
        }
        return;
    }
}
