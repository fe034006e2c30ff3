package com.tencent.qqlive.mediaplayer.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache bounded by the total size of its values (sizeOf, 1 each unless
 * overridden): putting past the bound drops the eldest entries.
 */
public class SimpleLruCache<K, V> {
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);
	private final int maxSize;
	private int size;

	public SimpleLruCache(int maxSize) {
		this.maxSize = maxSize;
	}

	protected int sizeOf(K key, V value) {
		return 1;
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		V old = map.put(key, value);
		size += sizeOf(key, value);
		if (old != null) {
			size -= sizeOf(key, old);
		}
		while (size > maxSize && !map.isEmpty()) {
			Map.Entry<K, V> eldest = map.entrySet().iterator().next();
			map.remove(eldest.getKey());
			size -= sizeOf(eldest.getKey(), eldest.getValue());
		}
		return old;
	}
}
