/*
 * Fills and wires the two cards of the honor section: the left card shows the player's storage
 * tool count, the right one an achievement count and a total. onViewBound finds each card's child
 * views, keeps the count views and arrows in fields, and registers this class as the click
 * listener. It then lets showCardCounts fill those views from the fragment's role model. A click
 * parses the role card JSON again and passes it to RoleCardUtils with toolUrl or achUrl. The
 * RoleCardUtils call differs depending on whether the viewer owns the page.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NZHonorView extends BaseHonorView implements View.OnClickListener {

	/**
	 * Set in onViewBound and read by showCardCounts, so counts can only be shown after binding.
	 */
	private View leftArrow, rightArrow;
	private TextView leftCardNum, rightCardNum, leftTotalNum, rightTotalNum;

	public NZHonorView(Context context, int honorType, ViewGroup parent) {
		super(context, honorType, parent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.nizhan_honor_layout;
	}

	@Override
	public void onViewBound(View view) {
		// Both cards use the same child ids, so every lookup below is scoped to its own card.
		View leftCard = ViewHolderUtil.findViewCached(view, R.id.left_prop_card);
		View rightCard = ViewHolderUtil.findViewCached(view, R.id.right_prop_card);

		View headIcon = ViewHolderUtil.findViewCached(leftCard, R.id.card_head_icon);
		headIcon.setBackgroundResource(R.drawable.nz_storage);
		final TextView cardName = (TextView) ViewHolderUtil.findViewCached(leftCard, R.id.card_name);
		leftArrow = ViewHolderUtil.findViewCached(leftCard, R.id.arrow);
		HomePageInfo info = fragment.getPageConfig();
		// The label depends on whether the page's userId matches myUserId.
		if (info.userId == info.myUserId) {
			cardName.setText("我的仓库");
		} else {
			cardName.setText("Ta的仓库");
		}
		leftCardNum = (TextView) ViewHolderUtil.findViewCached(leftCard, R.id.my_card_num);

		// The left card shows a single count, so its slash and total views are hidden.
		View splash = ViewHolderUtil.findViewCached(leftCard, R.id.slash);
		splash.setVisibility(View.GONE);

		leftTotalNum = (TextView) ViewHolderUtil.findViewCached(leftCard, R.id.total_card_num);
		leftTotalNum.setVisibility(View.GONE);
		// Clicks on either card go to onClick, which tells them apart by view id.
		leftCard.setOnClickListener(this);
		leftCard.setFocusable(false);

		headIcon = ViewHolderUtil.findViewCached(rightCard, R.id.card_head_icon);
		headIcon.setBackgroundResource(R.drawable.nz_honor);
		final TextView cardName2 = (TextView) ViewHolderUtil.findViewCached(rightCard, R.id.card_name);
		cardName2.setText("成就总览");
		rightCardNum = (TextView) ViewHolderUtil.findViewCached(rightCard, R.id.my_card_num);
		rightTotalNum = (TextView) ViewHolderUtil.findViewCached(rightCard, R.id.total_card_num);
		rightArrow = ViewHolderUtil.findViewCached(rightCard, R.id.arrow);

		rightCard.setFocusable(false);
		rightCard.setOnClickListener(this);

		// Without a role model the counts keep the layout's defaults.
		RoleModel roleModel = fragment.getRoleModel();
		if (roleModel != null) {
			showCardCounts(roleModel);
		}
	}

	private void showCardCounts(final RoleModel role) {

		// The arrow is made INVISIBLE rather than GONE when there is no tool count, so it keeps
		// its space in the layout.
		if (!TextUtils.isEmpty(role.toolCount) && leftCardNum != null) {
			leftArrow.setVisibility(View.VISIBLE);
			leftCardNum.setText(role.toolCount);
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(role.achCnt) && rightCardNum != null) {
			rightCardNum.setText(role.achCnt);
		}
		if (!TextUtils.isEmpty(role.achTotal) && rightTotalNum != null) {
			rightTotalNum.setText(role.achTotal);
		}
		// If either achievement field is empty, both views show ? and overwrite anything set just
		// above; for example achCnt 12 with an empty achTotal shows ? for both.
		if (!TextUtils.isEmpty(role.achCnt) && !TextUtils.isEmpty(role.achTotal)) {
			if (rightArrow != null) {
				rightArrow.setVisibility(View.VISIBLE);
			}
		} else {
			if (rightArrow != null) {
				rightArrow.setVisibility(View.INVISIBLE);
			}
			if (rightCardNum != null) {
				rightCardNum.setText("?");
			}
			if (rightTotalNum != null) {
				rightTotalNum.setText("?");
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Ids other than the two cards are ignored.
		switch (v.getId()) {
		case R.id.left_prop_card: {
			RoleModel roleModel = fragment.getRoleModel();
			if (roleModel != null) {
				// The JSON is parsed again on each click; malformed JSON is logged and no URL is
				// sent.
				String json = roleModel.roleCardJSon;
				try {
					JSONObject jsonObject = new JSONObject(json);
					HomePageInfo info = fragment.getPageConfig();
					// The owner opens the URL in the page's game; for another viewer a different
					// overload is called with an empty second argument.
					if (info.userId == info.myUserId) {
						RoleCardUtils.sendGameRoleByKey(info.gameId, jsonObject, "toolUrl");
					} else {
						RoleCardUtils.sendRoleByKey(jsonObject, "", "toolUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
			break;

		case R.id.right_prop_card: {
			RoleModel roleModel = fragment.getRoleModel();
			if (roleModel != null) {
				String json = roleModel.roleCardJSon;
				try {
					JSONObject jsonObject = new JSONObject(json);
					HomePageInfo info = fragment.getPageConfig();
					// Same owner check as the left card, with the achUrl key.
					if (info.userId == info.myUserId) {
						RoleCardUtils.sendGameRoleByKey(info.gameId, jsonObject, "achUrl");
					} else {
						RoleCardUtils.sendRoleByKey(jsonObject, "", "achUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		}
	}

}
