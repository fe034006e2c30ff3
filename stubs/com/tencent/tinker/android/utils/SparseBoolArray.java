// Stand-in for Tinker's int-to-boolean map (com.tencent.tinker.android.utils.SparseBoolArray),
// under the method names the app calls: a(key) reads (KeyNotFoundException when absent),
// a(key, value) writes, c() empties it.
package com.tencent.tinker.android.utils;

import android.util.SparseBooleanArray;

public class SparseBoolArray {
    private final SparseBooleanArray values = new SparseBooleanArray();

    public static class KeyNotFoundException extends Exception {
        public KeyNotFoundException(String message) {
            super(message);
        }
    }

    public boolean a(int key) throws KeyNotFoundException {
        int index = values.indexOfKey(key);
        if (index < 0) {
            throw new KeyNotFoundException("key " + key + " not found");
        }
        return values.valueAt(index);
    }

    public void a(int key, boolean value) {
        values.put(key, value);
    }

    public void c() {
        values.clear();
    }
}
