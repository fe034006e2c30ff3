/*
 * Mirrors the device's Wi-Fi on/off state in a switch and hint row, and toggles Wi-Fi when the
 * switch is tapped, all through the WifiManagerHelper singleton. The constructor only keeps the
 * context and views are bound in onResume, so onWifiEnabled and onWifiDisabled must not run before
 * it. These two methods change views directly rather than posting, so they must be called on the
 * UI thread.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

import pelmelix.wifi.impl.Presenter;
import pelmelix.wifi.impl.WifiManagerHelper;

public class WifiSwitchAdapter implements IAdapter {

    private Context mContext ;
    private View containerView;
    private Switch wifiSwitch ;
    private TextView hintView ;

    public WifiSwitchAdapter(Context context){
        mContext = context ;
    }

    public void onWifiEnabled(){
        hintView.setVisibility(View.GONE) ;
        wifiSwitch.setChecked(true) ;
    }
    
    public void onWifiDisabled(){
        hintView.setVisibility(View.VISIBLE) ;
        wifiSwitch.setChecked(false) ;
    }
    
    /**
     * Takes no presenter; the argument is ignored.
     */
    @Override
    public void registerPresenter(Presenter presenter) {

    }

    @Override
    public void onResume(Context context) {
        bindViews(context);
    }

    private void bindViews(Context context) {

        mContext = context ;
        containerView = ((Activity)mContext).findViewById(ResManager.id("wifi_switch_layout")) ;
        hintView = (TextView)containerView.findViewById(ResManager.id("switch_hint")) ;
        wifiSwitch = (Switch)containerView.findViewById(ResManager.id("wifi_switch")) ;

        wifiSwitch.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                // The choice comes from the helper's reported state, not from the switch's checked
                // state after the tap.
                if(WifiManagerHelper.getInstance().isWifiEnabled()){
                    WifiManagerHelper.getInstance().setWifiEnabled(false);
                }else{
                    WifiManagerHelper.getInstance().setWifiEnabled(true);
                }
            }
        });

        // Each bind brings the switch and hint in line with the current Wi-Fi state.
        if(WifiManagerHelper.getInstance().isWifiEnabled()){
            onWifiEnabled() ;
        }else{
            onWifiDisabled() ;
        }
    }
}
