/*
 * Shows a short toast saying Wi-Fi must be on to list or connect to networks. onWifiOff posts it
 * to the UI thread of the Activity given to the constructor, and that context is kept for the
 * adapter's whole lifetime because onResume does not replace it.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raltara.ui.view.IAdapter;

import pelmelix.wifi.impl.Presenter;

public class WifiToastAdapter implements IAdapter{
    private Context mContext ;

    public WifiToastAdapter(Context context){
        this.mContext = context ;
    }

    /**
     * No presenter is kept.
     */
    @Override
    public void registerPresenter(Presenter presenter) {

    }

    public void showWifiDisableToast(){
    }

    public void onWifiOff(){
        ((Activity)mContext).runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Toast toast = Toast.makeText(mContext, "获取WIFI列表或进行WIFI连接需要打开WIFI开关", Toast.LENGTH_SHORT) ;
                toast.show();
            }

        }) ;
    }

    @Override
    public void onResume(Context context) {

    }

}
