/*
 * Callback pair that a WifiDialog calls on a positive or negative answer.
 */
package com.raltara.ui.view.dialog;

public interface IDialog {
	void onPositive(Object[] params);

	void onNagtive(Object[] params);
}
