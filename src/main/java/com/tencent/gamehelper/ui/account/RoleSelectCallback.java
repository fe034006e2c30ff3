/*
 * Contract for an item whose checked state can be read and set and whose visibility can be
 * switched.
 */
package com.tencent.gamehelper.ui.account;

public interface RoleSelectCallback {
    boolean isChecked();
	void setChecked(boolean isChecked);
	void setVisible(boolean isVisible);
}
