package com.tencent.gamehelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.common.log.TLog;

/**
 * Background service of the in-game helpers (battle info and call blocking float windows). It
 * keeps which game is watched and for which roles and players, as the starting screens hand them
 * over; "rePullInfo" asks for the player info again.
 */
public class HelperService extends Service {
    private static final String TAG = "HelperService";

    private String gamePackageName;
    private long[] rolesId;
    private String uin;
    private String openId;
    private int gameId;
    private int pullCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("gamePackageName")) {
                gamePackageName = intent.getStringExtra("gamePackageName");
            }
            if (intent.hasExtra("rolesId")) {
                rolesId = intent.getLongArrayExtra("rolesId");
            }
            if (intent.hasExtra("uin")) {
                uin = intent.getStringExtra("uin");
            }
            if (intent.hasExtra("openId")) {
                openId = intent.getStringExtra("openId");
                gameId = intent.getIntExtra("gameId", 0);
            }
            if (intent.getBooleanExtra("rePullInfo", false)) {
                pullCount++;
            }
            TLog.i(TAG, "watch game:" + gamePackageName + ", roles:" + (rolesId == null ? 0 : rolesId.length)
                    + ", uin:" + uin + ", openId:" + openId + ", gameId:" + gameId + ", pulls:" + pullCount);
        }
        return START_NOT_STICKY;
    }
}
