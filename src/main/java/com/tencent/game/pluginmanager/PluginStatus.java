package com.tencent.game.pluginmanager;

/**
 * Holds a start time, an end time and an active flag.
 */
public class PluginStatus {

    public long startTime;
    public long endTime;
    public boolean active;

    // what the game SDK service (AIDLRemoteService) keeps here: when the SDK was set up, whether a
    // game runs, and when a game was last seen
    public long sdkInitTime;
    public boolean inGame;
    public long lastGameTime;
}
