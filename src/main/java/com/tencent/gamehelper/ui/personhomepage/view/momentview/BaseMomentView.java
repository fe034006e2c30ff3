/*
 * Base for the moment banner on the person home page. The constructor inflates a subclass layout
 * against the given parent, adds it to this frame and then binds the views. The fragment callbacks
 * are no-ops that subclasses override. Show and hide events are reported to the presenter with
 * values from the model, so setModel and setPresenter must be called before reportShow or
 * reportHide.
 */
package com.tencent.gamehelper.ui.personhomepage.view.momentview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.gamehelper.ui.moment.model.TaggedText;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;

public abstract class BaseMomentView extends FrameLayout implements HomePageBaseFragment.ViewCallback{

    protected Context context;

    protected HomePageInfo model;

    protected HomePageController presenter;

    protected int viewType;

    public BaseMomentView(Context context,ViewGroup parent, int viewType) {
        super(context);
        this.context = context;
        this.viewType=viewType;
        int layoutId = getLayoutId();
        // The parent is used only to build layout params; with attachToRoot false, the root is
        // added only to this frame. bindViews runs before subclass field initializers.
        View root = LayoutInflater.from(context).inflate(layoutId, parent, false);
        addView(root);
        bindViews(root);
    }

    public abstract void bindViews(View root);


    public abstract int getLayoutId();

    public void setModel(HomePageInfo model) {
        this.model = model;
    }

    public void setPresenter(HomePageController presenter) {
        this.presenter = presenter;
    }



    public void reportShow() {
        presenter.reportMomentShow(model.defaultGameId, model.showEventParam, model.reportParam);
    }

    public void reportHide() {
        presenter.reportMomentHide(model.defaultGameId, model.hideEventParam, model.reportParam);
    }

    /**
     * Mirrors createMomentView's choice and is true when the view already has the class that call
     * would create; for example, the user's own page with isMySmoba false expects MyMomentView. A
     * null view gives false.
     */
    public static boolean isSmobaMomentView(BaseMomentView momentView, long vuserId, long userId, boolean isMySmoba) {
        boolean result=false;
        if (momentView != null) {
            if (vuserId==userId) {
                if (isMySmoba) {
                    result = (momentView instanceof SmobaMomentView);
                } else {
                    result = (momentView instanceof MyMomentView);
                }
            } else {
                result = (momentView instanceof SmobaMomentView);
            }
        }
        return result;
    }

    @Override
    public void onStateFlags(boolean flag, boolean selected, int index) {

    }

    @Override
    public void onStateIndex(boolean selected, int index) {

    }

    @Override
    public void onIndex(int index) {

    }

    @Override
    public void onEndIndex(int index) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void onMoment(TaggedText text) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {

    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Another user's page always gets SmobaMomentView; on the user's own page, isMySmoba picks
     * SmobaMomentView and otherwise MyMomentView.
     */
    public static BaseMomentView createMomentView(Context context,ViewGroup parent,long vuserId,long userId,int viewType,boolean isMySmoba){
        if(vuserId==userId){
            if(isMySmoba){
                return new SmobaMomentView(context,parent,viewType);
            }else{
                return new MyMomentView(context,parent,viewType);
            }
        }else{
            return new SmobaMomentView(context,parent,viewType);
        }
    }

    /**
     * MyMomentView overrides this to return true.
     */
    public boolean isMine() {
        return false;
    }


    /**
     * Drops leading characters at or below the space code point and returns the same object when
     * nothing was dropped: "  hi" becomes "hi", an empty input is returned as is, and an all-blank
     * input gives an empty subsequence.
     */
    protected CharSequence trimStart(CharSequence emotion) {
        int st = 0;
        int len = emotion.length();
        int end = len - 1;
        boolean trimmed=false;
        while ((st <= end) && (emotion.charAt(st) <= ' ')) {
            st++;
            trimmed=true;
        }
        return trimmed?emotion.subSequence(st,end+1):emotion;
    }

}
