/*
 * Base dialog that keeps listeners in registration order and passes the same parameter array to
 * each one. Null listeners are dropped, and a listener registered twice is called twice.
 */
package com.raltara.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class WifiDialog extends Dialog {

	private List<IDialog> listeners = new ArrayList<IDialog>();

	public WifiDialog(Context context, int theme) {
		super(context, theme);
	}

	public void registerListener(IDialog listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	protected void notifyPositive(Object[] object) {
		for (IDialog listener : listeners) {
			listener.onPositive(object);
		}
	}

	protected void notifyNegative(Object[] object) {
		for (IDialog listener : listeners) {
			listener.onNagtive(object);
		}
	}
}
