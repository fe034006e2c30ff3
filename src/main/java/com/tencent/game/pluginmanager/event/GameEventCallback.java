/*
 * Callback contract for game SDK events, implemented by BaseEventHandler and its subclasses;
 * StateListener is told when the capture permission flag changes.
 */
package com.tencent.game.pluginmanager.event;

public interface GameEventCallback {

    public void onSdkInit();
    public void setStateListener(StateListener listener);
    public void onGameStart(String from, String playersInfo);
    public void onGameEvent(String from, String addrs, String eventName);
    /**
     * The implementations here treat the first argument as the game id, despite its name.
     */
    public void onGameState(String eventName, boolean inGame);
    public void requestCapturePermission();
    public void onGameHeartbeat(String from, boolean inGame);
    public void onGameDestroy();

    public interface StateListener{
        public void onCapturePermissionChanged(boolean allowed);
    }
}
