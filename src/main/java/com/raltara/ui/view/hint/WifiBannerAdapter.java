/*
 * Binds a promotional banner in the host Activity's layout and fills its main title, subtitle and
 * button text. bindViews looks up the views through mContext, which must be an Activity because
 * every lookup and UI post casts it. onResume rebinds to the new context and then calls
 * setContent, which splits a fixed delimited string into fields and posts them to the UI thread. A
 * tap on the button hands control to WifiStateUtil.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.utils.Util;

import pelmelix.wifi.impl.BannerPresenter;
import pelmelix.wifi.impl.Presenter;
import tmsdkobf.WifiEnv;
import pelmelix.wifi.impl.WifiStateUtil;

public class WifiBannerAdapter implements IAdapter {

    private View bannerView;
    private TextView buttonView;
    private TextView mainTitleView ;
    private TextView subTitleView ;
    private Context mContext;
    private BannerPresenter presenter;

    /**
     * WifiStateUtil is built on each click from the current mContext, so after an onResume rebind
     * the action uses the latest Activity.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WifiStateUtil wifiStateUtil = new WifiStateUtil(mContext) ;
            wifiStateUtil.handleDownloadAction(0) ;
        }

    };
    
    /**
     * setContent replaces this array, and only a result of exactly three entries is applied, in
     * the order main title, subtitle, button text.
     */
    private String[] contents = new String[3] ;

    /**
     * Only binds the views; no text is shown until setContent runs, either directly or through
     * onResume.
     */
    public WifiBannerAdapter(Context mContext){
        bindViews(mContext);
    }

    public Context getContext(){
        return mContext;
    }
    
    public void setContent(){
        String contentString = "\u8fde\u63a5\u5168\u56fd1\u4ebf\u514d\u8d39WiFi;\u5347\u7ea7WiFi\u7ba1\u5bb6\u5b8c\u6574\u7248;\u7acb\u5373\u5347\u7ea7|\u8fde\u63a5\u5168\u56fd1\u4ebf\u514d\u8d39WiFi;\u5347\u7ea7WiFi\u7ba1\u5bb6\u5b8c\u6574\u7248;\u514d\u6d41\u91cf\u5f00\u542f|\u8fde\u63a5\u5168\u56fd1\u4ebf\u514d\u8d39WiFi;\u4f7f\u7528WiFi\u7ba1\u5bb6\u5b8c\u6574\u7248;\u9a6c\u4e0a\u8bd5\u8bd5" ;
        contents = WifiStateUtil.getBannerFields(contentString) ;

        // A null result, or a length other than 3, returns early and leaves the texts already on
        // screen unchanged.
        if(contents == null || contents.length != 3){
            return ;
        }
        ((Activity)mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mainTitleView.setText(contents[0]) ;
                    subTitleView.setText(contents[1]) ;
                    buttonView.setText(contents[2]) ;
                    // Resizes the button text so contents[2] fits the width from the
                    // pelmelix_wifi_banner_button_width dimension, starting from the button's
                    // current text size.
                    Util.adjustTvTextSize(buttonView, mContext.getResources().getDimensionPixelSize(
                            ResManager.dimen("pelmelix_wifi_banner_button_width")), buttonView.getTextSize(), contents[2]) ;
                }
            }) ;
    }
    
    @Override
    public void registerPresenter(Presenter presenter) {
        this.presenter = (BannerPresenter)presenter ;
    }

    @Override
    public void onResume(Context context) {
        bindViews(context);
        setContent() ;
    }

    /**
     * The views are looked up under the "banner" container, so that id must be in the Activity's
     * current layout, or the following findViewById call on a null view throws
     * NullPointerException.
     */
    private void bindViews(Context context) {
        mContext = context ;
            
        bannerView = ((Activity)mContext).findViewById(ResManager.id("banner"));
            
        buttonView = (TextView)bannerView.findViewById(ResManager.id("button")) ;
        buttonView.setOnClickListener(bannerClickListener);
            
        mainTitleView = (TextView)bannerView.findViewById(ResManager.id("main_title")) ;
        subTitleView = (TextView)bannerView.findViewById(ResManager.id("sub_title")) ;
            
        if(WifiEnv.isSupported()){
                
        }
    }
}
