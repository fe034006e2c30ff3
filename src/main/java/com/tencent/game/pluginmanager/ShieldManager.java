/*
 * Manages the SMS and call listeners used while a game runs, and turns reported calls into
 * notifications. Settings from MultiProcessPref decide which listeners registerReceiver asks
 * ReceiverManager to add. Every event from them reaches phoneCallback, which records the number
 * and notifies at once. setGameState schedules a summary notification 2 s later that fires only if
 * the game has ended. startPolling and onPollEventSend use AlarmMgr and originalGameId to drop the
 * listeners when the game id changes. All handler work runs on the main looper.
 */
package com.tencent.game.pluginmanager;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.AlarmMgr.AlarmReson;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;

import java.util.ArrayList;
import java.util.Properties;

public class ShieldManager {
	public interface IncomingCallListener {
		/**
		 * thread carries an event code, and phoneCallback acts only on the value 1.
		 */
		public  void onEvent(int thread, String number);
	}

	private static ShieldManager instance;
	private boolean shieldMsg;
	private boolean shieldPhone;
	private boolean inGame;
	private long lastUpdateTime;
	/**
	 * Written by onPollEventSend and read by startPolling to skip queuing a handler poll within
	 * AlarmMgr.POLL_INTERVAL.
	 */
	private long lastPollTime;
	private String originalGameId = ""; //游戏开启时记录的初始GameId，轮询时用于判断进程是否重启过

	private ReceiverManager receiverManager;

	/**
	 * Holds the numbers of callers not yet summarised. phoneCallback fills it, and the delayed
	 * notify message clears it.
	 */
	private ArrayList<String> pendingCallers;
	private final Handler handler;
	
	
	private IncomingCallListener phoneCallback = new IncomingCallListener() {
		
		@Override
		public void onEvent(int thread, String number) {
			switch (thread) {
			case 1:{
				// Keeps the number for the later summary and shows a notification right away,
				// passing false for inGame.
				pendingCallers.add(number);
				showShieldNotification(false);
			}break;
			default:{
				//do nothing
			}break;
			}
		}
		
	}; 

	private PendingIntent createCallPendingIntent() {
		Intent intent = new Intent();
		String action = android.content.Intent.ACTION_VIEW;  
		intent.setAction(action);
		intent.setType(CallLog.Calls.CONTENT_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 10000 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call
		// updates it instead of creating another.
		return PendingIntent.getActivity(PushManager.getInstance().getContext(), 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void setGameState(boolean inGame) {
		TLog.i("ShieldManager", "setGameState:" + inGame);
		this.inGame = inGame;
		// Only the latest state change schedules a notify, because any pending message 1 is
		// dropped first. When it fires, the handler reads the inGame field rather than
		// message.obj, so the state current at that moment decides.
		handler.removeMessages(1);
		Message message = handler.obtainMessage(1);
		message.obj = inGame;
		handler.sendMessageDelayed(message, 2000L);
	}
	
	
	private void showShieldNotification(boolean inGame){
		int count = pendingCallers.size();
		Spanned notifyText = null;
		// With 3 pending callers, the text names the first number and the count 3; with one
		// caller, only that number appears. The list must not be empty, since get(0) is always
		// read.
		if(count > 1){
			notifyText = Html.fromHtml(String.format("游戏中<font color='red'>%s</font>等%d个联系人来电, 点击查看", pendingCallers.get(0), pendingCallers.size()));
		}else{
			notifyText = Html.fromHtml(String.format("游戏中联系人<font color='red'>%s</font>来电, 点击查看", pendingCallers.get(0)));
		}
		PendingIntent pIntent = createCallPendingIntent();
		NotificationUtil.showNotification(PushManager.getInstance().getContext(), 10000,
				"游戏中屏蔽电话", notifyText, null, null,pIntent,false, inGame);
		StatReporter.reportEvent("PHONE_SHIELD_NOTIFY", new Properties());
	}
	
	private void refreshShieldSettings() {
		shieldMsg = MultiProcessPref.getBoolean("shield_sms");
		shieldPhone = MultiProcessPref.getBoolean("shield_phone");
		TLog.i("ShieldManager", "refresh, shieldMsg:" + shieldMsg + ", shieldPhone:" + shieldPhone);
	}
	
	
	private ShieldManager(){
		pendingCallers = new ArrayList<String>();
		// ReceiverManager is fetched here, so PushManager's context must be set before the first
		// getInstance.
		receiverManager = ReceiverManager.getInstance();
		refreshShieldSettings();
		
		handler = new Handler(MainThreadHandler.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					TLog.i("ShieldManager", "receive SEND_NOTIFY msg");
					// Example: a call during the game adds its number; setGameState(false) then
					// fires this 2000 ms later. It shows one summary with true passed, since
					// inGame is false here, and clears the list.
					if (inGame || pendingCallers.isEmpty()) {
						return;
					}
					showShieldNotification(!inGame);
					pendingCallers.clear();
				}
				}
			}

		};
	}
	
	public static final synchronized ShieldManager getInstance(){
		if(instance == null){
			instance = new ShieldManager();
		}
		return instance;
	}

	public synchronized void setOriginalGameId(String gameId) {
		this.originalGameId = gameId;
		this.lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * 按设置注册短信、电话监听，并开始轮询
	 *
	 * @param reson
	 * @param gameId
	 */
	public void registerReceiver(AlarmReson reson, String gameId) {
        TLog.i("ShieldManager", "registReceiver:" + reson +
				", gameId:" + gameId + ", shieldMsg:" + shieldMsg +
				", shieldPhone:" + shieldPhone +
				", " + ProcessUtil.getProcessThreadInfo());
		// Each listener is registered only when its setting is on, and ReceiverManager ignores
		// repeat registrations.
		if (shieldMsg) {
			receiverManager.registerSmsReceiver(phoneCallback);
		}
		if (shieldPhone) {
			receiverManager.registerPhoneReceiver(phoneCallback);
		}

		getInstance().startPolling(reson, gameId);
    }

	public void unregisterReceiver(AlarmReson reason, String gameId) {
		TLog.i("ShieldManager", "unregistReceiver reason:" + reason
				+ ", gameId:" + gameId);
		// Both listeners are unregistered regardless of the settings, so a listener whose setting
		// was turned off is still removed.
		receiverManager.unregisterSmsReceiver();
		receiverManager.unregisterPhoneReceiver();

		getInstance().cancelPolling(reason, gameId);
	}

	public synchronized void startPolling(AlarmReson reason, String gameId) {
		TLog.i("ShieldManager", "meableshieldMsg:" + shieldMsg +
				", menableShieldPhone:" + shieldPhone);
		if (shieldMsg || shieldPhone) {
			// The alarm is restarted on every call, even when the handler poll below is skipped.
			AlarmMgr.getInstance().startAlarm(reason, gameId, "alarm");
			long interval = System.currentTimeMillis() - lastPollTime;
			// If onPollEventSend ran less than POLL_INTERVAL ago, no extra handler poll is queued.
			if (interval < AlarmMgr.POLL_INTERVAL) {
				TLog.i("ShieldManager", "last send polling til now is " + interval +
						", it is too short, return");
				return;
			}
			// The broadcast is tagged "handler" while the alarm path uses "alarm", so both deliver
			// poll events for the same gameId.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PushManager.getInstance().getContext()
							.sendBroadcast(AlarmMgr.buildIntent(gameId, "handler"));
				}
			}, AlarmMgr.POLL_INTERVAL);
		}
	}

	public synchronized void cancelPolling(AlarmReson reason, String gameId){
		// Clearing every callback and message also drops a pending setGameState notify, not just
		// queued polls.
		AlarmMgr.getInstance().stopAlarm(reason, gameId);
		//取消handler中所有待执行的轮询和消息
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 在游戏外变更屏蔽设置
	 */
	public synchronized void onShieldSwitchChanged() {
		refreshShieldSettings();
		TLog.i("ShieldManager", "onShieldSwitchChanged, mInGame:" + inGame + ", cap_pic:" +
				MultiProcessPref.getBoolean("cap_game_event"));
		// Unregistering first resets ReceiverManager's flags, so the register that follows applies
		// the refreshed settings. Outside a game, only the settings are reloaded.
		if (inGame) {
			unregisterReceiver(AlarmReson.SWITCH_CHANGE, originalGameId);
			registerReceiver(AlarmReson.SWITCH_CHANGE, originalGameId);
		}
	}

	public void onPollEventSend(String gameId) {
		TLog.i("ShieldManager", "onPollEventSend, mGameOriginalGameId:" + originalGameId +
                ", gameId:" + gameId +
				", lastUpdateTime:" + lastUpdateTime +
                ", polling app:" + ProcessUtil.getCallingPackageName());
		lastPollTime = System.currentTimeMillis();
		// An empty originalGameId disables this check. A different gameId tears down the listeners
		// and polling under POLL_GAME_OVER; the other branches only log.
		if (!TextUtils.isEmpty(originalGameId) && !originalGameId.equals(gameId)) {
			unregisterReceiver(AlarmReson.POLL_GAME_OVER, gameId);
			TLog.i("ShieldManager", "gameId not equal, process maybe crashed and restart");
		} else if (GlobalConfig.isDebug) {
			TLog.i("ShieldManager", "debug mode, disable timeout detect, return");
		} else {
			TLog.i("ShieldManager", "poll game state is disabled");
		}
	}
	
	/**
	 * 注册电话监听
	 */
	public void registerPhoneListener(){
		receiverManager.registerPhoneReceiver(phoneCallback);
	}

	/**
	 * 反注册电话监听
	 */
	public void unregisterPhoneListener() {
		receiverManager.unregisterPhoneReceiver();
	}
}
