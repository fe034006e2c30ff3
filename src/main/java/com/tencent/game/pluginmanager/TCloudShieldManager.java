/*
 * Follows battle status notifications and keeps ShieldManager's phone listener on while a battle
 * runs. Status 1 enables the listener and schedules a state query 30 s later; any other status
 * disables it and cancels the query. Each query result either schedules the next query or
 * unregisters the listener on the main thread. It unregisters when the battle has ended, the state
 * is missing, or the request failed. lastNotifyTime throttles queries to none within 30 s of the
 * latest notification.
 */
package com.tencent.game.pluginmanager;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.netscene.BattleStateScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;

import org.json.JSONObject;

public class TCloudShieldManager {
	private static TCloudShieldManager instance;
    //最后一次收到notify消息的时间
    private long lastNotifyTime;
	private Handler handler;
	private Runnable pendingQueryTask;
	private String battleId;

	private TCloudShieldManager() {
		// A Handler built without a Looper binds to the thread that first calls getInstance, which
		// must have one. Scheduled queries run on that thread.
		handler = new Handler();
	}

	public static final synchronized TCloudShieldManager getInstance(){
		if(instance == null){
			instance = new TCloudShieldManager();
		}
		return instance;
	}

	public void onBattleStatus(String battleId, int status) {
		this.battleId = battleId;
		// Every notification, whatever its status, restarts the 30 s window that queryBattleState
		// checks.
		lastNotifyTime = System.currentTimeMillis();
    	if (status == 1) {
			enableShield();
			scheduleBattleQuery(this.battleId);
		} else {
			disableShield();
			cancelBattleQuery();
		}
    }

    public void enableShield() {
		if (isShieldSupported()) {
			ShieldManager.getInstance().registerPhoneListener();
		}
	}

	public void disableShield() {
		if (isShieldSupported()) {
			ShieldManager.getInstance().unregisterPhoneListener();
		}
	}

	//仅在codol平台上开启此功能
	private boolean isShieldSupported() {
		if ("com.tencent.gamehelper.smoba".equals("com.tencent.gamehelper.codol")) {
			return true;
		} else {
			return false;
		}
	}

	private void scheduleBattleQuery(final String battleId) {
		int delay = 30 * 1000;
		TLog.i("TCloudShieldManager", "schedule query battle state, battleid::" +
				battleId + ", delay:" + delay);
		// Only the latest task is kept in pendingQueryTask, so cancelBattleQuery can remove only
		// that one.
		handler.postDelayed(pendingQueryTask = new Runnable() {
			@Override
			public void run() {
				queryBattleState(battleId);
			}

		}, delay);
	}

	private void cancelBattleQuery() {
		if (pendingQueryTask != null) {
			handler.removeCallbacks(pendingQueryTask);
		}
	}

	public void queryBattleState(final String battleId) {
		if (TextUtils.isEmpty(battleId)) {
			TLog.i("TCloudShieldManager", "battleId is empty");
			return;
		}

		final long interval = System.currentTimeMillis() - lastNotifyTime;
		// Example: a notification at t=0 schedules a query for t=30 s. A second notification at
		// t=20 s makes that query see 10 s and return, while the second notification's own query
		// runs at t=50 s.
		if (interval < 30 * 1000L) {
			TLog.i("TCloudShieldManager", "last notify until now is " + interval +
					", too frequency, return");
			return;
		}

		BattleStateScene scene = new BattleStateScene(battleId);
		scene.setCallback(new OnNetEndListener() {
			@Override
			public void onNetEnd(int flag, int errCode, String msg, JSONObject data, Object extra) {
				if (flag == 0 && errCode == 0 && data != null) {
					int state = 0;
					JSONObject stateObj = data.optJSONObject("data");
					if (stateObj != null) {
						state = stateObj.optInt("battleState");
						// Any state other than 2, including the 0 that a missing field gives,
						// schedules another query 30 s later.
						if (state != 2) {
							//2表示已经结束
							TLog.i("TCloudShieldManager", "battle is on going, battleState:" + state);
							scheduleBattleQuery(battleId);
							return;
						}
					}
					TLog.w("TCloudShieldManager", "stateObj is null or battle state is end:" + state);
					// MainThreadHandler runs the unregister on the main thread, whichever thread
					// delivers this callback.
					MainThreadHandler.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ShieldManager.getInstance().unregisterPhoneListener();
						}
					});
				} else {
					TLog.i("TCloudShieldManager", "result:" + flag + ", retCode:" + errCode + ", msg:" + msg);
					MainThreadHandler.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ShieldManager.getInstance().unregisterPhoneListener();
						}
					});
				}
			}

		});
		SceneCenter.getInstance().send(scene);
	}
}
