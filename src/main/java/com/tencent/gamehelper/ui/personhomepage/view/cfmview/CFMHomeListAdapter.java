/*
 * Builds each row of the CFM home-page list. The host fragment maps a list index to a view-type
 * code, and getView inflates or reuses a view for that code, then binds it. Codes 10 and 11 are
 * static no-game and load-failed rows, and the load-failed row refreshes the page on click. Code
 * 13 is the role card, 14 a battle row and 16 the battle-list header, each bound through the
 * fragment. Every returned view is tagged with the adapter's gameType, and the next call reads
 * that tag to decide reuse.
 */
package com.tencent.gamehelper.ui.personhomepage.view.cfmview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.model.RoleInfoItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.ui.rolecard.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CFMHomeListAdapter extends BaseHomePageAdapter {
	public CFMHomeListAdapter(Context context, Activity fragment, int gameType) {
		super(context, fragment, gameType);
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// bCreated ends true only when convertView exists and may be recycled. For example, a tag
		// of 5 with gameType 5, or no tag at all, gives true; a tag of 3 with gameType 5 leaves it
		// false.
		boolean bCreated = false;
		int viewTypePos = fragment.findPosition(index);
		if (convertView != null) {
			Object itemViewType = convertView.getTag(R.id.homepage_convertview);
			// convertView is reused only when its stored tag is absent or equals this adapter's
			// gameType; a mismatching tag forces a fresh inflate.
			if (itemViewType != null && itemViewType instanceof Integer
					&& (((Integer) itemViewType).intValue() != gameType)) {
			} else {
				bCreated = true;
			}
		}
		// The page size doubles as the role card style, so a size change makes a reused card be
		// recreated below.
		int styleType = fragment.getPageSize();
		View ret = convertView;
		// Codes other than the five below inflate nothing, so a missing convertView yields null
		// and the binding step is skipped.
		if (ret == null || !bCreated) {
			switch (viewTypePos) {
				case 10:
					// no game
					ret = LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, parent, false);
					break;
				case 11:
					// load failed
					ret = LayoutInflater.from(context).inflate(R.layout.home_page_fail_item_view, parent, false);
					break;
				case 13:
					// role card
					ret = BaseRoleCardView.createCard(gameType, styleType, context);
					break;
				case 14:
					// battle item
					ret = BaseBattleView.createView(activity, context, gameType, parent);
					break;
				case 16:
					// battle title
					ret = BaseBattleTitleView.createView(context, gameType, parent);
					break;
			}
		}
		if (ret != null) {
			switch (viewTypePos) {
				case 11:
					ret.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							fragment.refreshPage();
						}
					});
					break;
				case 13:
					// Role items default to an empty list, so a null items field skips
					// bindRoleWithItems instead of failing.
					List objects = new ArrayList<>();
					ListItem listItem = (ListItem) fragment.getItem(index);
					if (listItem.items != null){
						objects = listItem.items;
					}
					BaseRoleCardView cardView;
					if (ret instanceof BaseRoleCardView) {
						cardView = (BaseRoleCardView) ret;
						// A reused card built for another style is replaced, for example a style-1
						// card when getPageSize now returns 2.
						if (cardView.getCardStyle() != styleType){
							cardView = BaseRoleCardView.createCard(gameType, styleType, context);
						}
					} else {
						cardView = BaseRoleCardView.createCard(gameType, styleType, context);
					}
					cardView.setClickListener((JsonCallback) fragment);
					boolean bMe;
					HomePageInfo homePageInfo = fragment.getPageConfig();
					bMe = (homePageInfo.myUserId == homePageInfo.userId);
					cardView.setMyRole(bMe);
					cardView.setFragment(fragment);
					cardView.setPayload(controller);
					cardView.setRoleId(String.valueOf(roleId));
					cardView.setActionListener((ResultCallback) controller);

					// Header flags are consumed once. A pending primary flag is cleared and sets a
					// bare Object payload. Otherwise a pending description is passed as a
					// StringBuilder and then blanked. Only when neither is pending does the list
					// item's own payload apply.
					RoleInfoItem roleInfoItem = fragment.getHeaderData();
					if (roleInfoItem.primary){
						roleInfoItem.primary = false;
						cardView.setPayload(new Object());
					}else if(!TextUtils.isEmpty(roleInfoItem.description)){
						cardView.setPayload(new StringBuilder(roleInfoItem.description));
						roleInfoItem.description = "";
					}else {
						cardView.setPayload(listItem.payload);
					}
					// The card receives its own copy of the items, while the first item (cast to
					// String) and the item count are passed separately.
					List<Object> objectsCopy = new ArrayList<>();
					for (int i = 0; i < objects.size(); i++){
						objectsCopy.add(objects.get(i));
					}
					if (objects.size() > 0) {
						cardView.bindRoleWithItems((String)objects.get(0), gameType, objects.size(), index, objectsCopy);
					}

					// A subType of 4 marks the card with the "no_role" tag; any other subType
					// clears a tag left over from an earlier bind.
					if (listItem.subType == 4){
						cardView.setTag("no_role");
					}else {
						cardView.setTag(null);
					}
					cardView.attachClickListener();
					ret = cardView;
					break;
				case 14:
					BaseBattleView battleView;
					if (ret instanceof BaseBattleView){
						battleView = (BaseBattleView) ret;
					}else {
						battleView = BaseBattleView.createView(activity, context, gameType, parent);
					}
					// Guarded against a null from createView; in that case ret keeps the view
					// chosen above.
					if (battleView != null){
						battleView.setFragment(fragment);
						battleView.onItemUpdated(index, battleView);
						ret = battleView;
					}
					break;
				case 16:
					BaseBattleTitleView titleView;
					if (ret instanceof BaseBattleTitleView){
						titleView = (BaseBattleTitleView) ret;
					}else {
						titleView = BaseBattleTitleView.createView(context, gameType, parent);
					}
					if (titleView != null){
						titleView.setFragment(fragment);
						titleView.onViewBound(titleView);
						ret = titleView;
					}
					break;

			}
			// The gameType tag is written last so the next getView call can tell whether this view
			// is reusable.
			ret.setTag(R.id.homepage_convertview, Integer.valueOf(gameType));
		}

		return ret;
	}
}
