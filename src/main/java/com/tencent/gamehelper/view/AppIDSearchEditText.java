/*
 * A search field whose right-hand drawable starts a lookup of an assistant ID. The trimmed text is
 * parsed as a number and checked against the friend relationship with the logged-in account. On a
 * match, the field is cleared and that ID's home page is opened. Empty input or a non-friend shows
 * a toast instead.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.utils.StringUtils;

public class AppIDSearchEditText extends DrawRightEditText {

	public AppIDSearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppIDSearchEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onRightDrawableClick() {
		String query = getText().toString().trim();
		if (TextUtils.isEmpty(query)) {
			Toast.makeText(context, "输入不能为空！", Toast.LENGTH_SHORT).show();
		} else if (checkAppFriend(query)) {
			// The field is cleared before navigating; openProfile uses only the saved query
			// string.
			setText("");
			this.openProfile(query);
		} else {
			Toast.makeText(context, "没有查询到该助手ID信息", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected boolean isRightDrawableEnabled() {
		return false;
	}

	@Override
	protected Drawable getRightDrawable() {
		return super.getRightDrawable();
	}

	private void openProfile(String query) {
		HomePageActivity.start(context, StringUtils.parseLong(query));
	}

	/**
	 * Any exception from parsing either ID or from the account lookup yields false, so such input
	 * ends in the not-found toast.
	 */
	private boolean checkAppFriend(String query) {
		boolean result = false;
		try {
			long queryID = StringUtils.parseLong(query);
			long ownID = StringUtils.parseLong(AccountMgr.getInstance()
					.getPlatformAccountInfo().userId);
			result = AppFriendShipManager.getInstance().isAppFriend(queryID,
					ownID);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
