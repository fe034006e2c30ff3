/*
 * Builds a home screen list from a flat list of ButtonInfo entries by grouping them into three
 * kinds of rows: a grid of buttons, an auto-scrolling banner pager, or a single title image.
 * setItems fills the groups and refreshes the list; getView then inflates or reuses the layout
 * matching each group's type. Grid taps route through one shared listener to ActionRouter with the
 * current game. The adapter keeps a weak reference to the last multi-page banner, so
 * setAutoScrolling can start or stop it later.
 */
package com.tencent.gamehelper.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.toolbox.ToolboxFragment;
import com.tencent.gamehelper.view.pagerindicator.CirclePageIndicator;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeFunctionAdapter extends BaseAdapter {
    /**
     * Rows in display order; a group's type is the shared style 1, 2 or 3 of all its buttons.
     */
    private List<FunctionGroup> groups = new ArrayList<FunctionGroup>();
    /**
     * The inflater is taken from the PushManager context, not from the activity.
     */
    private LayoutInflater inflater = LayoutInflater.from(PushManager.getInstance().getContext());
    private BaseContentFragment fragment;
    private Activity activity;
    /**
     * No placeholder image is shown while loading, for an empty URI, or on failure.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null).build();

    /**
     * Weak, so the adapter does not keep a scrolled-away pager alive; only pagers with more than
     * one banner are stored here.
     */
    private WeakReference<AutoScrollViewPager> pagerRef;
    /**
     * The game passed to ToolboxAdapter and ActionRouter; it is read at construction and read
     * again in setItems.
     */
    private GameItem currentGame;

    public HomeFunctionAdapter(Activity a) {
        activity = a;
        currentGame = AccountMgr.getInstance().getCurrentGameInfo();
    }

    public HomeFunctionAdapter(Activity a, BaseContentFragment f) {
        activity = a;
        fragment = f;
        currentGame = AccountMgr.getInstance().getCurrentGameInfo();
    }

    public void setAutoScrolling(boolean isAutoScrolling) {
        // Does nothing until a banner with more than one page has been bound, or once that pager
        // has been collected.
        if (pagerRef != null) {
            AutoScrollViewPager pager = pagerRef.get();
            if (pager != null) {
                if (isAutoScrolling) {
                    pager.startAutoScroll();
                } else {
                    pager.stopAutoScroll();
                }
            }
        }
    }



    private AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Only grids backed by a ToolboxAdapter dispatch; the tapped position is mapped back
            // to its ButtonInfo, and a null entry is ignored.
            if (parent.getAdapter() instanceof ToolboxAdapter) {
                ButtonInfo entry = ((ToolboxAdapter) parent.getAdapter()).getEntry(position);
                if (entry != null) {
                    ActionRouter.dispatch(HomeFunctionAdapter.this.activity, currentGame, entry);
                }
            }
        }
    };

    public int getCount() {
        return groups.size();
    }

    public Object getItem(int position) {
        return groups.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps styles 1..3 to view types 0..2, matching getViewTypeCount, so the list only hands
        // back a recycled view of the same row kind.
        return groups.get(position).type - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FunctionGroup group = groups.get(position);
        View v = convertView;
        // A recycled view already has the layout for this type, so inflation only happens for new
        // rows.
        if (v == null) {
            if (group.type == 1) {
                v = inflater.inflate(R.layout.home_function_gridview, null);
            } else if (group.type == 2) {
                v = inflater.inflate(R.layout.home_function_banner,null);
            }else if (group.type == 3) {
                v = inflater.inflate(R.layout.home_function_title,null);
            }
        }
        if (group.type == 1) {
            GridView gridView = (GridView)v;
            // A new ToolboxAdapter is built from the group's buttons on every bind.
            ToolboxAdapter adapter = new ToolboxAdapter(PushManager.getInstance().getContext(), fragment, group.buttons, currentGame);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setAdapter(adapter);
            if (fragment != null && fragment instanceof ToolboxFragment) {
                // The skin attribute is registered only when the host fragment is a
                // ToolboxFragment.
                SkinThemeManager.getInstance().addSkinAttr(v, new int[]{ 145 }, SkinSupportType.Background);
            }
        } else if (group.type == 2) {
            AutoScrollViewPager pager = (AutoScrollViewPager) v.findViewById(R.id.banner_pager);
            pager.setAdapter(new BannerAdapter(activity, group.buttons));
            CirclePageIndicator pageIndicator = (CirclePageIndicator) v.findViewById(R.id.pager_indicator);
            pageIndicator.setViewPager(pager);
            // Banner height follows the screen width
            int height = (int) (DeviceInfo.getInstance().getScreenSize()[0] / 3.87 + 0.5);
            // For a first screen size of 1080: 1080 / 3.87 = 279.07, plus 0.5 and truncated, gives
            // 279 pixels.
            pager.getLayoutParams().height = height;
            // With a single banner there is nothing to page through, so the indicator is hidden
            // and auto scroll is stopped; only multi-page pagers are remembered for
            // setAutoScrolling.
            if (group.buttons.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.refresh();
                pager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
                // Auto scroll starts with 5000 milliseconds passed as its interval.
                pager.startAutoScroll(5000);
                pagerRef = new WeakReference<AutoScrollViewPager>(pager);
            } else {
                pageIndicator.setVisibility(View.GONE);
                pager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
                pager.stopAutoScroll();
            }
        } else if (group.type == 3) {
            ImageView imageView = (ImageView)v.findViewById(R.id.image);
            // The same rounding as the banner, with divisor 10.286: 1080 gives 105.0, plus 0.5 and
            // truncated, 105.
            int height = (int) (DeviceInfo.getInstance().getScreenSize()[0] / 10.286 + 0.5);
            imageView.getLayoutParams().height = height;
            // Style 3 groups hold exactly one button (see setItems), so the first entry is the
            // image source.
            ImageLoader.getInstance().displayImage(group.buttons.get(0).icon, imageView, imageOptions);
        }
        return v;
    }

    public void setItems(List<ButtonInfo> items) {
        groups.clear();
        // The current game is refreshed so that grid taps after a rebuild dispatch with the latest
        // game.
        currentGame = AccountMgr.getInstance().getCurrentGameInfo();
        if (items != null && items.size() > 0) {
            for (ButtonInfo info : items) {
                // Entries with any other style are dropped.
                if (info.style != 1 && info.style != 2 && info.style != 3) {
                    continue;
                }
                FunctionGroup lastGroup = null;
                if (groups.size() > 0) {
                    lastGroup = groups.get(groups.size() - 1);
                }
                // The first kept entry always starts a group.
                if (lastGroup == null) {
                    FunctionGroup group = new FunctionGroup();
                    group.type = info.style;
                    group.buttons.add(info);
                    groups.add(group);
                    continue;
                }
                // Title entries never merge: each one becomes its own one-item group.
                if (info.style == 3) {
                    FunctionGroup group = new FunctionGroup();
                    group.type = info.style;
                    group.buttons.add(info);
                    groups.add(group);
                    continue;
                }
                if (info.style == 1 || info.style == 2) {
                    // Consecutive entries of style 1 or 2 merge into the last group. Example:
                    // styles 1,1,2,3,3,1 give groups [1,1], [2], [3], [3], [1]; a style 1 after a
                    // title starts a new grid.
                    if (lastGroup.type == info.style) {
                        lastGroup.buttons.add(info);
                    } else {
                        FunctionGroup group = new FunctionGroup();
                        group.type = info.style;
                        group.buttons.add(info);
                        groups.add(group);
                    }
                }
            }
        }
        // The list is refreshed even when items is null or empty, which leaves it blank.
        notifyDataSetChanged();
    }

    private static class FunctionGroup {
        public int type;
        public List<ButtonInfo> buttons = new ArrayList<ButtonInfo>();
    }
}
