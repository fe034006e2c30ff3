package com.tencent.base.ui;

/**
 * Gets the result of a piece of work that finishes later: a ValueCallback2 under the name some
 * screens use.
 */
public interface ResultCallback<T> extends ValueCallback2<T> {
}
