/*
 * Callback that receives one boolean result; NO_OP takes the result and ignores it.
 */
package com.tencent.gamehelper.view.pagerlistview;

public interface BoolResultListener {
	
	void onResult(boolean done);
	
	BoolResultListener NO_OP = new BoolResultListener() {
		@Override
		public void onResult(boolean done) {
			
		}
	};

}
