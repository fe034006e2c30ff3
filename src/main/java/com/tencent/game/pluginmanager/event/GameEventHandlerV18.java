/*
 * Singleton handler that adds notification monitoring to the base behaviour. After the base state
 * and heartbeat handling, it passes the in-game flag to NotificationMonitorService; the other
 * callbacks forward unchanged.
 */
package com.tencent.game.pluginmanager.event;

import com.tencent.game.pluginmanager.notification.NotificationMonitorService;

public class GameEventHandlerV18 extends BaseEventHandler {

    private static GameEventHandlerV18 instance = null;

    /**
     * Uses the same double-checked creation as GameEventHandler, but on this class's lock.
     */
    public static GameEventHandlerV18 getInstance() {
        if (instance == null) {
            synchronized (GameEventHandlerV18.class) {
                if (instance == null) {
                    instance = new GameEventHandlerV18();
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
        // Runs after the base updates, so shield and accessibility state are already set when the
        // monitor gets the flag.
        NotificationMonitorService.setInGame(inGame);
    }

    @Override
    public void onGameHeartbeat(String from, boolean inGame) {
        super.onGameHeartbeat(from, inGame);
        NotificationMonitorService.setInGame(inGame);
    }

    @Override
    public void onGameEvent(String from, String addrs, String eventName) {
        super.onGameEvent(from, addrs,eventName);
    }

    @Override
    public void onGameDestroy() {
        super.onGameDestroy();
    }
}
