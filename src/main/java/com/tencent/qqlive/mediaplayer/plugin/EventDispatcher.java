/*
 * Keeps an ordered list of PluginListener objects, adding each at most once, and passes every
 * dispatched event to each non-null listener in insertion order. After release the list is null,
 * so dispatch and removal do nothing until the next addListener creates a new list.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import java.util.ArrayList;

public class EventDispatcher {
	private ArrayList<PluginListener> listeners = new ArrayList<PluginListener>();

	public void addListener(PluginListener listener) {
		if (listeners == null)
			listeners = new ArrayList<PluginListener>();

		if (!listeners.contains(listener))
			listeners.add(listener);

	}

	public void removeListener(PluginListener listener) {
		if (listeners != null)
			listeners.remove(listener);

	}

	public void dispatchEvent(int event, int arg1, int arg2, String tag,
			Object extra) {
		if (listeners == null)
			return;

		for (PluginListener listener : listeners) {
			if (listener != null)
				listener.onEvent(event, arg1, arg2, tag, extra);
		}
	}

	public void release() {
		if (listeners != null)
			listeners.clear();
		listeners = null;
	}

}
