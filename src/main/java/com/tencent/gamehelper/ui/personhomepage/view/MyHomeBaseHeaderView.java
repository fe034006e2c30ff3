/*
 * Header with layout id 0 and an empty bindViews; it only forwards its constructor arguments to
 * BaseHomeHeaderView.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.View;

public class MyHomeBaseHeaderView extends BaseHomeHeaderView{
	public MyHomeBaseHeaderView(Context context, int gameType, long roleId, long userId,
			boolean isSelf) {
		super(context, gameType, roleId, userId,isSelf);
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void bindViews(View rootView) {
		
	}
}
