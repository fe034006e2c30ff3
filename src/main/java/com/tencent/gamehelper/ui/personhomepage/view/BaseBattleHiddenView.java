/*
 * Abstract base for a frame that wraps one layout inflated from the subclass's getLayoutId, plus a
 * static factory that picks the concrete subclass from a game type code. Subclasses get the
 * hosting fragment later through setFragment and can react to list updates by overriding
 * onViewUpdated.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaBattleHiddenView;

public abstract class BaseBattleHiddenView extends FrameLayout {

    protected Handler handler = PushManager.getInstance().getHandler();

    protected HomePageBaseFragment fragment;

    /**
     * Only game type 20001 yields a view; any other value returns null, so callers must check the
     * result.
     */
    public static BaseBattleHiddenView createView(Context context, int gameType, ViewGroup parent) {
        BaseBattleHiddenView view = null;

        if (gameType == 20001) {
            view = new SmobaBattleHiddenView(context, gameType, parent);
        }

        return view;
    }

    public BaseBattleHiddenView(Context context, int gameType, ViewGroup parent) {
        super(context);
        // getLayoutId is called while this base constructor runs, before the subclass constructor
        // body, so it must not depend on subclass fields.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        addView(view);

    }

    public void onViewUpdated(int position, View view) {

    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public abstract int getLayoutId();
}
