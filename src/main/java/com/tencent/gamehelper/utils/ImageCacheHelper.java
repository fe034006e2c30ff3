/*
 * A singleton helper with two jobs. It warms the Universal Image Loader caches for an image URI,
 * and it builds a lettered avatar drawable whose background is picked from a fixed palette by an
 * id. preloadImage checks the memory cache, and the disk cache when memory has no key, before
 * calling loadImage with caching options. createBadge uses only the palette.
 */
package com.tencent.gamehelper.utils;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.gamehelper.codol.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 图片缓存
 */
public class ImageCacheHelper {
    private static volatile ImageCacheHelper instance;

    /**
     * Six ARGB colours stored as signed ints; createBadge indexes them with the id modulo their
     * count.
     */
    private int[] colors = {
            -813056,
            -3155200,
            -7355617,
            -16736063,
            -7207037,
            -1769366
    };

    /**
     * Passed to loadImage so a preloaded image is kept in both the memory and the disk cache.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    private List<Integer> placeholderIds = Arrays.asList(R.drawable.session_me_normal, R.drawable.session_me_checked);

    private ImageCacheHelper() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads once the first null check sees it set.
     */
    public static ImageCacheHelper getInstance() {
        if (instance == null) {
            synchronized (ImageCacheHelper.class) {
                if (instance == null) {
                    instance = new ImageCacheHelper();
                }
            }
        }
        return instance;
    }

    public void preloadImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            Boolean memoryCached = false;
            Boolean diskCaced = false;
            // A non-empty key list means some size of this URI is already held in the memory
            // cache.
            List<String> cachedKeys = MemoryCacheUtils.findCacheKeysForImageUri(imagePath, ImageLoader.getInstance().getMemoryCache());
            if (!cachedKeys.isEmpty()) {
                memoryCached = true;
            }
            if (!memoryCached) {
                // The disk cache is consulted only when memory had no key. findInCache may return
                // null, which leaves the disk flag false.
                File file = DiskCacheUtils.findInCache(imagePath, ImageLoader.getInstance().getDiscCache());
                if (file != null) {
                    diskCaced = file.exists();
                }
            }
            if (!(memoryCached && diskCaced)) {
                // With a null listener the load only fills the caches; nobody is notified when it
                // ends.
                ImageLoader.getInstance().loadImage(imagePath, displayOptions, null);
            }
        }
    }

    public TextAvatarDrawable createBadge(String avatarText, int width, int height, long sId) {
        // Example: sId 14 with six colours gives index 2. sId must not be negative, because Java's
        // % keeps the sign, so -1 gives index -1 and the array access throws.
        int index = (int) (sId % colors.length);
        int backgroundColor = colors[index];
        // avatarText must not be null; it is upper-cased with the default locale before drawing.
        avatarText = avatarText.toUpperCase();
        return TextAvatarDrawable.builder()
                .beginConfig().width(width).height(height).bold().endConfig().build(avatarText, backgroundColor);
    }
}
