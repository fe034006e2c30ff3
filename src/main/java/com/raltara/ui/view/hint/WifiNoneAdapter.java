/*
 * Drives the host Activity's "no Wi-Fi" panel and switches its hint text and refresh button
 * between three cases: nothing found nearby, Wi-Fi switched off, and no location permission.
 * bindViews looks the views up through the context, which must be an Activity. Every text or
 * visibility change is posted with runOnUiThread, so callers may be on any thread. The refresh
 * button forwards to the NonePresenter passed in through registerPresenter.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

import pelmelix.wifi.impl.NonePresenter;
import pelmelix.wifi.impl.Presenter;

public class WifiNoneAdapter implements IAdapter {
    private TextView hintView;
    private View refreshButton ;
    private Context mContext;
    private View containerView;
    private NonePresenter presenter;
    /**
     * presenter stays null until registerPresenter is called, so a tap before then throws
     * NullPointerException.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.refresh();
        }

    };

    public WifiNoneAdapter(Context context){
        bindViews(context);
    }

    @Override
    public void registerPresenter(Presenter presenter) {
        this.presenter = (NonePresenter)presenter ;
    }
    
    /**
     * Shows the whole no_wifi container; the hint and button inside keep whatever the last
     * onNoData, onNoWifi or onNoPermission call set.
     */
    public void setViewVisible(){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                containerView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    public void setViewGone() {
        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                containerView.setVisibility(View.GONE);
            }
        }) ;
    }

    /**
     * Posted to the UI thread, so it may be called from the refresh click or from a worker thread.
     */
    public void showToast(final String text){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Only this case makes the refresh button visible; onNoWifi and onNoPermission hide it.
     */
    public void onNoData(){
        /**
         * 附近无可用wifi，请到处走走
         */
        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hintView.setText("附近无可用wifi，请到处走走") ;
                refreshButton.setVisibility(View.VISIBLE) ;
            }
        }) ;
    }
    
    public void onNoWifi() {
        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hintView.setText("WIFI已关闭，请手动打开") ;
                refreshButton.setVisibility(View.GONE) ;
            }
        }) ;
    }
    
    public void onNoPermission() {
        ((Activity)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hintView.setText("无位置权限，请到系统设置中设置") ;
                refreshButton.setVisibility(View.GONE) ;
            }
        }) ;
    }

    /**
     * Rebinds to the resumed Activity, so later posts and lookups use its views, and attaches the
     * click listener to its refresh button again.
     */
    @Override
    public void onResume(Context context) {
        bindViews(context) ;
    }

    private void bindViews(Context context) {
        mContext = context ;

        containerView = ((Activity)mContext).findViewById(ResManager.id("no_wifi")) ;
        hintView = (TextView) containerView.findViewById(ResManager.id("no_wifi_hint")) ;
        refreshButton = containerView.findViewById(ResManager.id("refresh")) ;
        refreshButton.setOnClickListener(refreshClickListener) ;
    }
}
