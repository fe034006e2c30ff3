package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;

import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;

/**
 * Home list adapter of the Smoba game (20001): honour row, battle title and battle rows in the
 * game's second style; the shared rows (loading, empty, footer, spacer) come from the base class.
 * Row kinds come from fragment.findPosition: 14 battle item, 15 honour, 16 battle title.
 */
public class SmobaAdapter extends BaseHomePageAdapter {

    public SmobaAdapter(Context context, Activity activity, int gameType) {
        super(context, activity, gameType);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        int kind = fragment.findPosition(index);
        switch (kind) {
            case 14: {
                BaseBattleView battleView = convertView instanceof BaseBattleView ? (BaseBattleView) convertView
                        : BaseBattleView.createViewWithMode(activity, context, gameType, parent, 2);
                battleView.setFragment(fragment);
                battleView.onItemUpdated(index, battleView);
                return battleView;
            }
            case 15:
            case 21: {
                // 21 is the presenter's row for the role's honors, above the battle title (22)
                BaseHonorView honorView = convertView instanceof BaseHonorView ? (BaseHonorView) convertView
                        : BaseHonorView.createView(context, gameType, parent);
                honorView.setFragment(fragment);
                honorView.onViewBound(honorView);
                return honorView;
            }
            case 16:
            case 22: {
                // 22 is the presenter's battle title row, carrying the tab info the title view reads
                BaseBattleTitleView titleView = convertView instanceof BaseBattleTitleView ? (BaseBattleTitleView) convertView
                        : BaseBattleTitleView.createView(context, gameType, parent);
                titleView.setFragment(fragment);
                titleView.onViewBound(titleView);
                return titleView;
            }
            default: {
                // a page row (0) has no view of its own here: it shows as the shared empty row
                View row = createItemView(kind, index, convertView, parent);
                return row != null ? row : LayoutInflater.from(context).inflate(R.layout.home_page_transparent_view, parent, false);
            }
        }
    }
}
