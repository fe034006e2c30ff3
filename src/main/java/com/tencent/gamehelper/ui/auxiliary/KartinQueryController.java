/*
 * Runs repeated Kartin queries through GSDKManager for one role, hands each result to the caller's
 * observer and, when intervalMs is positive, schedules the next query on PushManager's handler.
 * Control cycles from query() to kartinObserver, which clears the pending flag and posts
 * timeoutRunnable, which calls query() again. The queryPending, paused and stopped flags are
 * shared by these callbacks: they keep at most one query in flight, hold queries back while
 * paused, and end the cycle after stop(). Because stopped is never reset, a stopped controller
 * cannot be started again.
 */
package com.tencent.gamehelper.ui.auxiliary;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gsdk.GHObserver;
import com.tencent.gsdk.GSDKManager;
import com.tencent.gsdk.KartinRet;

public class KartinQueryController {

    private long intervalMs;
    private GHObserver callback;
    private Role role;
    private boolean queryPending = false;
    private boolean stopped = false;
    private boolean paused = false;

    public KartinQueryController(long intervalMs, GHObserver callback, Role role) {
        this.intervalMs = intervalMs;
        this.callback = callback;
        this.role = role;
    }

    public void start() {
        query();
    }

    /**
     * Repeated calls with the same value do nothing; resuming triggers an immediate query, which
     * still returns early if one is pending or the controller is stopped.
     */
    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!this.paused) {
            query();
        }
    }

    private void query() {
        if (queryPending || stopped) {
            return;
        }
        // While paused no query is sent; with a positive interval the timer is re-armed so the
        // check repeats, e.g. every 5000 ms for an intervalMs of 5000, until the controller is
        // resumed or stopped.
        if (paused) {
            if (intervalMs > 0) {
                PushManager.getInstance().getHandler()
                        .removeCallbacks(timeoutRunnable);
                PushManager.getInstance().getHandler()
                        .postDelayed(timeoutRunnable, intervalMs);
            }
            return;
        }
        try {
            // Set before the GSDK calls so overlapping triggers return early; the catch clears it
            // if any call throws so a later trigger can try again.
            queryPending = true;
            if (role != null) {
                // Any scheduled retry is cancelled here because the observer posts a fresh one
                // when the result arrives.
                PushManager.getInstance().getHandler()
                        .removeCallbacks(timeoutRunnable);
                // account type 1 is passed to GSDK as user type 2, all others as 1
                GSDKManager.SetUserName(role.f_accountType == 1 ? 2 : 1,
                        role.f_openId);
                GSDKManager.AddObserver(kartinObserver);
                // The current time in milliseconds, as a string, is the argument passed with each
                // query.
                GSDKManager.QueryKartin("" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            queryPending = false;
        }
    }

    public void stop() {
        stopped = true;
        PushManager.getInstance().getHandler().removeCallbacks(timeoutRunnable);
        try {
            GSDKManager.RemoveObserver(kartinObserver);
        } catch (Exception e) {
        }
    }

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Both calls remove this same runnable from the handler queue before query() may post
            // it again.
            PushManager.getInstance().getHandler().removeCallbacks(this);
            PushManager.getInstance().getHandler().removeCallbacks(timeoutRunnable);
            if (!stopped) {
                query();
            }
        }
    };

    private final GHObserver kartinObserver = new GHObserver() {
        @Override
        public void OnQueryKartinNotify(KartinRet retData) {
            // Clearing the pending flag first lets the query scheduled below go through.
            queryPending = false;
            if (callback != null) {
                callback.OnQueryKartinNotify(retData);
            }

            // Only a positive interval makes polling repeat; with 0 the controller queries once
            // per start or resume.
            if (intervalMs > 0 && !stopped) {
                PushManager.getInstance().getHandler()
                        .removeCallbacks(timeoutRunnable);
                PushManager.getInstance().getHandler()
                        .postDelayed(timeoutRunnable, intervalMs);
            }
        }
    };
}
