/*
 * Abstract base for an honor section frame. A factory maps a game type code to one of three
 * subclasses, the constructor records that code as honorType and inflates the subclass layout into
 * this frame, and the fragment arrives later through setFragment.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.view.dnfview.DNFHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.NZHonorView;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaHonorView;

public abstract class BaseHonorView extends FrameLayout {

    protected int honorType;

    protected HomePageBaseFragment fragment;

    public static BaseHonorView createView(Context context, int gameType, ViewGroup parent) {
        return createViewWithMode(context, gameType, parent, 1);
    }

    /**
     * The mode argument is ignored: types 20001, 10012 and 10014 map to subclasses and any other
     * type returns null.
     */
    public static BaseHonorView createViewWithMode(Context context, int gameType, ViewGroup parent, int mode) {
        BaseHonorView view = null;
        if (gameType == 20001) {
            view = new SmobaHonorView(context, gameType, parent);
        } else if (gameType == 10012) {
            view = new NZHonorView(context, gameType, parent);
        } else if (gameType == 10014) {
            view = new DNFHonorView(context, gameType, parent);
        }
        return view;
    }

    public BaseHonorView(Context context, int honorType, ViewGroup parent) {
        super(context);
        this.honorType = honorType;

        // getLayoutId is invoked inside this constructor, before subclass fields are initialized.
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
