/*
 * Fronts the image loader library with a private file cache in the picture directory, where each
 * entry is stored under the generated key of its URI plus ".cache". Both display and load first
 * look for that file. On a hit they load it through a file URI and refresh its modification time,
 * so cleanup keeps recently used entries longer. On a miss, display lets the library download into
 * its own disc cache and DiskCacheListener moves the file into this cache, while load attaches a
 * TaskQueue that saves the decoded bitmap as PNG. Each DiskCacheListener completion and each load
 * miss also queue a CacheClearTask on ThreadManager.
 */
package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.LogUtil;

import java.io.File;

public class ImageCacheManager {

    private volatile static ImageCacheManager instance;
    /**
     * Shared with SaveBitmapTask and CacheClearTask. Entry paths are built here by plain string
     * concatenation of this value, the key and ".cache".
     */
    public final static String cacheDir = DirManager.getPicDir();
    
    private DisplayImageOptions defaultOptions;
    
    /**
     * Default options for load keep full ARGB_8888 bitmaps in the library's memory cache but not
     * on its disc. Disc copies come from SaveBitmapTask instead.
     */
    public ImageCacheManager() {
        defaultOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheOnDisc(false)
            .cacheInMemory(true)
            .build();
    }
    
    public static ImageCacheManager getInstance() {
        if (instance == null){
            synchronized (ImageCacheManager.class) {
                if (instance == null) {
                    instance = new ImageCacheManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * An empty or null uri does nothing, and the listener gets no callback. The NonViewAware
     * target lets the library load with no ImageView attached.
     */
    public void display(String uri, ImageLoadingListener listener) {
        if (!TextUtils.isEmpty(uri)) {
            final String key = CacheKeyGenerator.generate(uri);
            File file = new File(cacheDir + key + ".cache");
            if (file.exists()) {
                final String imageUri = Uri.fromFile(file).toString();
                ImageSize size = new ImageSize(0, 0);
                NonViewAware nonViewAware = new NonViewAware(size, ViewScaleType.CROP);
                ImageLoader.getInstance().displayImage(imageUri, nonViewAware, new DiskCacheListener(listener).getListener());
                // Touching the file marks it as recently used, so CacheClearTask, which deletes
                // oldest first, keeps it longer.
                if (!file.setLastModified(System.currentTimeMillis())) {
                    LogUtil.d("ImageSaver", "Modified failed");
                }
            } else {
                ImageSize size = new ImageSize(0, 0);
                NonViewAware nonViewAware = new NonViewAware(size, ViewScaleType.CROP);
                // On a miss the original URI is loaded, and DiskCacheListener then copies the
                // library's disc file into the cache directory.
                ImageLoader.getInstance().displayImage(uri, nonViewAware, new DiskCacheListener(listener).getListener());
            }
        }
    }

    public void load(String uri, ImageLoadingListener listener) {
        load(uri, defaultOptions, listener);
    }

    /**
     * Uses the same lookup as display but only decodes to a Bitmap with the given options. The
     * TaskListener on the miss path carries a TaskQueue, so the decoded bitmap is saved and the
     * cache trimmed afterwards.
     */
    public void load(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        if (!TextUtils.isEmpty(uri)) {
            final String key = CacheKeyGenerator.generate(uri);
            File file = new File(cacheDir + key + ".cache");
            if (file.exists()) {
                final String imageUri = Uri.fromFile(file).toString();
                ImageLoader.getInstance().loadImage(imageUri, options, new TaskListener(listener).getListener());
                file.setLastModified(System.currentTimeMillis());
            } else {
                ImageLoader.getInstance().loadImage(uri, options, new TaskListener(new TaskQueue(), listener).getListener());
            }
        }
    }

    /**
     * Forwards each library callback to the caller's listener, which may be null. When a TaskQueue
     * is attached, a completed load first posts the queue with a SaveBitmapTask and a
     * CacheClearTask, so the save runs before the trim.
     */
    private static class TaskListener {
        ImageLoadingListener delegate = null;
        TaskQueue task = null;

        public TaskListener(ImageLoadingListener listener) {
            delegate = listener;
        }
        
        public TaskListener(TaskQueue task, ImageLoadingListener listener) {
            delegate = listener;
            this.task = task;
        }
        
        private ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (delegate != null) delegate.onLoadingStarted(imageUri, view);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (delegate != null) delegate.onLoadingFailed(imageUri, view, failReason);
            }
            
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                if (task != null) {
                    // The uri here is the one load was called with on the miss path, so the saved
                    // file gets the same key that load looks for next time.
                    ThreadManager.getInstance().post(
                            task.add(new SaveBitmapTask(bitmap, uri)).add(new CacheClearTask()));
                }
                if (delegate != null) delegate.onLoadingComplete(uri, view, bitmap);
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (delegate != null) delegate.onLoadingCancelled(imageUri, view);
            }
        };
        
        public ImageLoadingListener getListener() {
            return listener;
        }
    }

    /**
     * Forwards callbacks like TaskListener does. On completion it replaces a remote result with a
     * copy in this cache directory and reports the copy's file URI instead of the original.
     */
    private class DiskCacheListener {
        ImageLoadingListener delegate = null;

        public DiskCacheListener(ImageLoadingListener listener) {
            delegate = listener;
        }
        
        private ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (delegate != null) delegate.onLoadingStarted(imageUri, view);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (delegate != null) delegate.onLoadingFailed(imageUri, view, failReason);
            }
            
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                // A URI starting with "file", as on display's hit path, is passed through
                // unchanged.
                if (!TextUtils.isEmpty(uri) && uri.toLowerCase().startsWith("file")) {
                    if (delegate != null) delegate.onLoadingComplete(uri, view, bitmap);
                } else {
                    // Move the image from the loader's disc cache into our own cache directory
                    File file = ImageLoader.getInstance().getDiscCache().get(uri);
                    // If the library's disc file is missing, the delegate receives no completion
                    // callback.
                    if (file.exists()) {
                        final String key = CacheKeyGenerator.generate(uri);
                        File cacheFile = new File(cacheDir + key + ".cache");
                        // Any older copy under the key is removed before the copy, and the
                        // library's own file is deleted after it, so the image is kept in one
                        // place.
                        cacheFile.delete();
                        FileUtils.copyFile(file.getAbsolutePath(), cacheFile.getAbsolutePath());
                        file.delete();
                        if (delegate != null) delegate.onLoadingComplete(Uri.fromFile(cacheFile).toString(), view, bitmap);
                    }
                }
                // Runs after every completion, hit or miss, and is posted to ThreadManager rather
                // than run inside this callback.
                ThreadManager.getInstance().post(new TaskQueue().add(new CacheClearTask()));
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (delegate != null) delegate.onLoadingCancelled(imageUri, view);
            }
        };
        
        public ImageLoadingListener getListener() {
            return listener;
        }
    }
}
