/*
 * Shows a group's fan rankings as a ViewPager with two tabs and a matching indicator.
 * onViewCreated finds the pager and indicator, then loadTabs builds the tab list and passes it,
 * with the GROUP_ID argument, to the pager adapter. It also ties the indicator to the pager. Page
 * changes update the indicator's current tab through pageChangeListener.
 */
package com.tencent.gamehelper.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.adapter.FanRankFragmentAdapter;
import com.tencent.gamehelper.view.FanRankIndicator;

import java.util.ArrayList;
import java.util.List;

public class FanRankingFragment extends BaseFragment {
    private ViewPager viewPager;
    private FanRankFragmentAdapter adapter;
    private FanRankIndicator indicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fan_rank_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        loadTabs();
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.rank_viewpager);
        indicator = (FanRankIndicator) view.findViewById(R.id.rank_indicator);
    }

    private void loadTabs() {
        // The order of this list sets the page order: contribute_rank is page 0 and watch_rank is
        // page 1.
        List<RankTab> tabList = new ArrayList<>();
        RankTab tab1 = new RankTab("contribute_rank", "人气贡献榜");
        tabList.add(tab1);

        RankTab tab2 = new RankTab("watch_rank", "观看时长榜");
        tabList.add(tab2);

        long groupId = getArguments().getLong("GROUP_ID", 0);
        adapter = new FanRankFragmentAdapter(getChildFragmentManager(), tabList, groupId);
        viewPager.setAdapter(adapter);
        indicator.setTabs(tabList, viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);

        // 等待子页面创建后再选中第一页
        PushManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skipped when the adapter has no fragments yet, so the indicator is set only once
                // a page exists.
                if (adapter.getFragments() != null && adapter.getFragments().size() > 0) {
                    pageChangeListener.onPageSelected(0);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        int index = viewPager.getCurrentItem();
        int count = adapter.getCount();
        if (isVisibleToUser && count > index) {
            if (adapter.getItem(index) instanceof FanListFragment) {
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator's highlighted tab in step with the pager's page index.
            indicator.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public static class RankTab {
        // 标签标题
        public String title;
        // 标签key
        public String key;
        /**
         * Takes key first and title second, the reverse of the field order; new
         * RankTab("watch_rank", title) sets key to watch_rank.
         */
        public RankTab(String key, String title) {
            this.title = title;
            this.key = key;
        }
    }
}
