package com.tencent.game.pluginmanager;

/**
 * Holds the game plug-in's state: when the SDK was set up, whether a game is running and when
 * a game was last seen.
 */
public class PluginStatus {

    public long sdkInitTime;
    public long lastGameTime;
    public boolean inGame;
}
