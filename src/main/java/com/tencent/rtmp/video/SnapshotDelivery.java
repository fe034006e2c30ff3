/*
 * Runnable that passes a saved bitmap, which may be null, to a saved snapshot listener.
 * ScreenSnapshot posts it to the main looper, and it skips a null listener.
 */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;

import com.tencent.rtmp.TXLivePlayer;

final class SnapshotDelivery implements Runnable {

    final TXLivePlayer.ITXSnapshotListener listener;
    final Bitmap bitmap;


    SnapshotDelivery(TXLivePlayer.ITXSnapshotListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }


    @Override
    public final void run() {
        if (this.listener != null) {
            this.listener.onSnapshot(this.bitmap);
        }
    }


}
