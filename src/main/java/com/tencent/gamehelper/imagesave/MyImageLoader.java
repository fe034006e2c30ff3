/*
 * Provides three separately configured ImageLoader instances, one per Type. Each is created on
 * first request and initialised once with its own thread pool, disc cache directory, disc cache
 * limit and memory cache share. STEADY uses the head-image directory with a small pool and cache,
 * while FREQUENT and NORMAL share the loader directory with larger limits. The two static option
 * sets are for callers to pass when displaying: one with light gray placeholders and both caches,
 * and one that skips the memory cache.
 */
package com.tencent.gamehelper.imagesave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.tencent.common.collection.DirManager;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyImageLoader extends ImageLoader {

    /**
     * One lazily created loader per Type. They are separate objects, so their memory caches and
     * thread pools are not shared.
     */
    private static MyImageLoader steadyLoader = null;
    private static MyImageLoader frequentLoader = null;
    private static MyImageLoader normalLoader = null;

    public enum Type {
        STEADY, FREQUENT, NORMAL
    }

    private MyImageLoader() {

    }

    /**
     * Each branch creates its disc cache directory if absent, builds the configuration and calls
     * init once for that instance. Later calls return the same loader and leave config null.
     */
    public static synchronized MyImageLoader getInstance(Context context, Type type) {
        MyImageLoader loader = null;
        ImageLoaderConfiguration config = null;
        switch (type) {
            case STEADY:
                if (steadyLoader == null) {
                    synchronized (MyImageLoader.class) {
                        if (steadyLoader == null) {
                            steadyLoader = new MyImageLoader();
                            String cacheDir = DirManager.getHeadDir();
                            File cacheFile = new File(cacheDir);
                            if (!cacheFile.exists()) {
                                cacheFile.mkdirs();
                            }
                            // STEADY gets 1 core and 3 max threads, a 2000 ms keep-alive with core
                            // threads allowed to time out, a 20 MB disc limit and 3 percent of
                            // available memory for the memory cache.
                            config = createConfiguration(context, 1, 3, 2000, true, cacheFile,
                                    20 * 1024 * 1024, 3);
                            steadyLoader.init(config);
                        }
                    }
                }
                loader = steadyLoader;
                break;
            case FREQUENT:
                if (frequentLoader == null) {
                    synchronized (MyImageLoader.class) {
                        if (frequentLoader == null) {
                            frequentLoader = new MyImageLoader();
                            String cacheDir = DirManager.getLoaderDir();
                            File cacheFile = new File(cacheDir);
                            if (!cacheFile.exists()) {
                                cacheFile.mkdirs();
                            }
                            // FREQUENT gets 3 core and 5 max threads, a 5 ms keep-alive with core
                            // threads allowed to time out, so idle threads end almost at once, a
                            // 50 MB disc limit and 8 percent memory.
                            config = createConfiguration(context, 3, 5, 5, true, cacheFile,
                                    50 * 1024 * 1024, 8);
                            frequentLoader.init(config);
                        }
                    }
                }
                loader = frequentLoader;
                break;
            case NORMAL:
                if (normalLoader == null) {
                    synchronized (MyImageLoader.class) {
                        if (normalLoader == null) {
                            normalLoader = new MyImageLoader();
                            String cacheDir = DirManager.getLoaderDir();
                            File cacheFile = new File(cacheDir);
                            if (!cacheFile.exists()) {
                                cacheFile.mkdirs();
                            }

                            // NORMAL gets 1 core and 4 max threads. Core threads stay alive
                            // because timeout is off, so the 5000 ms keep-alive applies only to
                            // threads above the core count. It has a 100 MB disc limit and 10
                            // percent memory.
                            config = createConfiguration(context, 1, 4, 5000, false, cacheFile,
                                    100 * 1024 * 1024, 10);
                            normalLoader.init(config);
                        }
                    }
                }
                loader = normalLoader;
                break;
        }

        return loader;
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT subsamples by an integer
     * factor. Light gray shows while loading, for an empty URI and on failure, and EXIF
     * orientation is ignored.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).cacheInMemory(true)
            .considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(new ColorDrawable(Color.LTGRAY))
            .showImageForEmptyUri(new ColorDrawable(Color.LTGRAY))
            .showImageOnFail(new ColorDrawable(Color.LTGRAY)).build();

    /**
     * Same bitmap format, but images are kept only in the disc cache so they do not occupy memory.
     */
    public static DisplayImageOptions nonMemoryCacheOptions =  new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheOnDisc(true)
            .cacheInMemory(false)
            .build();

    /**
     * The loader runs its tasks on this executor in FIFO order and keeps one decoded size per URI
     * in memory. allowCoreThreadTimeOut(true) needs a positive keep-alive, which every caller
     * gives. The library accepts only a memory percent between 1 and 99.
     */
    private static ImageLoaderConfiguration createConfiguration(Context context, int core,
            int max, int alive, boolean coreTimeout, File cache, int cacheSize, int percent) {

        ThreadPoolExecutor executor = new ThreadPoolExecutor(core, max, alive,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(coreTimeout);

        return new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory()
                .discCache(new TotalSizeLimitedDiscCache(cache, new Md5FileNameGenerator(), cacheSize))
                .tasksProcessingOrder(QueueProcessingType.FIFO).taskExecutor(executor)
                .memoryCacheSizePercentage(percent)
                .imageDecoder(new BaseImageDecoder(false)).build();
    }
}
