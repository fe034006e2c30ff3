/*
 * Static shortcuts that bind an image URI to an ImageView through the library's global
 * ImageLoader. Each builds a fresh set of options: with a placeholder for empty and failed URIs,
 * with memory and disc caching, or with no caching at all.
 */
package com.tencent.gamehelper.imagesave;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDisplayHelper {

    public static void displayWithPlaceholder(String uri, ImageView imageView, int placeHolder) {
        displayWithListener(uri, imageView, placeHolder, null);
    }

    /**
     * The placeholder resource is used only for an empty URI and for a failed load, not while
     * loading. The listener may be null, as displayWithPlaceholder passes it.
     */
    public static void displayWithListener(String uri, ImageView imageView, int placeHolder,
            ImageLoadingListener listener) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(placeHolder);
        builder.showImageOnFail(placeHolder);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

    public static void display(String uri, ImageView imageView) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
    
    /**
     * Results are stored in neither the memory cache nor the disc cache.
     */
    public static void displayWithoutCache(String uri, ImageView imageView) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(false);
        builder.cacheOnDisc(false);
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
