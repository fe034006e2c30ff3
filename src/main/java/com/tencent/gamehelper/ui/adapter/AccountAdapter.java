/*
 * Pages through roles, one inflated account item view per role, showing each role's uin and a 大号
 * or 小号 label with a matching background chosen by its main flag. All views are inflated once in
 * the constructor, so the page count stays at the role count seen then. instantiateItem fills and
 * attaches the cached view for a position, and destroyItem detaches it again.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Role;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends PagerAdapter {

    /**
     * Zero means no override, so the uin keeps the colour from the layout.
     */
    private int textColor = 0;

    private LayoutInflater inflater;
    private List<Role> roles;
    private List<View> views = new ArrayList<View>();

    public AccountAdapter(Context context, List<Role> roles) {
        this.roles = roles;
        inflater = LayoutInflater.from(context);
        createViews();
    }

    /**
     * With a null role list no views are made and getCount returns 0.
     */
    private void createViews() {
        if (this.roles != null) {
            for (int i = 0; i < roles.size(); i++) {
                View view = inflater.inflate(R.layout.main_account_item, null);
                views.add(view);
            }
        }
    }

    /**
     * Read only in instantiateItem, so a new colour shows on pages instantiated afterwards.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is refilled each time its page is instantiated; a null role leaves
        // the earlier text in place, but the view is still added.
        View v = views.get(position);
        TextView type = (TextView) v.findViewById(R.id.tgt_id_main_account_type);
        TextView uin = (TextView) v.findViewById(R.id.tgt_main_account_uin);
        Role item = roles.get(position);
        if (item != null) {
            // Prefixing an empty string turns f_uin into text whatever its type.
            uin.setText("" + item.f_uin);
            if (textColor != 0) {
                uin.setTextColor(textColor);
            }
            if (item.f_main) {
                type.setText("大号");
                type.setBackgroundResource(R.drawable.main_img_account_first_bg);
            } else {
                type.setText("小号");
                type.setBackgroundResource(R.drawable.main_img_account_second_bg);
            }
        }
        container.addView(v);
        return views.get(position);
    }

}
