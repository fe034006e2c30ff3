/*
 * Takes a one-shot snapshot of a TextureView and hands the bitmap to a listener on the main
 * thread. capture stores the listener and calls deliverSnapshot. deliverSnapshot clears the stored
 * listener before posting, so each stored listener gets at most one callback.
 */
package com.tencent.rtmp.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.tencent.rtmp.TXLivePlayer;

public final class ScreenSnapshot {

    private static volatile TXLivePlayer.ITXSnapshotListener listener = null;


    public static void capture(TXLivePlayer.ITXSnapshotListener callback, TextureView view) {
        listener = callback;
        deliverSnapshot(view);
    }


    public static void deliverSnapshot(TextureView view) {
        if (listener != null) {
            Bitmap full = null;
            // With no view, or no bitmap from it, the listener is still called, with null.
            if (view != null) {
                full = view.getBitmap();
                if (full != null) {
                    Matrix matrix = view.getTransform(null);
                    // Applies the view's transform so the bitmap matches what the view shows; the
                    // untransformed copy is recycled and replaced.
                    Bitmap snapShot = Bitmap.createBitmap(full, 0, 0, full.getWidth(), full.getHeight(), matrix, true);
                    full.recycle();
                    full = snapShot;
                }
            }
            if (listener != null) {
                final TXLivePlayer.ITXSnapshotListener callback = listener;
                listener = null;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new SnapshotDelivery(callback, full));
            }
        }
    }


}
