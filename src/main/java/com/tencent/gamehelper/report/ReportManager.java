package com.tencent.gamehelper.report;

import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * Statistics events of the app's own screens.
 */
public class ReportManager {

    /**
     * A click on an official account message (module 510): event id, account, position, game and
     * what was clicked.
     */
    public static void reportOfficialMessage510(String eventId, int accountId, int position, int gameId, String desc) {
        Properties props = GameStatReporter.createBaseProperties("510");
        props.put("accountId", accountId);
        props.put("position", position);
        props.put("gameId", gameId);
        props.put("desc", desc == null ? "" : desc);
        StatService.trackCustomKVEvent(PushManager.getInstance().getContext(), eventId, props);
    }
}
