/*
 * Null-tolerant emptiness checks: a null collection or array counts as empty, the same as one with
 * no elements.
 */
package com.tencent.common.collection;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> sources) {
        return sources == null || sources.size() == 0;
    }

    public static boolean isEmpty(Object[] sources) {
        return sources == null || sources.length == 0;
    }
}
