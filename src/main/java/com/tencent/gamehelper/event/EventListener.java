/*
 * Callback contract invoked on the game looper thread for each posted event.
 */
package com.tencent.gamehelper.event;

public interface EventListener {
	void eventProc(EventId eventId, Object param);
}
