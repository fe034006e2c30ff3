/*
 * Abstract base for a battle title frame. The static factory maps a game type code to one of three
 * concrete views, and the constructor keeps the context and inflates the subclass layout into this
 * frame. The fragment is attached afterwards by setFragment.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.cfmview.CFMBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.NZBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleTitleView;

public abstract class BaseBattleTitleView extends FrameLayout {

    protected HomePageBaseFragment fragment;

    protected Context context;

    public static BaseBattleTitleView createView(Context context, int gameType, ViewGroup parent) {
        BaseBattleTitleView view = null;

        // Types 20001, 10012 and 20003 each map to one subclass; any other type returns null.
        if (gameType == 20001) {
            view = new SmobaBattleTitleView(context, gameType, parent);
        } else if (gameType == 10012) {
            view = new NZBattleTitleView(context, gameType, parent);
        } else if (gameType == 20003) {
            view = new CFMBattleTitleView(context, gameType, parent);
        }

        return view;
    }

    public BaseBattleTitleView(Context context, int gameType, ViewGroup parent) {
        super(context);
        this.context = context;
        // Inflating against parent with attachToRoot false gives the inflated root layout params
        // built from parent, while the root itself is added to this frame rather than to parent.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        addView(view);

    }

    public void onViewBound(View view) {

    }

    public abstract int getLayoutId();

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }
}
