/*
 * Receives a BatchImageLoader batch's outcome: onFailed per failing URI, or all bitmaps in URI
 * order.
 */
package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;

import java.util.List;

public interface ImageListCallback {

    void onFailed(String uri);

    void onComplete(List<Bitmap> bitmaps);

    /**
     * No-op instance for callers that need no results.
     */
    ImageListCallback EMPTY = new ImageListCallback() {
        @Override
        public void onFailed(String uri) {
        }

        @Override
        public void onComplete(List<Bitmap> bitmaps) {
        }
    };
}
