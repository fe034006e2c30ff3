/*
 * A callback with one method that receives a single value of type T.
 */
package com.tencent.base.ui;

public interface ValueCallback<T> {
    void accept(T t);
}
