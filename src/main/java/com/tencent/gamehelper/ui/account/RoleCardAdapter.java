/*
 * Feeds a list of role strings to a list view as role cards, showing either every entry or only
 * the first. updateItems (or setItems, which always expands and uses mode 1) refills both the full
 * and the visible lists and records the card type and mode. getView then builds or reuses a card,
 * caching the concrete card class per card type so that a recycled view is reused only when it is
 * an instance of that class. Each card is bound with its own entry, the card type, the total
 * count, its position and the entries from index 1 on, plus an add-role entry when showAddItem is
 * set.
 */
package com.tencent.gamehelper.ui.account;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.entity.AddRoleEntity;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.ui.rolecard.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class RoleCardAdapter extends BaseAdapter {

    /**
     * Maps a card type to the class of the first card createCard returned for it, so later calls
     * can test whether a recycled view has the right class.
     */
    private SparseArray<Class<? extends BaseRoleCardView>> viewClasses =
            new SparseArray<Class<? extends BaseRoleCardView>>();

    private int cardType;
    private List<String> items = new ArrayList<String>();
    private Context context;
    private JsonCallback listener = null;
    private ResultCallback cardCallback = null;
    /**
     * The entries getCount and getItem work from: all of items when expanded, only the first when
     * collapsed.
     */
    private List<String> visibleItems = new ArrayList<String>();
    /**
     * Passed to createCard and checked in getView, where the value 4 tags the card with "no_role".
     */
    private int mode = 1;
    private boolean showAddItem = false;

    public RoleCardAdapter(Context context, int cardType, boolean showAddItem) {
        this.context = context;
        this.cardType = cardType;
        this.showAddItem = showAddItem;
    }

    public void setListener(JsonCallback listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items, int type) {
        updateItems(items, true, 1, type);
    }

    /**
     * Both lists are cleared before refilling, so with a null list both stay empty and getCount
     * returns 0.
     */
    public void updateItems(List<String> items, boolean isExpand, int mode, int type) {
        cardType = type;
        this.items.clear();
        visibleItems.clear();
        if (items != null) {
            this.items.addAll(items);
            if (isExpand) {
                visibleItems.addAll(items);
            } else {
                // 折叠的时候只显示第一个
                visibleItems.add(items.get(0));
            }
        }
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = (String) getItem(position);
            View itemView = null;
            Class<? extends BaseRoleCardView> clazz = viewClasses.get(cardType);
            // A new card is made when there is nothing to recycle, when no class is cached yet for
            // this card type, or when the recycled view has another class, e.g. after the card
            // type changed.
            if (convertView == null || clazz == null || !clazz.isInstance(convertView)) {
                // 创建新的view
                itemView = BaseRoleCardView.createCard(cardType, mode, context);
                // Only the first card created for a type fixes the cached class; a null from
                // createCard caches nothing, so binding is skipped and null is returned.
                if (viewClasses.indexOfKey(cardType) < 0 && itemView != null) {
                    viewClasses.put(cardType, (Class<? extends BaseRoleCardView>) itemView.getClass());
                }
            } else {
                itemView = convertView;
            }
            // On the first call for a type the class was only just cached, so it is read again to
            // bind the new card.
            if (clazz == null) {
                clazz = viewClasses.get(cardType);
            }
            if (clazz != null && itemView != null) {
                BaseRoleCardView itemCard = clazz.cast(itemView);
                itemCard.setClickListener(listener);
                itemCard.setActionListener(cardCallback);

                // Every card gets the same tail list, items 1 to the end, whatever its own
                // position, with the add-role entry appended last.
                List<Object> myItems = new ArrayList<Object>();
                // 从第二个开始的条目
                for (int i = 1; i < items.size(); i++) {
                    myItems.add(items.get(i));
                }
                if (showAddItem) {
                    AddRoleEntity addItem = new AddRoleEntity();
                    myItems.add(addItem);
                }
                itemCard.bindRoleWithItems(item, cardType, items.size(), position, myItems);
                // The "no_role" tag is cleared when a card is bound in another mode, so a tag from
                // mode 4 does not follow a recycled view.
                if (mode == 4) {
                    itemView.setTag("no_role");
                } else if ("no_role".equals(itemView.getTag())) {
                    itemView.setTag(null);
                }
            }
        // Children of the card can never take focus; only the card itself can.
        if (itemView instanceof ViewGroup) {
            ((ViewGroup)itemView)
                    .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        return itemView;
    }

}
