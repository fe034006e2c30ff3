/*
 * Shows the player's current win or loss streak as a number on a badge in the recent-games title.
 * When the view is bound, the badge is hidden unless the fragment has a win-streak animator.
 * Otherwise the streak counts are read from the role card JSON, and they decide the badge's text
 * colour, background and right padding.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import org.json.JSONObject;

public class NZBattleTitleView extends BaseBattleTitleView {
	/**
	 * Badge text view; it stays null until onViewBound runs, which is why showStreak checks it
	 * before use.
	 */
	private TextView streakText;

	public NZBattleTitleView(Context ctx, int gameType, ViewGroup parent) {
		super(ctx, gameType, parent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.nz_recent_game_title_layout;
	}

	@Override
	public void onViewBound(View view) {
		streakText = (TextView) ViewHolderUtil.findViewCached(view, R.id.nz_win_fail_streak);
		// Without an animator the badge is hidden and the role card JSON is never parsed.
		boolean enable = fragment.getWinStreakAnimator() != null;
		if (!enable) {
			streakText.setVisibility(View.GONE);
		}
		RoleModel role = fragment.getRoleModel();
		// With no role model the badge keeps whatever visibility the layout gives it.
		if (role != null && enable) {
			showStreak(role.roleCardJSon);
		}
	}

	private void showStreak(String json) {
		if (streakText != null) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// getJSONObject throws when "data" is missing, and the catch below then leaves the
				// badge as it was.
				JSONObject data = jsonObject.getJSONObject("data");
				// optInt yields 0 for a missing or non-numeric field, which counts as no streak.
				int straightWin = data.optInt("straightWin");
				int straightLose = data.optInt("straightLose");

				// right padding shrinks as the streak count gets more digits
				final int padding_top = DisplayUtils.dipToPx(context, 16);
				final int padding_right_0 = DisplayUtils.dipToPx(context, 8);
				final int padding_right_1 = DisplayUtils.dipToPx(context, 3);
				// A win streak takes precedence over a loss streak if both are positive. Example:
				// straightWin 7 gets 8dp right padding, 42 gets 3dp, 150 gets none.
				if(straightWin > 0) {
					streakText.setTextColor(Color.parseColor("#f95a08"));
					streakText.setText(straightWin + "");
					if (straightWin < 10) {
						streakText.setPadding(0, padding_top, padding_right_0, 0);
					} else if (straightWin < 100) {
						streakText.setPadding(0, padding_top, padding_right_1, 0);
					} else {
						streakText.setPadding(0, padding_top, 0, 0);
					}
					streakText.setVisibility(View.VISIBLE);
					streakText.setBackgroundResource(R.drawable.nz_win_streak);
				} else if (straightLose > 0) {
					streakText.setTextColor(Color.parseColor("#353329"));
					streakText.setText(straightLose + "");
					if (straightLose < 10) {
						streakText.setPadding(0, padding_top, padding_right_0, 0);
					} else if (straightLose < 100) {
						streakText.setPadding(0, padding_top, padding_right_1, 0);
					} else {
						streakText.setPadding(0, padding_top, 0, 0);
					}
					streakText.setVisibility(View.VISIBLE);
					streakText.setBackgroundResource(R.drawable.nz_fail_streak);
				} else {
					// Both counts zero or negative means no streak, so the badge is hidden.
					streakText.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
