/*
 * Callback that reports a result as a source object plus an int flag.
 */
package com.tencent.gamehelper.ui.rolecard;

public interface ResultCallback {
    void onResult(Object source, int flag);
}
