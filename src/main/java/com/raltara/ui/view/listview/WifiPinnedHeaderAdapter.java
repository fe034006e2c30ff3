/*
 * Backs a list with pinned section headers, turning a flat list of WifiListItem entries into two
 * kinds of rows: network rows built from WifiInfo entries and header rows built from HeaderItem
 * entries. Data arrives from a PinnedHeaderPresenter in registerPresenter or from updateData,
 * which replaces the item list and the header positions on the UI thread and then asks the list to
 * redraw. getView inflates or reuses a row, keeps its view holder in the row's tag, and fills it,
 * with bindItemAttributes choosing icon, latency and stars from the item's fields. The
 * pinned-header callbacks read each item's group to decide how the floating header behaves, and
 * item clicks go back to the presenter.
 */
package com.raltara.ui.view.listview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.utils.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pelmelix.wifi.impl.Constants;
import pelmelix.wifi.impl.WifiLog;
import pelmelix.wifi.impl.HeaderItem;
import pelmelix.wifi.impl.PinnedHeaderPresenter;
import pelmelix.wifi.impl.Presenter;
import pelmelix.wifi.impl.WifiInfo;
import pelmelix.wifi.impl.WifiListItem;

public class WifiPinnedHeaderAdapter extends BaseAdapter implements IAdapter, PinnedHeaderListView.PinnedHeaderAdapter {
    /**
     * Items in display order, shared between getView and updateData; both lock it before the
     * separators set, and getDataRef hands out this same list.
     */
    private List<WifiListItem> dataList = new ArrayList<WifiListItem>();
    /**
     * Positions in dataList that hold header rows; getItemViewType reads it, while getView decides
     * row kind from the item class instead.
     */
    private Set<Integer> separators = new HashSet<Integer>();
    /**
     * Public so the list view can be given this listener; its constructor is private, so only this
     * adapter creates it.
     */
    public WifiPinnedOnItemClickListener wifiPinnedOnItemClickListener = new WifiPinnedOnItemClickListener();
    private Context mContext;
    /**
     * Found in init by id on the hosting Activity; showView and hideView toggle its visibility.
     */
    private View myListView;
    /**
     * getView checks its orientation to pick the minimum row height; it is re-read only when init
     * runs again.
     */
    private Configuration configuration;

    /**
     * Set by registerPresenter; the click listener forwards the tapped item to it.
     */
    private PinnedHeaderPresenter presenter;

    public class WifiPinnedOnItemClickListener implements AdapterView.OnItemClickListener {

        private WifiPinnedOnItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes dataList directly, so it matches getItem for that row, header rows
            // included.
            presenter.onItemClick(dataList.get(position));
        }

    }

    /**
     * Stored as a row's tag; type records which layout the row was inflated from, 1 for a network
     * row and 2 for a header row, unlike getView's row kinds 0 and 1.
     */
    private abstract class ViewHolder {
        public int type;
    }

    private class ItemViewHolder extends ViewHolder {
        TextView titleView;
        ImageView wifiIconView;
        TextView qualityView;
        TextView descriptionView;
        RelativeLayout scoreLayout;
        LinearLayout latencyLayout;
        TextView connectView;

        public ItemViewHolder() {
            type = 1;
        }
    }

    private class HeaderViewHolder extends ViewHolder {
        TextView headerLabel;

        public HeaderViewHolder() {
            type = 2;
        }
    }

    /**
     * The context must be an Activity: init casts it to look up the list view, and updateData and
     * the show and hide methods post work through it.
     */
    public WifiPinnedHeaderAdapter(Context context) {
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        configuration = mContext.getResources().getConfiguration();
        myListView = ((Activity) mContext).findViewById(ResManager.id("mylistview"));
    }

    @Override
    public void onResume(Context context) {
        // Re-runs init so the stored context, configuration and list view refer to the resumed
        // Activity.
        init(context);
    }

    @Override
    public void registerPresenter(Presenter presenter) {
        // The cast means only a PinnedHeaderPresenter may be passed. Both collections are cleared
        // before copying so the adapter mirrors the presenter instead of appending to older data;
        // no redraw is requested here.
        this.presenter = (PinnedHeaderPresenter)presenter;
        dataList.clear();
        separators.clear();
        dataList.addAll(this.presenter.getItems());
        separators.addAll(this.presenter.getHeaderIndexes());
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only while the list is unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a position in the separators set and 0 for any other.
        return separators.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiListItem listItem;
        int type;
        // The same lock order as in updateData, dataList then separators, so the two paths cannot
        // deadlock. The row kind comes from the item's class, not from the separators set:
        // WifiInfo is kind 0 and anything else is a header, kind 1.
        synchronized (dataList) {
            synchronized (separators) {
                listItem = dataList.get(position);
                if (listItem instanceof WifiInfo) {
                    type = 0;
                } else {
                    type = 1;
                }
            }
        }

        WifiLog.log("current baseModel " + listItem.group + " " + listItem.detail);
        ViewHolder holder = null;
        // A new row gets the layout for its kind; since type is always 0 or 1 here, one of the two
        // cases always creates a holder.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_item"), null);
                    holder = createItemHolder(convertView);
                    break;
                case 1:
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_header"), null);
                    holder = createHeaderHolder(convertView);
                    break;
            }
            if (holder == null) {
                WifiLog.log("set holder null");
            }

        } else {
            // A recycled row carries the holder set by createItemHolder or createHeaderHolder.
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                WifiLog.log("holder is null, position is:" + position);
            }
        }

        switch (type) {
            case 0:
                // A recycled row may have been inflated for the other kind: holder type 2 means a
                // header layout, so a fresh item layout is inflated instead of binding into the
                // wrong views. For example, a header row offered back for a WifiInfo position is
                // dropped and replaced.
                if (holder.type == 2) {
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_item"), null);
                    holder = createItemHolder(convertView);
                }
                WifiInfo wifiItem = (WifiInfo) listItem;

                ((ItemViewHolder) holder).titleView.setText(wifiItem.SSID);
                WifiLog.log("current itemModel " + wifiItem.SSID + " " + wifiItem.description + " " + wifiItem.group + " " + wifiItem.detail);
                bindItemAttributes((ItemViewHolder) holder, wifiItem);
                // Only portrait and landscape set a minimum height; any other orientation value
                // leaves the height the layout gives.
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    convertView.setMinimumHeight((int) mContext.getResources().getDimension(ResManager.dimen("pelmelix_wifi_item_height")));
                } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    convertView.setMinimumHeight((int) mContext.getResources().getDimension(ResManager.dimen("pelmelix_wifi_item_height_landscape")));
                }
                break;
            case 1:
                // Mirror of the item case: holder type 1 is an item layout, so a header position
                // gets a fresh header layout.
                if (holder.type == 1) {
                    convertView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_list_view_header"), null);
                    holder = createHeaderHolder(convertView);
                }
                // Any non-WifiInfo item is cast to HeaderItem; the row shows the header's title,
                // while the pinned header shows the group instead.
                HeaderItem headerItem = (HeaderItem) listItem;
                ((HeaderViewHolder) holder).headerLabel.setText(headerItem.title);
                break;
        }
        return convertView;
    }

    private void bindItemAttributes(ItemViewHolder holder, WifiInfo itemModel) {
        // Holds the item's monitor while its fields are read and applied to the row.
        synchronized (itemModel) {
            WifiLog.log("current model attributeSetting " + itemModel.SSID + " " + itemModel.group);
            // The quality label shows only when quality is exactly 1.
            if (itemModel.quality == 1) {
                holder.qualityView.setVisibility(View.VISIBLE);
            } else {
                holder.qualityView.setVisibility(View.GONE);
            }
            // An empty description hides the text view rather than showing a blank line;
            // description must not be null here.
            if (!itemModel.description.equals("")) {
                holder.descriptionView.setText(itemModel.description);
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            // Starting icon; every branch of the switch below replaces it.
            int resIconId = ResManager.drawable("pelmelix_wifi_wifi_1");
            WifiLog.log("descriptons " + Constants.freeTags[0]);
            // The icon depends on level and on whether group equals Constants.freeTags[0]: levels
            // 0, 1 and 2 each have their own pair of drawables, and any other level reuses level
            // 1's pair. For example level 2 in that group gets pelmelix_wifi_wifi_1, and otherwise
            // pelmelix_wifi_wifi_5.
            switch (itemModel.level) {
                case 0:
                    if (itemModel.group.equals(Constants.freeTags[0])) {
                        WifiLog.log("model is free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_1_1");
                    } else {
                        WifiLog.log("model is not free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_5_1");
                    }

                    break;
                case 1:
                    if (itemModel.group.equals(Constants.freeTags[0])) {
                        WifiLog.log("model is free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_1_2");
                    } else {
                        WifiLog.log("model is not free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_5_2");
                    }
                    break;
                case 2:
                    if (itemModel.group.equals(Constants.freeTags[0])) {
                        WifiLog.log("model is free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_1");
                    } else {
                        WifiLog.log("model is not free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_5");
                    }
                    break;
                default:
                    if (itemModel.group.equals(Constants.freeTags[0])) {
                        WifiLog.log("model is free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_1_2");
                    } else {
                        WifiLog.log("model is not free");
                        resIconId = ResManager.drawable("pelmelix_wifi_wifi_5_2");
                    }
                    break;
            }
            holder.wifiIconView.setBackgroundResource(resIconId);

            // Connect, latency and score appear only for items whose group equals
            // Constants.freeTags[0]; a negative latency or score hides just that part.
            if (itemModel.group.equals(Constants.freeTags[0])) {
                holder.connectView.setVisibility(View.VISIBLE);
                // set latency value
                if (itemModel.latency >= 0) {
                    // The value is formatted by Util.adjustFloatLength with the arguments 5 and 1
                    // and placed in the latency_value view inside this layout.
                    holder.latencyLayout.setVisibility(View.VISIBLE);
                    ((TextView) holder.latencyLayout.findViewById(ResManager.id("latency_value")))
                            .setText("" + Util.adjustFloatLength(itemModel.latency, 5, 1));
                } else {
                    holder.latencyLayout.setVisibility(View.GONE);
                }
                if (itemModel.score >= 0) {
                    holder.scoreLayout.setVisibility(View.VISIBLE);
                    // set star images
                    ImageView star;
                    // Stars star1 to star5 are looked up by id; the first score of them get the on
                    // image and are shown, the rest get the off image and are hidden. With score
                    // 3, star1 to star3 are on and star4 and star5 are gone; a score of 0 hides
                    // all five.
                    for (int i = 1; i <= itemModel.score; i++) {
                        star = (ImageView) holder.scoreLayout.findViewById(ResManager.id("star" + i));
                        star.setBackgroundResource(ResManager.drawable("pelmelix_wifi_star_on"));
                        star.setVisibility(View.VISIBLE);
                    }
                    for (int i = itemModel.score + 1; i <= 5; i++) {
                        star = (ImageView) holder.scoreLayout.findViewById(ResManager.id("star" + i));
                        star.setBackgroundResource(ResManager.drawable("pelmelix_wifi_star_off"));
                        star.setVisibility(View.GONE);
                    }
                } else {
                    holder.scoreLayout.setVisibility(View.GONE);
                }
            } else {
                // hide connect, score and latency
                holder.connectView.setVisibility(View.GONE);
                holder.scoreLayout.setVisibility(View.GONE);
                holder.latencyLayout.setVisibility(View.GONE);

                ImageView star;
                // For other groups the whole score layout is hidden, and star1 through star4 are
                // set to the off image.
                for (int i = 1; i < 5; i++) {
                    star = (ImageView) holder.scoreLayout.findViewById(ResManager.id("star" + i));
                    star.setBackgroundResource(ResManager.drawable("pelmelix_wifi_star_off"));
                }
            }
        }
    }

    /**
     * Each child is looked up once by id and the holder is stored as the row's tag, so recycled
     * rows skip these lookups; the holder's type is 1.
     */
    private ItemViewHolder createItemHolder(View convertView) {
        ItemViewHolder h = new ItemViewHolder();
        h.titleView = (TextView) convertView.findViewById(ResManager.id("tv"));
        h.wifiIconView = (ImageView) convertView.findViewById(ResManager.id("wifi_icon"));
        h.qualityView = (TextView) convertView.findViewById(ResManager.id("quality"));
        h.descriptionView = (TextView) convertView.findViewById(ResManager.id("description"));
        h.scoreLayout = (RelativeLayout) convertView.findViewById(ResManager.id("score"));
        h.latencyLayout = (LinearLayout) convertView.findViewById(ResManager.id("latency_layout"));
        h.connectView = (TextView) convertView.findViewById(ResManager.id("connect"));
        convertView.setTag(h);
        return h;
    }

    /**
     * Header rows reuse the tv id, here read from the header layout.
     */
    private HeaderViewHolder createHeaderHolder(View convertView) {
        HeaderViewHolder h = new HeaderViewHolder();
        h.headerLabel = (TextView) convertView.findViewById(ResManager.id("tv"));
        convertView.setTag(h);
        return h;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // 0: gone, 1: visible, 2: pushed up by the next group's header
        if (position >= 0 && dataList != null && dataList.size() != 0) {
            if ((position + 1) < dataList.size()) {
                String curGroup = dataList.get(position).group;
                String nextGroup = dataList.get(position + 1).group;
                if (curGroup != null && nextGroup != null && !curGroup.equals(nextGroup)) {
                    return 2;
                }
            }
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // The header view may come without a tag the first time, so a holder is built and cached
        // on it; the label shows the group of the item at position, not a header title.
        HeaderViewHolder h = (HeaderViewHolder) header.getTag();
        if (h == null) {
            h = new HeaderViewHolder();
            h.headerLabel = (TextView) header.findViewById(ResManager.id("tv"));
            header.setTag(h);
        }
        h.headerLabel.setText(dataList.get(position).group);
    }

    /**
     * Posts the redraw to the UI thread, so callers may invoke it from any thread; nothing happens
     * before a context is set.
     */
    public void updateOnUiThread() {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * The replacement runs later on the UI thread, under both locks, so getView never sees the
     * item list and separators out of step. The items and positions are copied into the adapter's
     * own collections. The logging loop casts every non-WifiInfo item to HeaderItem, so data may
     * hold only these two kinds.
     */
    public void updateData(final List<WifiListItem> data, final Set<Integer> separators) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (dataList) {
                        synchronized (WifiPinnedHeaderAdapter.this.separators) {
                            WifiLog.log("clear data");
                            dataList.clear();
                            dataList.addAll(data);
                            WifiLog.log("clear separator");
                            WifiPinnedHeaderAdapter.this.separators.clear();
                            WifiPinnedHeaderAdapter.this.separators.addAll(separators);

                            for (WifiListItem item : dataList) {
                                WifiLog.log("current data baseitemmodel " + item.group);
                                if (item instanceof WifiInfo) {
                                    WifiInfo model = (WifiInfo) item;
                                    WifiLog.log("current data wifiitemmodel " + model.SSID + " " + model.description + " " + model.group + " " + model.detail);
                                } else {
                                    HeaderItem headerModel = (HeaderItem) item;
                                    WifiLog.log("current data wifiheadermodel " + headerModel.title + " " + headerModel.group + " " + headerModel.detail);
                                }

                            }
                            WifiLog.log("finish");
                            notifyDataSetChanged();
                        }
                    }
                }

            });
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it skip both locks and the redraw
     * request.
     */
    public List<WifiListItem> getDataRef() {
        return dataList;
    }

    /**
     * Returns the live separators set, with the same caveat as getDataRef.
     */
    public Set<Integer> getSeparatorsSetRef() {
        return separators;
    }

    /**
     * The visibility change is posted to the UI thread, so this may be called from any thread.
     */
    public void showView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                myListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same posting as showView; the list view is set to GONE.
     */
    public void hideView() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                myListView.setVisibility(View.GONE);
            }
        });
    }

}
