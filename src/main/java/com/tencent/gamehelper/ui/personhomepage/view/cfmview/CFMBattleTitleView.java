/*
 * Binds the header above the CFM recent-battle list. Once the host fragment reports play-game info
 * as loaded, it shows a win- or loss-streak badge parsed from the role's extraData JSON. The
 * adapter calls onViewBound on every bind; that method finds the badge view and passes the JSON to
 * showStreak.
 */
package com.tencent.gamehelper.ui.personhomepage.view.cfmview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import org.json.JSONObject;

public class CFMBattleTitleView extends BaseBattleTitleView{
	/**
	 * Set in onViewBound. showStreak does nothing while it is still null.
	 */
	private TextView streakView;

	public CFMBattleTitleView(Context context, int type, ViewGroup parent) {
		super(context, type, parent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.cfm_recent_game_title_layout;
	}

	@Override
	public void onViewBound(View view) {
     streakView = ViewHolderUtil.findViewCached(view, R.id.cfm_win_fail_streak);
		boolean bLoaded = fragment.hasPlayGameInfo();
	  // Until the fragment has play-game info, the badge is hidden so a recycled view never shows a
	  // previous role's streak.
	  if (!bLoaded){
		  streakView.setVisibility(View.GONE);
	  }

		RoleModel model = fragment.getRoleModel();
	  if (model != null && bLoaded){
		  showStreak(model.extraData);
	  }
	}

  private void showStreak(String data){
	  // Streak parsing needs the view found in onViewBound; a parse failure is logged and hides
	  // the badge.
	  if (streakView != null){
		  try {
			  JSONObject obj = new JSONObject(data);
			  JSONObject dataObject = obj.getJSONObject("data");
			  int straightWin = dataObject.optInt("straightWin");
			  int straightLose = dataObject.optInt("straightLose");
			  // A win streak takes precedence. With straightWin 3, the badge shows the count with
			  // the win-streak suffix on the win background, whatever straightLose holds. Keys
			  // absent from "data" read as 0 through optInt, so a record with neither key hides
			  // the badge.
			  if(straightWin > 0){
				  streakView.setText(straightWin+"连胜");
				  streakView.setVisibility(View.VISIBLE);
				  streakView.setBackgroundResource(R.drawable.cfm_battle_straight_win_bg);
			  }else if(straightLose > 0){
				  streakView.setText(straightLose+"连败");
				  streakView.setVisibility(View.VISIBLE);
				  streakView.setBackgroundResource(R.drawable.cfm_battle_straight_lose_bg);
			  }else {
				  streakView.setVisibility(View.GONE);
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
			  streakView.setVisibility(View.GONE);
		  }
	  }
  }
}
