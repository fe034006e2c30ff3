/*
 * Callback with no arguments that signals finished work; NO_OP is an empty default, which the list
 * views below use when no listener is set.
 */
package com.tencent.gamehelper.view.pagerlistview;

/**
 * 
 * @ClassName: DoneListener
 * @Description: 工作完成回调
 *
 */
public interface DoneListener {
	void onDone();
	DoneListener NO_OP = new DoneListener() {
		@Override
		public void onDone() {
		}
	};
}
