/*
 * Builds rows for the personal home page list and picks the per-game adapter. The static create
 * method maps gameType to a subclass. The caller then fills the shared state through the setters
 * (fragment, presenter, role and server ids, loaded flag, header type), which subclasses read.
 * getView asks the fragment which row kind sits at a position and hands that kind to
 * createItemView, which inflates and binds the rows common to every game. The fragment must be set
 * before any row is built, since both methods call it.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.cfmview.CFMHomeListAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.CommonRoleCardListAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.dnfview.DNFHomePageViewFactory;
import com.tencent.gamehelper.ui.personhomepage.view.nzview.HomePageItemAdapter;
import com.tencent.gamehelper.ui.personhomepage.view.smobaview.SmobaAdapter;
import com.tencent.gamehelper.utils.ViewHolderUtil;

public class BaseHomePageAdapter implements HomePageBaseFragment.RoleCardProvider {
    protected Context context;
    protected Activity activity;
    protected int gameType;
    protected long roleId;
    protected long serverId;
    protected boolean loaded;
    protected HomePagePresenter controller;
    protected HomePageBaseFragment fragment;
    /**
     * Returned by getRoleCard for the RoleCardProvider contract. Nothing in this class assigns it,
     * so it is null here unless a subclass sets it.
     */
    protected BaseRoleCardFragment roleCardFragment;

    protected int headerType;

    /**
     * Inflates only when no recycled view is passed, then binds on every call so recycled rows get
     * current state. A kind other than 8, 9, 28 or 12 with a null convertView returns null.
     */
    public View createItemView(int itemType, final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            switch (itemType) {
                case 8:
                    convertView = LayoutInflater.from(context).inflate(R.layout.loading_foot, parent, false);
                    break;
                case 9:
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_page_empty_view, parent, false);
                    break;
                case 28:
                    convertView = LayoutInflater.from(context).inflate(R.layout.smoba_listview_footer_item, parent, false);
                    break;
                case 12:
                    convertView = LayoutInflater.from(context).inflate(R.layout.home_page_transparent_view, parent, false);
                    break;
            }
        }

        switch (itemType) {
            case 9:
                // The empty view's bind button reports clicks to the fragment, which therefore has
                // to be a View.OnClickListener for this to compile.
                View bindRoot = ViewHolderUtil.findViewCached(convertView, R.id.binding_role_btn);
                bindRoot.setOnClickListener(fragment);
                break;
            case 12:
                // The transparent row is resized to the fragment's header height on each bind, so
                // it takes up the space the header covers, and a changed header height is picked
                // up on the next bind. Without layout params the height stays as inflated.
                int headerHeight = fragment.getHeaderHeight();
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                if (params != null) {
                    params.height = headerHeight;
                    convertView.setLayoutParams(params);
                }
                break;
        }
        return convertView;
    }

    /**
     * The row at position: here only the shared rows, by the row kind the fragment gives;
     * the per-game adapters override this for their own rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(fragment.findPosition(position), position, convertView, parent);
    }

    public View createCustomView(int viewType, View convertView, ViewGroup parent) {
        return null;
    }

    public BaseHomePageAdapter(Context context, Activity activity, int gameType) {
        this.context = context;
        this.activity = activity;
        this.gameType = gameType;
    }

    public int getGameType() {
        return gameType;
    }

    @Override
    public BaseRoleCardFragment getRoleCard() {
        return roleCardFragment;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public void setController(HomePagePresenter presenter) {
        controller = presenter;
    }

    public void setRoleIds(long roleId, long serverId) {
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public void setFragment(HomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Four gameType values get their own adapter, and every other value falls back to the common
     * role card list adapter. The returned adapter holds only the constructor arguments until the
     * setters run.
     */
    public static BaseHomePageAdapter create(Context context, Activity activity, int gameType) {
        if (gameType == 20001) {
            return new SmobaAdapter(context, activity, gameType);
        } else if(gameType == 10012){
			return new HomePageItemAdapter(context, activity,gameType);
		}else if(gameType == 20003){
            return new CFMHomeListAdapter(context, activity, gameType);
        }
		else if(gameType == 10014){
			return new DNFHomePageViewFactory(context, activity, gameType);
		}else {
            return new CommonRoleCardListAdapter(context, activity,gameType);
        }
    }
}
