package com.tencent.game.pluginmanager;

/**
 * Holds a start time, an end time and an active flag.
 */
public class PluginStatus {

    public long startTime;
    public long endTime;
    public boolean active;
}
