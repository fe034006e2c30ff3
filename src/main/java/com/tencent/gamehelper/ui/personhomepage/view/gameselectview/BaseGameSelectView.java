/*
 * Hosts a horizontally scrolling strip of game tabs on the person home page. The constructor
 * inflates the subclass's layout, lets the subclass bind the scroll view and tab container, and
 * then attaches the root to this frame. Subclasses read the presenter in refresh and onAction, so
 * setPresenter must be called before either is used.
 */
package com.tencent.gamehelper.ui.personhomepage.view.gameselectview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;
import com.tencent.gamehelper.view.CustomHorizontalScrollview;

/**
 * Description: [ 封装差异ui ].
 */
public abstract class BaseGameSelectView extends FrameLayout implements HomePageBaseFragment.ActionCallback {

    protected Context context;

    protected CustomHorizontalScrollview scrollView;

    protected LinearLayout tabContainer;

    protected HomePageController presenter;

    protected int selectedIndex = 0;

    /**
     * getLayoutId and bindViews run inside this constructor, before any subclass field
     * initializers, so overrides must not depend on subclass fields.
     */
    public BaseGameSelectView(Context context) {
        super(context);
        this.context = context;
        int layoutId = getLayoutId();
        // Inflated with no parent, so the layout params on the XML root element are not applied.
        View root = LayoutInflater.from(context).inflate(layoutId, null);
        bindViews(root);
        addView(root);
    }

    public abstract int getLayoutId();

    public abstract void bindViews(View root);

    public void setPresenter(HomePageController presenter) {
        this.presenter = presenter;
    }

    /**
     * Always returns a CommonGameSelectView, whatever the context.
     */
    public static BaseGameSelectView create(Context context) {
        return new CommonGameSelectView(context);
    }

    public void refresh() {

    }
    @Override
    public void onAction() {

    }
}
