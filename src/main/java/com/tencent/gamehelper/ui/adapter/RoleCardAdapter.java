package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Role cards of one game, one row per card response (a JSON string) in the caller's list; the
 * caller adds to that list and calls notifyDataSetChanged. With blockDescendants the card's own
 * widgets take no focus, so a tap on the row reaches the list.
 */
public class RoleCardAdapter extends BaseAdapter {

    private Context context;
    private int gameId;
    private List<String> roleCards;
    private boolean blockDescendants = false;

    public RoleCardAdapter(Context context, int gameId, List<String> roleCards) {
        this.context = context;
        this.gameId = gameId;
        this.roleCards = roleCards;
    }

    public void setBlockDescendants(boolean block) {
        blockDescendants = block;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return roleCards == null ? 0 : roleCards.size();
    }

    @Override
    public Object getItem(int position) {
        return roleCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseRoleCardView card;
        if (convertView instanceof BaseRoleCardView) {
            card = (BaseRoleCardView) convertView;
        } else {
            card = BaseRoleCardView.createCard(gameId, 1, context);
        }
        if (card == null) {
            return new View(context);
        }
        card.bindRoleWithItems(roleCards.get(position), gameId, roleCards.size(), position, new ArrayList<Object>());
        card.setDescendantFocusability(blockDescendants ? ViewGroup.FOCUS_BLOCK_DESCENDANTS
                : ViewGroup.FOCUS_AFTER_DESCENDANTS);
        return card;
    }
}
