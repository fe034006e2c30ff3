/*
 * Shows each player's performance in one battle as a two-team list. The rows, the team size and a
 * hero page URL template are pulled from the hosting BattleDetailActivity when the view is created
 * and each time the page is shown. Rows before teamSplitIndex belong to the first team and the
 * rest to the second. Each of the three stats gets a progress bar scaled against the best value in
 * the same team, and the team's best value is recolored. Bars animate only while the fragment is
 * visible, and showing the page again clears the animation record. generateShareBitmap renders
 * every row off-screen, waits for avatar loads to go idle, then draws the rows and a bottom banner
 * into one bitmap for the callback.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.base.inject.ContentView;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.base.ui.ValueCallback;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.share.ImageLoadTracker;
import com.tencent.gamehelper.ui.smoba.model.BattleData;
import com.tencent.gamehelper.ui.smoba.model.GamerData;
import com.tencent.gamehelper.ui.smoba.view.SmobaBattleProgressBar;
import com.tencent.gamehelper.ui.smoba.view.SmobaShareBottomView;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.tinker.android.utils.SparseBoolArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 表现页面
 */
public class SmobaPeformanceFragment extends BaseContentFragment implements EventListener {

    /**
     * Binds ON_GAME_SELECT_CHANGED in onCreateView and is unbound in onDestroyView; it stays null
     * until onCreateView runs.
     */
    private EventBinder eventCenter;
    /**
     * Bound to the main looper, so runnables posted from eventProc run on the UI thread whichever
     * thread delivers the event.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ListView listView;
    private PerformanceAdapter adapter = new PerformanceAdapter();
    /**
     * The fixed header above the list; bindView restyles it when binding position 0 so it matches
     * the first team.
     */
    private ViewGroup headerView;

    /**
     * Set by onVisibleShow and onVisibleHide; bindView starts bar animations only while it is
     * true.
     */
    private boolean visible = false;

    /**
     * Number of rows in the first team, taken from getTeamCount(). While it is 0 no row counts as
     * the first team, so the header shows only at position 0 and every row is scaled against the
     * whole list.
     */
    private int teamSplitIndex = 0;
    /**
     * Hero page URL template from getHeroUrl(); while it is null or empty, tapping an avatar does
     * nothing.
     */
    private String shareUrlTemplate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_battle_performance, container, false);
        initViews(layout);
        eventCenter = new EventBinder();
        eventCenter.bind(EventId.ON_GAME_SELECT_CHANGED, this);
        return layout;
    }

    @Override
    protected void onVisibleShow() {
        super.onVisibleShow();
        visible = true;
        // Reloads from the activity on each show and clears the animation record, then refreshes
        // so visible rows rebind and their bars can start again.
        loadBattleData();
        adapter.clearAnimatedPositions();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onVisibleHide() {
        super.onVisibleHide();
        visible = false;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        headerView = (ViewGroup)view.findViewById(R.id.listView_item_top);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps whose position lies past the end of the data list.
                if (adapter == null || position >= adapter.getCount()) {
                    return;
                }
                GamerData gamerData = adapter.getItem(position).gamerData;
                // Rows without gamer data are ignored; otherwise the player is converted to a
                // RoleInfo and passed to the shared avatar-click handling.
                if (gamerData != null) {
                    RoleInfo roleInfo = RoleInfo.fromSmobaItem(gamerData);
                    ComAvatarViewGroup.handleAvatarClick(getActivity(), roleInfo);
                }
            }
        });
        loadBattleData();
    }

    private void loadBattleData() {
        FragmentActivity activity = getActivity();
        // Only a BattleDetailActivity host supplies data; under any other activity the adapter
        // keeps its current list, and the split index and URL keep their previous values.
        if (activity instanceof BattleDetailActivity) {
            BattleDetailActivity battleDetailActivity = (BattleDetailActivity) activity;
            List<BattleData> battleList = battleDetailActivity.getBattleItems();
            teamSplitIndex = battleDetailActivity.getTeamCount();
            shareUrlTemplate = battleDetailActivity.getHeroUrl();
            // A null battle list leaves the old rows in place, even though the split index and URL
            // template were already updated above.
            if (battleList != null && adapter != null) {
                adapter.setDataList(battleList);
            }
        }
    }

    /**
     * rate is a fraction: 0.456 scales to 45.6 and prints 45.6%, while any value reaching 100
     * after scaling prints 100% with no decimal.
     */
    private static String formatPercent(double rate) {
        rate *= 100.0;
        if (rate < 100.0) {
            return String.format("%.1f%%", rate);
        } else {
            return "100%";
        }
    }

    @Override
    public void onContentRefresh() {
    }

    @Override
    public void onDestroyView() {
        // Releases the binding made in onCreateView so the destroyed view stops receiving events.
        eventCenter.unbindAll();
        super.onDestroyView();
    }

    @Override
    public void eventProc(EventId eventId, Object param) {
        switch (eventId) {
            case ON_GAME_SELECT_CHANGED:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
        }
    }

    /**
     * View holder whose fields are filled from listview_smoba_battle_performance by the
     * annotations; the per-row header is part of each row and is shown only at team boundaries.
     */
    @ContentView(value = R.layout.listview_smoba_battle_performance)
    public static class BattleItemHolder extends ViewInflatingHolder {
        @InjectView(value = R.id.itemName)
        TextView nameView;
        @InjectView(value = R.id.itemTotalOutput)
        public TextView totalOutputView;
        @InjectView(value = R.id.itemHeroHurt)
        public TextView heroHurtView;
        @InjectView(value = R.id.itemBearHurt)
        public TextView bearHurtView;
        @InjectView(value = R.id.itemTotalOutputProgress)
        public SmobaBattleProgressBar totalOutputProgress;
        @InjectView(value = R.id.itemHeroHurtProgress)
        public SmobaBattleProgressBar heroHurtProgress;
        @InjectView(value = R.id.itemBearHurtProgress)
        public SmobaBattleProgressBar bearHurtProgress;
        @InjectView(value = R.id.itemTotalOutputPercent)
        public TextView totalOutputPercentView;
        @InjectView(value = R.id.itemHeroHurtPercent)
        public TextView heroHurtPercentView;
        @InjectView(value = R.id.itemBearHurtPercent)
        public TextView bearHurtPercentView;
        @InjectView(value = R.id.imageView)
        public ImageView avatarView;
        @InjectView(value = R.id.imageViewTag)
        ImageView tagView;
        @InjectView(value = R.id.listView_item_top)
        public ViewGroup headerView;
    }

    private class PerformanceAdapter extends HolderListAdapter<BattleItemHolder, BattleData> {
        /**
         * Records the positions whose bars bindView has already started; onVisibleShow empties it
         * so the bars can start again.
         */
        private SparseBoolArray animatedPositions = new SparseBoolArray();
        /**
         * Set only by generateShareBitmap for the length of the off-screen render; while it is
         * set, avatar loads report to it so the share image waits for them.
         */
        ImageLoadTracker shareImageHelper = null;

        private ImageLoadingListener getLoadingListener() {
            return shareImageHelper != null ? shareImageHelper.createListener() : null;
        }

        public void clearAnimatedPositions() {
            animatedPositions.c();
        }

        /**
         * Scales this player's value against the maximum within the same team: positions below
         * teamSplitIndex compare with rows 0 up to the split, the others with rows from the split
         * to the end. With team values 0.2, 0.3 and 0.5, the 0.3 row gets 60 and the 0.5 row gets
         * 100. Starting at -1000 lets the first value scanned become the maximum.
         */
        public float heroHurtRatio(GamerData gamerData, int position) {
            int start = position < teamSplitIndex ? 0 : teamSplitIndex;
            int end = position < teamSplitIndex ? teamSplitIndex : getCount();
            double max = -1000;
            for (int i = start; i < end; i++) {
                double hurt = getItem(i).gamerData.totalHurtHeroCntPercent;
                if (hurt > max) {
                    max = hurt;
                }
            }
            return (float)((gamerData.totalHurtHeroCntPercent * 100.0) / max);
        }

        /**
         * Same team-relative scaling as heroHurtRatio, applied to totalBeHurtedCntPercent.
         */
        public float bearHurtRatio(GamerData gamerData, int position) {
            int start = position < teamSplitIndex ? 0 : teamSplitIndex;
            int end = position < teamSplitIndex ? teamSplitIndex : getCount();
            double max = -1000;
            for (int i = start; i < end; i++) {
                double hurt = getItem(i).gamerData.totalBeHurtedCntPercent;
                if (hurt > max) {
                    max = hurt;
                }
            }
            return (float)((gamerData.totalBeHurtedCntPercent * 100.0) / max);
        }

        /**
         * Same team-relative scaling as heroHurtRatio, applied to totalHurtPercent; each call
         * rescans the team, so one bind makes three passes over it.
         */
        public float totalOutputRatio(GamerData gamerData, int position) {
            int start = position < teamSplitIndex ? 0 : teamSplitIndex;
            int end = position < teamSplitIndex ? teamSplitIndex : getCount();
            double max = -1000;
            for (int i = start; i < end; i++) {
                double output = getItem(i).gamerData.totalHurtPercent;
                if (output > max) {
                    max = output;
                }
            }
            return (float)((gamerData.totalHurtPercent * 100.0) / max);
        }

        @Override
        public void bindView(BattleItemHolder holder, BattleData data, int position) {
            GamerData gamerData = data.gamerData;
            // A header appears on the first row of each team, which is position 0 and the row at
            // teamSplitIndex.
            boolean showHeader = (position == 0 || teamSplitIndex == position);
            boolean mine = position < teamSplitIndex;
            if (showHeader) {
                // isBlue picks the header color while mine picks the own-team or enemy label, so
                // the two are set independently.
                boolean myTeam = data.teamInfoData.isBlue;
                holder.headerView.setVisibility(View.VISIBLE);
                updateGroupHeader(holder.headerView, myTeam, mine);
                // Position 0 also restyles the fixed header outside the list.
                if (position == 0) {
                    updateGroupHeader(headerView, myTeam, mine);
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
            // isSelf takes precedence over isFriend; a row with neither hides the tag but keeps
            // its space because it uses INVISIBLE.
            if (gamerData.isSelf == 1) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.smoba_battle_me);
            } else if (gamerData.isFriend == 1) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.smoba_battle_friend);
            } else {
                holder.tagView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(gamerData.roleName);

            // A nameColor of 0 means none was given, so the theme color c4 is restored; without
            // this a recycled row would keep the previous player's color.
            if (data.gamerData.nameColor != 0) {
                holder.nameView.setTextColor(data.gamerData.nameColor);
            }else{
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.c4));
            }

            float totalOutputRatio = totalOutputRatio(gamerData, position);
            float heroHurtRatio = heroHurtRatio(gamerData, position);
            float bearHurtRatio = bearHurtRatio(gamerData, position);
            // A row holding the team maximum scales to 100, so anything above 99.99 marks the
            // leader, ties included; every other row is reset to the normal colors.
            if (heroHurtRatio > 99.99) {
                holder.heroHurtPercentView.setTextColor(getContext().getResources().getColor(R.color.c9));
                holder.heroHurtView.setTextColor(getContext().getResources().getColor(R.color.c9));
            } else {
                holder.heroHurtPercentView.setTextColor(getContext().getResources().getColor(R.color.c3));
                holder.heroHurtView.setTextColor(getContext().getResources().getColor(R.color.c5));
            }
            // The percent text shows the raw share through formatPercent, while the bar below uses
            // the team-relative ratio.
            holder.heroHurtPercentView.setText(formatPercent(gamerData.totalHurtHeroCntPercent));
            holder.heroHurtView.setText("" + gamerData.totalHurtHeroCntPerMin);
            if (totalOutputRatio > 99.99) {
                holder.totalOutputPercentView.setTextColor(getContext().getResources().getColor(R.color.c8));
                holder.totalOutputView.setTextColor(getContext().getResources().getColor(R.color.c8));
            } else {
                holder.totalOutputPercentView.setTextColor(getContext().getResources().getColor(R.color.c3));
                holder.totalOutputView.setTextColor(getContext().getResources().getColor(R.color.c5));
            }
            holder.totalOutputPercentView.setText(formatPercent(gamerData.totalHurtPercent));
            holder.totalOutputView.setText("" + gamerData.totalOutputPerMin);
            if (bearHurtRatio > 99.99) {
                holder.bearHurtPercentView.setTextColor(getContext().getResources().getColor(R.color.c2));
                holder.bearHurtView.setTextColor(getContext().getResources().getColor(R.color.c2));
            } else {
                holder.bearHurtPercentView.setTextColor(getContext().getResources().getColor(R.color.c3));
                holder.bearHurtView.setTextColor(getContext().getResources().getColor(R.color.c5));
            }
            holder.bearHurtPercentView.setText(formatPercent(gamerData.totalBeHurtedCntPercent));
            holder.bearHurtView.setText("" + gamerData.totalBeHurtedCntPerMin);
            holder.totalOutputProgress.setProgress(totalOutputRatio);
            holder.heroHurtProgress.setProgress(heroHurtRatio);
            holder.bearHurtProgress.setProgress(bearHurtRatio);

            holder.totalOutputProgress.setColors(Integer.valueOf(Color.parseColor("#477CD1")),
                    Integer.valueOf(Color.parseColor("#1EDFD7")),
                    null);
            holder.heroHurtProgress.setColors(Integer.valueOf(Color.parseColor("#D05847")),
                    Integer.valueOf(Color.parseColor("#FD8C0A")),
                    null);
            holder.bearHurtProgress.setColors(Integer.valueOf(Color.parseColor("#B07733")),
                    Integer.valueOf(Color.parseColor("#D5B473")),
                    null);

            boolean animated = false;
            try {
                animated = animatedPositions.a(position);
            }catch (SparseBoolArray.KeyNotFoundException e){
            }
            // Bars start their 500 ms run only for positions not yet recorded and only while
            // visible; rows bound while hidden get their values without starting and stay
            // unrecorded, so a later show can start them.
            if (!animated && visible) {
                animatedPositions.a(position, true);
                holder.totalOutputProgress.start(getActivity(), 500);
                holder.heroHurtProgress.start(getActivity(), 500);
                holder.bearHurtProgress.start(getActivity(), 500);
            }

            // getLoadingListener returns null except while a share image is being built, when the
            // tracker is told about this load.
            ImageLoader.getInstance().displayImage(gamerData.heroIcon, holder.avatarView, DisplayUtils.avatarOptions, getLoadingListener());
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(shareUrlTemplate)) {
                        // Each "*" in the template becomes the hero id.
                        String url = shareUrlTemplate.replace("*", String.valueOf(gamerData.heroId));
                        WebViewActivity.open(getContext(), url);
                    }
                }
            });
        }
    }

    /**
     * Colors every direct TextView child with the team color (c8 when myTeam, c9 otherwise), then
     * sets the first label's text from isFirst, which callers pass as whether the row is in the
     * first team.
     */
    private void updateGroupHeader(ViewGroup headerView, boolean myTeam, boolean isFirst) {
        int titleColor = 0;
        if (myTeam) {
            titleColor = getContext().getResources().getColor(R.color.c8);
        } else {
            titleColor = getContext().getResources().getColor(R.color.c9);
        }
        for (int i = 0; i < headerView.getChildCount(); ++i) {
            View view = headerView.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(titleColor);
            }
        }
        TextView itemHeader1 = (TextView)headerView.findViewById(R.id.itemHeader1);
        TextView itemHeader2 = (TextView)headerView.findViewById(R.id.itemHeader2);
        itemHeader1.setText(isFirst ? "我方/" : "敌方/");
        itemHeader1.setTextColor(titleColor);
        itemHeader2.setTextColor(titleColor);
    }

    /**
     * Builds the share image asynchronously: the callback gets null at once when the list view
     * does not exist, and otherwise runs later from the tracker's idle callback with the bitmap or
     * null.
     */
    public void generateShareBitmap(final ValueCallback<Bitmap> callback) {
        if (listView == null) {
            callback.accept(null);
            return;
        }
        final int width = listView.getWidth();
        final int count = adapter.getCount();
        final ImageLoadTracker loadTracker = new ImageLoadTracker();
        // Must be set before the getView calls below so their avatar loads register with this
        // tracker.
        adapter.shareImageHelper = loadTracker;
        final ArrayList<View> views = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            // Fresh views are created for all rows, not just the visible ones, and each is laid
            // out at the list's width with its natural height.
            View view = adapter.getView(i, null, null);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, width, view.getMeasuredHeight());
            views.add(view);
        }
        loadTracker.setIdleCallback(new ImageLoadTracker.IdleCallback() {
            @Override
            public void onIdle() {
                // Cleared first so later on-screen binds stop reporting to the finished tracker.
                adapter.shareImageHelper = null;
                int height = 0;
                for (int i = 0; i < views.size(); ++i) {
                    height += views.get(i).getMeasuredHeight();
                }
                // An extra 128 dp at the bottom is reserved for the share banner.
                int appendHeight = DisplayUtils.dipToPx(getContext(), 128);
                Bitmap bitmap = Bitmap.createBitmap(width, height + appendHeight, Bitmap.Config.RGB_565);
                if (bitmap == null) {
                    TGTToast.showToast("生成分享图片错误！");
                    callback.accept(null);
                } else {
                    Context context = getContext();
                    LinearLayout appendView = new LinearLayout(context);
                    appendView.setOrientation(LinearLayout.VERTICAL);
                    appendView.setBackgroundColor(Color.WHITE);
                    appendView.addView(new SmobaShareBottomView(context), new LinearLayout.LayoutParams(View.MeasureSpec.EXACTLY + width, appendHeight));
                    appendView.measure(0, 0);
                    appendView.layout(0, 0, appendView.getMeasuredWidth(), appendView.getMeasuredHeight());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    // Each row is drawn at the current origin, then the canvas moves down by that
                    // row's height, so after the loop the banner is drawn right under the last
                    // row.
                    for (int i = 0; i < views.size(); ++i) {
                        View view = views.get(i);
                        view.draw(canvas);
                        canvas.translate(0, view.getMeasuredHeight());
                    }
                    appendView.draw(canvas);
                    callback.accept(bitmap);
                }
            }
        });
    }
}
