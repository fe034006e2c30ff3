/*
 * Notified when a list's pull-to-refresh starts and when its reload finishes.
 */
package com.tencent.gamehelper.ui.common;

public interface ListRefreshCallback {

    public void onRefreshStart();

    public void onRefreshEnd();
}
