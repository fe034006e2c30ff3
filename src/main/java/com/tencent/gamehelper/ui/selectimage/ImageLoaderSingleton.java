/*
 * Provides one shared ImageLoader subclass, built and initialised the first time getInstance runs,
 * under a class lock, so init happens once. The configuration uses the push manager's context,
 * keeps one size per image in memory, runs loads at lowered thread priority and takes queued tasks
 * newest first.
 */
package com.tencent.gamehelper.ui.selectimage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.gamehelper.global.PushManager;

/**
 * 图片加载单例
 */
public class ImageLoaderSingleton extends ImageLoader
{
    private static ImageLoaderSingleton instance;

    public static ImageLoaderSingleton getInstance()
    {
        synchronized (ImageLoaderSingleton.class)
        {
            if (instance == null)
            {
                instance = new ImageLoaderSingleton();
                ImageLoaderConfiguration imageLoaderConfiguration = createConfiguration();
                instance.init(imageLoaderConfiguration);
            }
            return instance;
        }
    }

    private static ImageLoaderConfiguration createConfiguration()
    {
        // Last-in-first-out order lets the images most recently asked for, such as cells just
        // scrolled into view, load before older queued ones.
        return new ImageLoaderConfiguration.Builder(PushManager.getInstance().getContext()).denyCacheImageMultipleSizesInMemory().threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO).build();
    }

}
