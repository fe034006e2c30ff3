/*
 * Concrete adapter that sends rows of types 8, 9, 12 and 28 to createItemView and every other row
 * to personHomeView's getView.
 */
package com.tencent.gamehelper.ui.personhomepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class PersonHomeAdapter extends BasePersonHomeAdapter {

    public PersonHomeAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if(type == 8
                || type == 9
                || type == 12
                || type == 28){
            // personHomeView is dereferenced here, so setPersonHomeView must be called before the
            // list is drawn.
            return personHomeView.createItemView(type, position, convertView, parent);
        }else {
            return personHomeView.getView(position, convertView, parent);
        }
    }

}
