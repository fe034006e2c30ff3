/*
 * Base FrameLayout for a role card page. The constructor inflates the subclass's layout into
 * itself, and callers then supply role ids, the home-page fragment, callbacks, position, selection
 * and presenter through setters. Binding goes through bindDataIfReady, which calls the subclass's
 * bindData only once a home-page fragment is set; refresh() is the public trigger.
 */
package com.tencent.gamehelper.ui.personhomepage.view.commonview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.CheckableItem;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;

import java.util.Map;

public abstract class BaseRoleCardFragment extends FrameLayout {
    protected Context context;
    protected Activity activity;
    protected View rootView;
    protected int fragmentType = 0;
    public int roleType;
    /**
     * roleId and areaId stay -1 until setRoleInfo is called.
     */
    protected long roleId = -1;
    protected long areaId = -1;
    protected boolean selected = false;
    protected HomePageBaseFragment homePageFragment;
    protected JsonCallback jsonCallback;
    protected int position;
    protected HomePagePresenter presenter;

    public BaseRoleCardFragment(Activity fragment, Context context, int fragmentType, int roleType){
        super(context);
        this.fragmentType = fragmentType;
        this.roleType = roleType;
        // getLayoutId runs inside this constructor, before any subclass field initializers, so it
        // must not rely on subclass state.
        int layout = getLayoutId();
        this.context = context;
        this.activity = fragment;
        // With a null parent, the layout root's own layout_ attributes are not applied; addView
        // gives it FrameLayout's default parameters.
        rootView = LayoutInflater.from(context).inflate(layout,null);
        addView(rootView);
        // No setter has run yet at this point, so homePageFragment is still null and this call
        // binds nothing.
        bindDataIfReady();
    }

    public void setRoleInfo(long roleId, long areaId, int roleType){
        this.roleId = roleId;
        this.areaId = areaId;
        this.roleType = roleType;
    }

    public void setHomePageFragment(HomePageBaseFragment homePageFragment){
        this.homePageFragment = homePageFragment;
    }

    public void refresh(){
        onRefresh();
    }

    protected abstract int getLayoutId();

    public void onRoleEvent(long roleId, String event){

    }

    protected void onRefresh(){
        bindDataIfReady();
    }

    private void bindDataIfReady(){
        if (homePageFragment != null){
            bindData();
        }
    }

    protected abstract void bindData();

    public void setJsonCallback(JsonCallback callback){
        this.jsonCallback = callback;
    }

    public void setPosition(int position){
        this.position  = position;
    }

    public void setCardSelected(boolean selected){
        this.selected = selected;
    }

    public void setPresenter(HomePagePresenter presenter){
        this.presenter = presenter;
    }

    /**
     * The arguments cross over: type becomes fragmentType and tag becomes roleType.
     */
    public static BaseRoleCardFragment create(int tag, int type, Context context, Activity activity){
        return new CommonRoleCardFragment(activity, context, type, tag);
    }

    /**
     * The base class returns null here and in getCardView, and does nothing in setRoleCards and
     * setPayload.
     */
    public Map<Long, CheckableItem> getRoleCards(){
        return null;
    }

    public void setRoleCards(Map<Long, CheckableItem> items){

    }

    public BaseRoleCardView getCardView(long id){
        return null;
    }

    public void setPayload(Object payload){

    }
}
