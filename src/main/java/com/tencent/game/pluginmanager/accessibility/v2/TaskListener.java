package com.tencent.game.pluginmanager.accessibility.v2;

/**
 * Told once when a settings task has walked all its steps (true) or stopped on one (false).
 */
public interface TaskListener {
    void onResult(boolean success);
}
