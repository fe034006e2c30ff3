/*
 * Loads a list of image URIs through ImageCacheManager in parallel and hands the bitmaps back in
 * the list's order through one ImageListCallback. Each load writes its bitmap into its own slot of
 * a shared list. The load that fills the last empty slot either delivers the list directly or,
 * when a target size is given, starts an AsyncTask that scales every bitmap off the main thread
 * and delivers the scaled copies in onPostExecute. A failing URI is reported through onFailed and
 * leaves its slot null, so onComplete does not follow for that batch.
 */
package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class BatchImageLoader {

    private volatile static BatchImageLoader instance;
    
    /**
     * Lazily creates the single shared instance. The volatile field and the second null check
     * inside the lock keep two threads from creating two instances.
     */
    public static BatchImageLoader getInstance() {
        if (instance == null) {
            synchronized (BatchImageLoader.class) {
                if (instance == null) {
                    instance = new BatchImageLoader();
                }
            }
        }
        return instance;
    }
    
    public void load(final List<String> uris, final ImageListCallback callback) {
        load(uris, null, callback);
    }
    
    /**
     * A null size delivers the bitmaps as loaded. A non-null size sends them through
     * createBitmapTask for scaling first.
     */
    public void load(final List<String> uris, final ImageSize size, final ImageListCallback callback) {
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Pre-filling with nulls gives every URI its own slot, so results keep the order of uris
        // whichever load finishes first, and null marks a slot not yet loaded.
        for (int i = 0; i < uris.size(); i++)
            bitmaps.add(null);
        // An empty list completes at once with an empty list, since no load callback would ever
        // fire.
        if (uris.isEmpty()) {
            if (callback != null) callback.onComplete(bitmaps);
            return;
        }
        
        for (int i = 0; i < uris.size(); i++) {
            final String uri = uris.get(i);
            final int index = i;
            ImageCacheManager.getInstance().load(uri, new ImageLoadingListener() {
                @Override public void onLoadingStarted(String uri, View view) {}
                @Override public void onLoadingCancelled(String imageUri, View view) {}
                @Override
                public void onLoadingFailed(String uri, View view, FailReason failCause) {
                    if (callback != null) callback.onFailed(uri);
                }
                
                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    // For example, with three URIs finishing in the order 2, 0, 1, the scan below
                    // finds a null after the first two, and only the load of index 1 goes on to
                    // deliver.
                    bitmaps.set(index, bitmap);
                    // Wait until every image has been loaded
                    for (Bitmap image : bitmaps) if (image == null) return;

                    if (size == null) {
                        if (callback != null) callback.onComplete(bitmaps);
                    } else {
                        // A fresh task is created per batch because an AsyncTask instance can run
                        // only once. The parameters are read back by position in scaleBitmaps.
                        createBitmapTask().execute(bitmaps, size, callback);
                    }
                }
            });
        }
    }
    
    /**
     * Builds a task whose callback and results fields belong to that one execution. Scaling runs
     * in doInBackground and delivery runs in onPostExecute on the main thread.
     */
    AsyncTask<Object, Void, Boolean> createBitmapTask() {
        return new AsyncTask<Object, Void, Boolean>() {
            private ImageListCallback callback = null;
            private List<Bitmap> results = new ArrayList<Bitmap>();
            
            @Override
            protected Boolean doInBackground(Object... params) {
                return scaleBitmaps(params);
            }
            
            @Override
            protected void onPostExecute(Boolean success) {
                deliver(success);
            }

            // Expects params as the bitmap list, then the ImageSize, then the callback. Any
            // exception, such as a failed cast, returns false.
            protected Boolean scaleBitmaps(Object... params) {
                try {
                    @SuppressWarnings("unchecked")
                    final List<Bitmap> bitmaps = (List<Bitmap>) params[0];
                    final ImageSize imageSize = (ImageSize) params[1];
                    callback = (ImageListCallback) params[2];
                    
                    for (Bitmap bitmap : bitmaps) {
                        int width = imageSize.getWidth();
                        int height = imageSize.getHeight();
                        // Fills in the missing side from the aspect ratio. For example, width 100
                        // on a 200x400 bitmap gives height 200. Each bitmap derives its own
                        // missing side.
                        if (width > 0 && height <= 0) {
                            height = (int) ((1.0f * width * bitmap.getHeight() / bitmap.getWidth()) + 0.5);
                        } else if (width <= 0 && height > 0) {
                            // Height 300 on a 200x400 bitmap gives 150.5, which is truncated to
                            // width 150.
                            width = (int) ((1.0f * height * bitmap.getWidth() / bitmap.getHeight()) + 0.5);
                        }

                        // When both sides are still zero or negative, the original bitmap goes
                        // into the results unscaled.
                        if (width > 0 && height > 0) {
                            results.add(BitmapUtils.scaleBitmap(bitmap, width, height));
                        } else {
                            results.add(bitmap);
                        }
                    }

                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            protected void deliver(Boolean success) {
                // On failure the callback is not called at all, neither onComplete nor onFailed.
                if (success && callback != null) callback.onComplete(results);
            }
        };
    }
}
