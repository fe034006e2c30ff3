package com.tencent.base.ui;

public interface ValueCallback2<T> {
    /**
     * A single callback that accepts one value.
     */
    void accept(T t);
}
