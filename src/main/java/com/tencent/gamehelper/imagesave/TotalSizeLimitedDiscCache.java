package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The image loader's disc cache in one folder, kept under a total size: after each save the
 * least recently changed files are deleted until the folder fits.
 */
public class TotalSizeLimitedDiscCache extends BaseDiskCache {
    private final long maxSize;

    public TotalSizeLimitedDiscCache(File cacheDir, long maxSize) {
        this(cacheDir, new HashCodeFileNameGenerator(), maxSize);
    }

    public TotalSizeLimitedDiscCache(File cacheDir, FileNameGenerator nameGenerator, long maxSize) {
        super(cacheDir, null, nameGenerator);
        this.maxSize = maxSize;
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        boolean saved = super.save(imageUri, imageStream, listener);
        trim();
        return saved;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        boolean saved = super.save(imageUri, bitmap);
        trim();
        return saved;
    }

    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }
}
