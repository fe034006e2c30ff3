/*
 * Abstract base for a battle stats frame whose concrete class is chosen by game type and, for one
 * type, by a display mode. The constructor stores the activity, the context and the game type (as
 * viewType), then inflates the subclass layout into this frame. setFragment is called later, and
 * onItemUpdated and onDataUpdated are empty hooks that subclasses override to react to list
 * binding.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.cfmview.CFMBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.NZBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleView2;

public abstract class BaseBattleView extends FrameLayout {

    protected HomePageBaseFragment fragment;

    protected Context context;

    protected int viewType;

    protected Activity activity;

    /**
     * Same as createViewWithMode with mode 1, so game type 20001 yields SmobaBattleView.
     */
    public static BaseBattleView createView(Activity activity, Context context, int gameType, ViewGroup parent) {
        return createViewWithMode(activity, context, gameType, parent, 1);
    }

    /**
     * Mode only matters for game type 20001: 1 gives SmobaBattleView, 2 gives SmobaBattleView2,
     * and any other mode returns null. Any game type other than 20001, 10012 or 20003 also returns
     * null.
     */
    public static BaseBattleView createViewWithMode(Activity activity, Context context, int gameType, ViewGroup parent, int mode) {
        BaseBattleView view = null;

        if (gameType == 20001) {
            if (mode == 1) {
                view = new SmobaBattleView(activity, context, gameType, parent);
            } else if (mode == 2) {
                view = new SmobaBattleView2(activity, context, gameType, parent);
            }
        } else if (gameType == 10012) {
            view = new NZBattleView(activity, context, gameType, parent);
        } else if (gameType == 20003) {
            view = new CFMBattleView(activity, context, gameType, parent);
        }

        return view;
    }

    public BaseBattleView(Activity activity, Context context, int gameType, ViewGroup parent) {
        super(context);
        this.context = context;
        this.viewType = gameType;
        this.activity = activity;
        // getLayoutId runs before the subclass constructor body, so overrides must not rely on
        // fields that the subclass constructor sets.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        addView(view);
    }

    public void onItemUpdated(int pos, View view) {

    }

    public void onDataUpdated(int gameType, int pos, View view) {

    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public abstract int getLayoutId();
}
