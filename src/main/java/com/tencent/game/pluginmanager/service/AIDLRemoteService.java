/*
 * Runs a bound service whose binder lets game SDK clients report SDK start, configuration, game
 * state, heartbeats and game events. Each binder call runs on a binder thread. It logs the call,
 * updates the shared game context on the application object where relevant, then posts the real
 * work to the main looper, so every binder call reaches the event handler on the main thread. That
 * handler is picked once in onCreate by platform level. The openId last passed to startAlarm is
 * kept in a field and broadcast within the app when setConfig's task runs, and debug builds also
 * show a short toast for each forwarded call.
 */
package com.tencent.game.pluginmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.common.log.TLog;
import com.tencent.service.ipc.IRemoteService;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.event.BaseEventHandler;
import com.tencent.game.pluginmanager.event.GameEventCallback;
import com.tencent.game.pluginmanager.event.GameEventHandler;
import com.tencent.game.pluginmanager.event.GameEventHandlerV18;
import com.tencent.game.pluginmanager.event.GameEventHandlerV21;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.global.GlobalConfig;

/**
 * Bound service through which game SDK clients report game state and events;
 * the calls are forwarded to the platform-specific game event handler.
 */
public class AIDLRemoteService extends Service {
    /**
     * Static handle to the live instance; onCreate sets it and onDestroy clears it only while it
     * still points at the instance being destroyed.
     */
    public static Service runningService;

    /**
     * Built in onCreate with no looper argument, so it binds to the thread running onCreate, which
     * for a service is the main thread; it only carries debug toasts.
     */
    private Handler toastHandler = null;
    /**
     * Tied explicitly to the main looper so handler calls leave the binder thread that received
     * the client call.
     */
    private Handler mainHandler = null;
    /**
     * Singleton chosen in onCreate from the platform level; the binder methods check it for null
     * before posting any work.
     */
    private GameEventCallback eventHandler = null;
    /**
     * Written only by startAlarm and read by setConfig's posted task; stays null until startAlarm
     * has run once.
     */
    private String openId;

    /**
     * Its gGameContext fields inGame, lastGameTime and sdkInitTime are written directly from
     * binder threads, with no posting to the main thread.
     */
    private MainApplication mainApplication;

    /**
     * Binder handed out to clients; each call is posted to the main thread
     * before reaching the event handler.
     */
    private IRemoteService.Stub binder = new IRemoteService.Stub() {

        // Normalizes the game id, then posts one task that first broadcasts the stored openId and
        // then calls onGameStart, so receivers hear the openId before the start is handled.
        @Override
        public void setConfig(String gameId, String playersInfo) {
            try {
                final String validGameId = BaseEventHandler.normalizeKey(gameId);
                TLog.i("AidlRemoteService",
                        "notifyGameStart"
                                + ", gameid:" + gameId
                                + ", validGameId:" + validGameId
                                + "\n\t, playersInfo:" + playersInfo
                                + ", " + ProcessUtil.getProcessThreadInfo()
                );

                if (null != eventHandler) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the outer field when the task runs, not at call time, so a
                            // startAlarm arriving before the task runs changes the id that is
                            // broadcast.
                            sendOpenIdBroadcast(openId);
                            eventHandler.onGameStart(validGameId, playersInfo);
                        }
                    });
                    if (GlobalConfig.isDebug) {
                        toastHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "playersInfo:" + playersInfo
                                        , Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    TLog.w("AidlRemoteService", "eventhandler:" + eventHandler);
                }
            } catch (Throwable t) {
                // Failures in the synchronous part are reported and swallowed, so the client call
                // returns normally; exceptions inside posted tasks happen later on the main
                // thread, outside this try.
                StatReporter.reportException("AidlRemoteService", t);
            }
            TLog.i("AidlRemoteService", "notifyGameStart call end");
        }

        @Override
        public void start() {
            try {
                // Recorded before the null check, so the init time is kept even when no event
                // handler exists.
                mainApplication.gGameContext.sdkInitTime = System.currentTimeMillis();
                TLog.i("AidlRemoteService",
                        "sdkInited "
                                + ", calling app:" + ProcessUtil.getCallingPackageName()
                                + ", " + ProcessUtil.getProcessThreadInfo()
                );

                if (null != eventHandler) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventHandler.onSdkInit();
                        }
                    });

                    if (GlobalConfig.isDebug) {
                        toastHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "sdkInited"
                                        , Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    TLog.w("AidlRemoteService", "enablePlugin:" + true + ", eventhandler:" + eventHandler);
                }
            } catch (Throwable t) {
                StatReporter.reportException("AidlRemoteService", t);
            }
            TLog.i("AidlRemoteService", "sdkInited call end");
        }

        // Posts requestCapturePermission to the event handler; unlike the other binder methods it
        // writes no closing log line.
        @Override
        public void stop() {
            try {
                TLog.i("AidlRemoteService",
                        "reqPermission "
                                + ", calling app:" + ProcessUtil.getCallingPackageName()
                                + ", " + ProcessUtil.getProcessThreadInfo()
                );

                if (null != eventHandler) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventHandler.requestCapturePermission();
                        }
                    });

                    if (GlobalConfig.isDebug) {
                        toastHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "reqPermission"
                                        , Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    TLog.w("AidlRemoteService", "enablePlugin:" + true + ", eventhandler:" + eventHandler);
                }
            } catch (Throwable t) {
                StatReporter.reportException("AidlRemoteService", t);
            }
        }

        @Override
        public void reportEvent(String gameId, final String openId, final String eventName) {
            // These context writes sit outside the try and before the game id check, so even an
            // ignored event marks the game as in progress.
            mainApplication.gGameContext.inGame = true;
            mainApplication.gGameContext.lastGameTime = System.currentTimeMillis();
            try {
                final String validGameId = BaseEventHandler.normalizeKey(gameId);
                TLog.i("AidlRemoteService", "notifyGameEvent:"
                        + eventName
                        + " , gameid:" + gameId
                        + ", validGameId:" + validGameId
                        + "\n\t, openId:" + openId
                        + ", " + ProcessUtil.getProcessThreadInfo());

                if (null != eventHandler) {
                    // Compares the raw gameId, not the normalized one; the early return also skips
                    // the closing log line after the try.
                    if ("0_0_0".equals(gameId)) {
                        TLog.i("AidlRemoteService", "play with machine, ignore capture request");
                        return;
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // openId and eventName are final parameters captured by the task; the
                            // parameter shadows the openId field, which this method never updates.
                            eventHandler.onGameEvent(validGameId, openId, eventName);
                        }
                    });
                    if (com.tencent.gamehelper.global.GlobalConfig.isDebug) {
                        toastHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "gameEvent:" + eventName + "_"
                                                + System.currentTimeMillis()
                                        , Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    TLog.w("AidlRemoteService", "eventhandler:" + eventHandler);
                }
            } catch (Throwable t) {
                StatReporter.reportException("AidlRemoteService", t);
            }
            TLog.i("AidlRemoteService", "notifyGameEvent call end");
        }

        // Applies the client's inGame flag to the shared context; lastGameTime is refreshed only
        // when the flag is true. Example: true at time 1000 stores 1000, and a later false leaves
        // 1000 in place.
        @Override
        public void stopAlarm(String gameId, final String openId, final boolean inGame) {
            try {
                mainApplication.gGameContext.inGame = inGame;
                mainApplication.gGameContext.lastGameTime = inGame ? System.currentTimeMillis() : mainApplication.gGameContext.lastGameTime;
                final String validGameId = BaseEventHandler.normalizeKey(gameId);
                TLog.i("AidlRemoteService",
                        "broadcastHeartBeat"
                                + ", gameid:" + gameId
                                + ", validGameId:" + validGameId
                                + "\n\t, openId:" + openId
                                + ", inGame:" + inGame
                                + ", " + ProcessUtil.getProcessThreadInfo()
                );

                if (null != eventHandler) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The handler receives only the normalized id and the flag; the openId
                            // parameter is logged but not forwarded.
                            eventHandler.onGameHeartbeat(validGameId, inGame);
                        }
                    });
                    if (GlobalConfig.isDebug) {
                        toastHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "broadcastHeartbeat"
                                        , Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    TLog.w("AidlRemoteService", "enablePlugin:" + true + ", eventhandler:" + eventHandler);
                }
            } catch (Throwable t) {
                StatReporter.reportException("AidlRemoteService", t);
            }
            TLog.i("AidlRemoteService", "broadcastHeartbeat call end");
        }

        // Same context update as stopAlarm, but it also stores openId for later setConfig
        // broadcasts and forwards the state through onGameState.
        @Override
        public void startAlarm(String gameId, final String openId, final boolean inGame) {
            try {
                // Qualified with the outer class because the parameter of the same name shadows
                // the field.
                AIDLRemoteService.this.openId = openId;
                mainApplication.gGameContext.inGame = inGame;
                mainApplication.gGameContext.lastGameTime = inGame ? System.currentTimeMillis() : mainApplication.gGameContext.lastGameTime;
                final String validGameId = BaseEventHandler.normalizeKey(gameId);
                TLog.i("AidlRemoteService",
                        "notifyGameState"
                                + " , gameid:" + gameId
                                + ", validGameId:" + validGameId
                                + "\n\t, openId:" + openId
                                + ", inGame:" + inGame
                                + ", " + ProcessUtil.getProcessThreadInfo()
                );

                if (null != eventHandler) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventHandler.onGameState(validGameId, inGame);
                        }
                    });
                    if (GlobalConfig.isDebug) {
                        toastHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "inGame:" + inGame
                                        , Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
                    }
                } else {
                    TLog.w("AidlRemoteService", "enablePlugin:" + true + ", eventhandler:" + eventHandler);
                }
            } catch (Throwable t) {
                StatReporter.reportException("AidlRemoteService", t);
            }
            TLog.i("AidlRemoteService", "notifyGameState call end");
        }
    };

    /**
     * Sends the notify action with the openId extra; setPackage limits delivery to receivers in
     * this app's own package. The extra is null if startAlarm has not run yet.
     */
    private void sendOpenIdBroadcast(String openId) {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.tencent.gamehelper.notify");
        intent.putExtra("open_id", openId);

        TLog.i("AidlRemoteService", "notifyGameOpenId openid:" + openId);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fetched before any binder call can arrive, since the binder reaches clients only through
        // onBind after onCreate.
        mainApplication = MainApplication.getMainApplication();

        toastHandler = new Handler();
        mainHandler = new Handler(Looper.getMainLooper());

        TLog.i("AidlRemoteService", "onCreate"
                + ", calling app:" + ProcessUtil.getCallingPackageName()
                + ", " + ProcessUtil.getProcessThreadInfo()
                + ", enablePlugin:" + true
                + ", " + Build.MANUFACTURER
                + ", model:" + Build.MODEL
                + ", " + Build.VERSION.SDK_INT
        );

        // Published before the event handler is chosen, so code reading runningService during that
        // choice already sees this instance.
        runningService = this;
        long startTime = System.currentTimeMillis();
        // Pick the event handler matching the platform level
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // Levels are checked from highest down. Example: level 19 fails the LOLLIPOP test,
            // passes the JELLY_BEAN_MR2 test, and gets the V18 handler; levels below 18 get the
            // base handler.
            eventHandler = GameEventHandlerV21.getInstance();
        } else if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
            eventHandler = GameEventHandlerV18.getInstance();
        } else {
            eventHandler = GameEventHandler.getInstance();
        }

        // Logs only the time taken to pick the handler, measured from startTime.
        TLog.i("AidlRemoteService", "oncreate takes:" + (System.currentTimeMillis() - startTime)
                + ", gEventHandler:" + eventHandler
                + ", init times:"
        );
    }

    /**
     * Every bind receives the same binder object, so all clients share this instance's handler,
     * handlers and stored openId.
     */
    @Override
    public IBinder onBind(Intent intent) {
        TLog.i("AidlRemoteService", "onBind"
                + ", calling app:" + ProcessUtil.getCallingPackageName()
                + ", " + ProcessUtil.getProcessThreadInfo()
        );

        return binder;
    }


    @Override
    public void onDestroy() {
        // Runs on the main thread, so onGameDestroy is called directly rather than posted. Tasks
        // already posted to mainHandler are not removed and may still run after this.
        super.onDestroy();
        if (null != eventHandler) {
            eventHandler.onGameDestroy();
        }
        // The identity check keeps a newer instance's reference from being cleared by an older
        // instance being destroyed later.
        if (runningService == this) {
            runningService = null;
        }

        TLog.i("AidlRemoteService", "AidlRemoteService onDestroy");
    }

}
