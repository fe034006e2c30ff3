package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.ui.chat.FanRankingFragment;

import java.util.List;

/**
 * Tabs of the fan ranking screen: one equal-width title per ranking; tapping one shows its page,
 * and the current one is highlighted.
 */
public class FanRankIndicator extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFFF0B73F;
    private static final int NORMAL_COLOR = Color.GRAY;

    private ViewPager viewPager;
    private int currentTab;

    public FanRankIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public FanRankIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(List<FanRankingFragment.RankTab> tabs, ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).title);
            tab.setGravity(Gravity.CENTER);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                    setCurrentTab(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(pager == null ? 0 : pager.getCurrentItem());
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
