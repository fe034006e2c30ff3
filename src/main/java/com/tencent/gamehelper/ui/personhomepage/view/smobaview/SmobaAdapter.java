package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleHiddenView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.ui.rolecard.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Home list adapter of the Smoba game (20001), for the rows SmobaBattlePresenter lists: 0 role
 * card, 21 honours, 22 battle title (battle type, match setting, honour time), 23 battle, 27
 * hidden-battles tip, 26 load error (tap reloads), 25 the no-more footer, 10 no battle (a line, as
 * the other games' adapters draw it), 30 the card of a page without a role (the presenter's empty
 * style 7); the shared rows (loading, empty, footer, spacer) come from the base class.
 */
public class SmobaAdapter extends BaseHomePageAdapter {

    public SmobaAdapter(Context context, Activity activity, int gameType) {
        super(context, activity, gameType);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        int kind = fragment.findPosition(index);
        switch (kind) {
            case 0:
            case 30: {
                // the current role's card (none: the no-role card); the page's other roles follow it
                ListItem item = (ListItem) fragment.getItem(index);
                int style = fragment.getPageSize();
                BaseRoleCardView card = convertView instanceof BaseRoleCardView && ((BaseRoleCardView) convertView).getCardStyle() == style
                        ? (BaseRoleCardView) convertView : BaseRoleCardView.createCardInGroup(gameType, style, context, parent);
                HomePageInfo pageInfo = fragment.getPageConfig();
                card.setClickListener((JsonCallback) fragment);
                card.setMyRole(pageInfo.myUserId == pageInfo.userId);
                card.setFragment(fragment);
                card.setPayload(controller);
                card.setActionListener((ResultCallback) controller);
                List<Object> more = new ArrayList<>();
                if (item.items != null && item.items.size() > 1) {
                    more.addAll(item.items.subList(1, item.items.size()));
                }
                card.bindRoleWithItems(fragment.getRoleCardJson(), gameType, more.size() + 1, index, more);
                return card;
            }
            case 23: {
                BaseBattleView battleView = convertView instanceof BaseBattleView ? (BaseBattleView) convertView
                        : BaseBattleView.createViewWithMode(activity, context, gameType, parent, 2);
                battleView.setFragment(fragment);
                // the battle views bind by the first battle row's index and their own
                int first = index;
                while (first > 0 && fragment.findPosition(first - 1) == 23) {
                    first--;
                }
                battleView.onDataUpdated(first, index, battleView);
                return battleView;
            }
            case 21: {
                BaseHonorView honorView = convertView instanceof BaseHonorView ? (BaseHonorView) convertView
                        : BaseHonorView.createView(context, gameType, parent);
                honorView.setFragment(fragment);
                honorView.onViewBound(honorView);
                return honorView;
            }
            case 22: {
                BaseBattleTitleView titleView = convertView instanceof BaseBattleTitleView ? (BaseBattleTitleView) convertView
                        : BaseBattleTitleView.createView(context, gameType, parent);
                titleView.setFragment(fragment);
                titleView.onViewBound(titleView);
                return titleView;
            }
            case 27: {
                BaseBattleHiddenView hiddenView = convertView instanceof BaseBattleHiddenView ? (BaseBattleHiddenView) convertView
                        : BaseBattleHiddenView.createView(context, gameType, parent);
                hiddenView.setFragment(fragment);
                hiddenView.onViewUpdated(index, hiddenView);
                return hiddenView;
            }
            case 26: {
                View failView = convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.home_page_fail_item_view, parent, false);
                failView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.refreshPage();
                    }
                });
                return failView;
            }
            case 10:
                return convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.home_page_no_game_view, parent, false);
            case 25:
                return createItemView(28, index, convertView, parent);
            default:
                return createItemView(kind, index, convertView, parent);
        }
    }
}
