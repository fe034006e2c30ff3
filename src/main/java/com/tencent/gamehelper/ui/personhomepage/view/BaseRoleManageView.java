/*
 * Abstract role management frame that receives its fragment at construction, inflates the subclass
 * layout and passes the inflated root to bindViews. The factory always builds RoleManageView.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.RoleItem;

import java.util.List;

public abstract class BaseRoleManageView extends FrameLayout {

    protected Context context;

    protected HomePageBaseFragment fragment;

    public static BaseRoleManageView createView(Context context, HomePageBaseFragment fragment) {
        return new RoleManageView(context, fragment);
    }

    public BaseRoleManageView(Context context, HomePageBaseFragment fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;

        // Inflating with a null root ignores the XML root's layout_* attributes, and bindViews
        // runs before subclass field initializers.
        View view = LayoutInflater.from(this.context).inflate(getLayoutId(), null);
        addView(view);

        bindViews(view);
    }

    public void setRoles(List<RoleItem> itemList) {

    }

    public abstract int getLayoutId();

    public abstract void bindViews(View view);

    public void onContextReady(Context context, int type) {

    }
}
