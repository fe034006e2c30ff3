/*
 * Shows or hides the "waiting" container in the host Activity. bindViews finds the container
 * through the context, which must be an Activity. Both visibility methods post the change with
 * runOnUiThread, so they may be called from any thread, and onResume rebinds to the resumed
 * Activity's view.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

import pelmelix.wifi.impl.Presenter;
import pelmelix.wifi.impl.WaitingPresenter;

public class WifiWaitingAdapter implements IAdapter {
    private Context mContext;
    private View containerView;
    private WaitingPresenter presenter;

    public WifiWaitingAdapter(Context context){
        bindViews(context);
    }

    @Override
    public void registerPresenter(Presenter presenter) {
        this.presenter = (WaitingPresenter)presenter ;
    }
    
    /**
     * The Runnable reads containerView when it runs on the UI thread, not when it is posted, so an
     * onResume rebind in between changes which view is shown.
     */
    public void setViewVisible(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                containerView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    public void setViewGone(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                containerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume(Context context) {
        bindViews(context) ;
    }

    private void bindViews(Context context){
        mContext = context ;

        containerView = ((Activity)mContext).findViewById(ResManager.id("waiting")) ;
    }
}
