/*
 * Process-wide cache of up to 50 drawables keyed by URL, kept in most-recently-used order in a
 * linked list. Entries hold weak references, so a drawable can vanish once nothing else holds it;
 * get then drops the entry and returns null. Both methods are synchronized on the single instance.
 */
package com.tencent.gamehelper.ui.chat.emoji;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 缓存
 */
public class DrawableCache {
    private static final DrawableCache instance = new DrawableCache();
    private LinkedList<CacheEntry> entries = new LinkedList<>();

    public final static DrawableCache getInstance() {
        return instance;
    }

    private DrawableCache() {
    }

    /**
     * Scans linearly for the key. A hit moves to the front only if its drawable is still alive;
     * otherwise it is removed for good.
     */
    public synchronized Drawable get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        int index = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (url.equals(entries.get(i).key)) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return null;
        }

        CacheEntry entry = entries.remove(index);
        Drawable drawable = null;
        if (entry != null) {
            drawable = entry.ref.get();
            if (drawable != null) {
                entries.addFirst(entry);
            }
        }
        return drawable;
    }

    /**
     * Empty URLs and keys already present are ignored, so a repeat put keeps the older drawable.
     */
    public synchronized void put(String url, Drawable drawable) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        CacheEntry entry = new CacheEntry();
        entry.key = url;
        if (entries.contains(entry)) {
            return;
        }

        entry.ref = new WeakReference<Drawable>(drawable);
        // At capacity the last entry is evicted before the new one is added at the front.
        if (entries.size() >= 50) {
            entries.removeLast();
        }
        entries.addFirst(entry);
    }

    private static class CacheEntry {
        String key;
        WeakReference<Drawable> ref;

        /**
         * Equality looks only at key, which lets put test for an existing URL with contains.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CacheEntry)) return false;

            CacheEntry that = (CacheEntry) o;

            if (key != null ? !key.equals(that.key) : that.key != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }
    }
}
