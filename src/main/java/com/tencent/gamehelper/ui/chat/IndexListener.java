/*
 * Single-method callback that receives the new first-visible item index.
 */
package com.tencent.gamehelper.ui.chat;

public interface IndexListener{
	/**
	 * 当前显示的第一个条目的位置改变时回调
	 * @param firstVisibleItemIndex
	 */
	public void onIndexChanged(int firstVisibleItemIndex);
}
