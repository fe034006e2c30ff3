/*
 * Process-wide singleton that keeps the SMS listener and the phone-call listener registered at
 * most once each, with one boolean flag guarding each. A register call made while its flag is set
 * is ignored, even with a different listener. An unregister call while the flag is clear does
 * nothing, so callers may repeat either call freely.
 */
package com.tencent.game.pluginmanager;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.receiver.PhoneListener;
import com.tencent.game.pluginmanager.receiver.SMSReceiver;
import com.tencent.gamehelper.global.PushManager;

public class ReceiverManager{

	private boolean smsRegistered;
	private Context context;
	/**
	 * A single PhoneListener is reused, so register and unregister act on the same object.
	 */
	private PhoneListener phoneListener;
	private boolean phoneRegistered;
	
	private static ReceiverManager instance;
	
	private ReceiverManager(Context context) {
		super();
		this.context = context;
		this.phoneListener = new PhoneListener();
	}
	
	/**
	 * The first call captures PushManager's context, which must already be set; every later call
	 * reuses that instance.
	 */
	public static final synchronized ReceiverManager getInstance(){
		if(instance == null){
			instance = new ReceiverManager(PushManager.getInstance().getContext());
		}
		return instance;
	}

	/**
	 * 注册短信监听广播
	 * @param listener
	 */
	public void registerSmsReceiver(ShieldManager.IncomingCallListener listener) {
		TLog.i("ReceiverManager", "registSMSReceiver isSMSRegisted:" + smsRegistered);
		if (!smsRegistered) {
			SMSReceiver.registerSmsListener(context, listener);
			smsRegistered = true;
		}
	}

	/**
	 * 反注册短信监听广播
	 */
	public void unregisterSmsReceiver() {
		TLog.i("ReceiverManager", " unregistSMSReceiver isSMSRegisted:" + smsRegistered);
		if (smsRegistered) {
			SMSReceiver.unregisterSmsListener(context);
			smsRegistered = false;
		}
	}

	/**
	 * 注册电话监听
	 * @param listener
	 */
	public void registerPhoneReceiver(ShieldManager.IncomingCallListener listener) {
		TLog.i("ReceiverManager", "registPhoneReceiver isPhoneRegisted:" + phoneRegistered);
		if (!phoneRegistered) {
			phoneListener.registerPhoneListener(context, listener);
			phoneRegistered = true;
		}
	}

	/**
	 * 反注册电话监听
	 */
	public void unregisterPhoneReceiver() {
		TLog.i("ReceiverManager", "unregistPhoneReceiver isPhoneRegisted:" + phoneRegistered);
		if (phoneRegistered) {
			phoneListener.unregisterPhoneListener(context);
			phoneRegistered = false;
		}
	}
	
}
