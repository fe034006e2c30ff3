/*
 * Lazily created singleton of the base handler. Each override just forwards to BaseEventHandler,
 * so it behaves the same as the base.
 */
package com.tencent.game.pluginmanager.event;

/**
 * description: SDK对外接口事件接收处理类<br/>
 */
public class GameEventHandler extends BaseEventHandler {

    private static GameEventHandler instance = null;

    /**
     * Double-checked locking: the class lock is taken only while instance is still null, so later
     * calls skip the lock entirely.
     */
    public static GameEventHandler getInstance() {
        if (instance == null) {
            synchronized (GameEventHandler.class) {
                if (instance == null) {
                    instance = new GameEventHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public void onSdkInit() {
        super.onSdkInit();
    }

    @Override
    public void requestCapturePermission() {
        super.requestCapturePermission();
    }

    @Override
    public void onGameState(String from, boolean inGame) {
        super.onGameState(from,inGame);
    }

    @Override
    public void onGameHeartbeat(String from, boolean inGame) {
        super.onGameHeartbeat(from, inGame);
    }

    @Override
    public void onGameEvent(String from, String addrs, String eventName) {
        super.onGameEvent(from, addrs,eventName);
    }
}
