/*
 * Single-method callback with untyped arguments, also Serializable.
 */
package com.tencent.gamehelper.utils;

import java.io.Serializable;

/**
 * 回调接口.
 */
public interface Callback extends Serializable {
    void callback(Object... args);
}
