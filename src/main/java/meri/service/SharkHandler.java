/*
 * Tracks one send request: a cancel flag, and a state held atomically as pending, sending or
 * finished. Callers read these to decide whether to continue.
 */
package meri.service;

import java.util.concurrent.atomic.AtomicInteger;

public class SharkHandler {
	
	public static final int STATE_PANDING = 0;
	public static final int STATE_SENDING = 1;
	public static final int STATE_FINISH = 2;
	
	boolean isCancel = false;
	/**
	 * Starts at 0, which equals STATE_PANDING.
	 */
	AtomicInteger mState = new AtomicInteger();
	
	public boolean cancel(){
		isCancel = true;
		return false;
	}
	
	public boolean isCancel(){
		return isCancel;
	}
	
	public int getState(){
		return mState.get();
	}

	public void setState(int value){
		mState.set(value);
	}

}
