/*
 * Builds a small JSON honor report for a game event and hands it to a submit step. The event is
 * mapped to a key: Legendary and Odyssey both map to "legendary", and the multi-kill events get
 * their own keys. The JSON also carries a snapshot flag and the current user id. In debug builds
 * the submit step logs whether the single-thread executor is shut down or terminated.
 */
package com.tencent.game.pluginmanager.honor;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.UserIdHolder;
import com.tencent.game.pluginmanager.event.GameEvent;
import com.tencent.gamehelper.global.GlobalConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AuxiliaryReport {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private static AuxiliaryReport instance;

    private AuxiliaryReport() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still end up sharing one instance.
     */
    public static final synchronized AuxiliaryReport getInstance() {
        if (instance == null) {
            instance = new AuxiliaryReport();
        }
        return instance;
    }

    public void report(GameEvent event) {
        String json = buildReportJson(event);
        logSubmit(json);
    }

    private String buildReportJson(GameEvent event) {
        String honorType = "";
        // Events not listed here keep the initial key value.
        switch (event) {
            case Legendary:
            case Odyssey:
                honorType = "legendary";
                break;
            case PentaKill:
                honorType = "penta_kill";
                break;
            case QuataryKill:
                honorType = "quadro_kill";
                break;
            case TripleKill:
                honorType = "triple_kill";
                break;
        }
        JSONObject data = new JSONObject();

        try {
            // For example, PentaKill gives the fields penta_kill = "1", honor_snapshot = "1" and
            // uid = the current user id.
            data.put(honorType, "1");
            data.put("honor_snapshot", String.valueOf(1));
            data.put("uid", UserIdHolder.getInstance().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    private void logSubmit(String json) {
        // The logged flag is true once the executor is either shut down or terminated.
        if (GlobalConfig.isDebug) {
            TLog.d("AuxiliaryReport", "add to executor :" + (executor.isShutdown() || executor.isTerminated()));
        }
    }
}
