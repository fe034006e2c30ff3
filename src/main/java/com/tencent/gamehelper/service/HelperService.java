package com.tencent.gamehelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SmobaBattleInfoScene;
import com.tencent.gamehelper.ui.window.BattleInfoFloatView;
import com.tencent.gamehelper.ui.window.BattleSkillFloatView;
import com.tencent.gamehelper.ui.window.FloatWindow;
import com.tencent.honor_img.AuxiliaryStatus;

import org.json.JSONObject;

/**
 * Background service of the in-game helpers (battle info and skill guide float windows). It
 * keeps which game is watched and for which roles and players, as the starting screens hand them
 * over. The game's open id (a match has opened) and "rePullInfo" (a tap on the skill window) ask
 * the server for the match's players; the answer shows in the battle info window while
 * "game_player_info" is on and in the skill window's guide while "against_skill" is on. The skill
 * window (its icon alone while no guide came) stays as the handle that brings the battle info
 * back and pulls again. Stopping the service closes both.
 */
public class HelperService extends Service {
    private static final String TAG = "HelperService";

    private String gamePackageName;
    private long[] rolesId;
    private String uin;
    private String openId;
    private int gameId;
    private int pullCount;
    private Handler handler = new Handler(Looper.getMainLooper());
    private FloatWindow infoWindow;
    private BattleInfoFloatView infoView;
    private FloatWindow skillWindow;
    private BattleSkillFloatView skillView;
    private boolean destroyed;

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
                pullCount = 0;
                pullInfo(false);
            }
            if (intent.getBooleanExtra("rePullInfo", false)) {
                pullCount++;
                pullInfo(true);
            }
            TLog.i(TAG, "watch game:" + gamePackageName + ", roles:" + (rolesId == null ? 0 : rolesId.length)
                    + ", uin:" + uin + ", openId:" + openId + ", gameId:" + gameId + ", pulls:" + pullCount);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (skillView != null) {
            skillView.dismissPopup();
            skillWindow.dismiss(false);
        }
        if (infoWindow != null) {
            infoWindow.dismiss(false);
        }
    }

    /** Asks for the players of the open match; nothing until the game has named its player. */
    private void pullInfo(boolean manual) {
        if (openId == null) {
            return;
        }
        SmobaBattleInfoScene scene = new SmobaBattleInfoScene(this, gameId, null, openId, pullCount, manual);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object userData) {
                final JSONObject data = response == null ? null : response.optJSONObject("data");
                if (errType == 0 && errCode == 0 && data != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                showInfo(data);
                            }
                        }
                    });
                } else {
                    TLog.e(TAG, "battle info of " + openId + " failed: " + errMsg);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    private void showInfo(JSONObject data) {
        boolean playerInfo = AuxiliaryStatus.isFeatureEnabled(this, "game_player_info", false);
        boolean skill = AuxiliaryStatus.isFeatureEnabled(this, "against_skill", false);
        if (playerInfo) {
            if (infoView == null) {
                infoView = new BattleInfoFloatView(this);
                infoWindow = new FloatWindow(this);
                infoWindow.attachView(infoView);
            }
            infoView.setBattleRoleIds(rolesId);
            infoWindow.show((int) getResources().getDimension(R.dimen.float_window_width),
                    (int) getResources().getDimension(R.dimen.float_window_height), 0, 0);
            infoView.updateWindowLayout();
            infoView.showBattleInfo(data);
        }
        if (playerInfo || skill) {
            if (skillView == null) {
                skillView = new BattleSkillFloatView(this);
                skillWindow = new FloatWindow(this);
                skillWindow.attachView(skillView);
            }
            skillView.setAnchorView(playerInfo ? infoView.getView() : null);
            JSONObject guide = skill ? data.optJSONObject("purposeData") : null;
            if (guide != null && guide.length() > 0) {
                skillView.show(guide);
            } else {
                // the icon alone, whose tap may pull at once, as no guide came yet
                skillView.updatePosition();
            }
        }
    }
}
