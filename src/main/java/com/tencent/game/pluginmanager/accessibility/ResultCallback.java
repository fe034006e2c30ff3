package com.tencent.game.pluginmanager.accessibility;

/**
 * The end of a permission set-up: whether it worked, and a detail code (0 normally, -1 when the
 * settings screen could not be opened).
 */
public interface ResultCallback {
    void onResult(boolean result, int resultCode);
}
