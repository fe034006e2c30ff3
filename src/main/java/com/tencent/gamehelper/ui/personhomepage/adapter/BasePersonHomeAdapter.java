/*
 * Base ListView adapter that holds the row objects and maps each row to a view type; subclasses
 * build the row views through personHomeView.
 */
package com.tencent.gamehelper.ui.personhomepage.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomePageAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePersonHomeAdapter extends BaseAdapter {

    protected Context context;
    protected BaseHomePageAdapter personHomeView;
    protected List<Object> items = new ArrayList<>();

    public BasePersonHomeAdapter(Context context){
        this.context = context;
    }

    public void setItems(List<Object> listData){
        // A null or empty list leaves the old rows in place and sends no notification, so use
        // clearItems to empty the adapter.
        if(listData != null && listData.size() > 0){
            items.clear();
            items.addAll(listData);
            notifyDataSetChanged();
        }
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    public void setPersonHomeView(BaseHomePageAdapter view){
        personHomeView = view;
    }

    @Override
    public int getViewTypeCount() {
        // Android needs every value from getItemViewType to lie between 0 and 33 for view
        // recycling to work.
        return 34;
    }

    @Override
    public int getItemViewType(int position) {
        // A ListItem with a negative type (the default is -1) falls through to BaseAdapter, which
        // returns 0. The type of a HomePagePlayGameInfo is returned without a range check.
        Object item = getItem(position);
        if(item instanceof ListItem){
            ListItem thisItem = (ListItem)item;
            if(thisItem.type >= 0){
                return thisItem.type;
            }
        }else if(item instanceof HomePagePlayGameInfo){
            HomePagePlayGameInfo gameInfo = (HomePagePlayGameInfo)item;
            return gameInfo.type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when rows move.
        return position;
    }
}
