// Stand-in for the game plug-in framework's process dispatcher (com.tencent.process), which tells
// the app's other processes about game events. Here it only keeps when the last game started and
// how many starts were announced, in this process.
package com.tencent.process;

import android.util.Log;

public class ProcessDispatcher {
    private static final ProcessDispatcher INSTANCE = new ProcessDispatcher();

    private volatile long lastGameStart;
    private volatile int gameStarts;

    public static ProcessDispatcher getInstance() {
        return INSTANCE;
    }

    public void notifyGameStart() {
        lastGameStart = System.currentTimeMillis();
        gameStarts++;
        Log.i("ProcessDispatcher", "game start #" + gameStarts + " at " + lastGameStart);
    }
}
